package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Base for an Application Program Command, {@code APC c ... ST}, chosen by the first character
 * of the string (e.g. {@code G} for kitty graphics). The rest of the string is collected as the
 * payload, and {@link #terminated} acts on it once the string ends.
 */
public abstract class AbstractAPCDecoder extends AbstractDecoder {

	protected AbstractAPCDecoder(char c) {
		super(TState.APC, c);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		if (state.terminated())
			return terminated(data, terminal, state, key);
		// Kept as the match, so this decoder is found again when the payload ends
		state.character(Decoder.byteToChar(data));
		state.state(TState.PAYLOAD);
		return DecodeResult.HANDLED_STATE_CHANGE;
	}

	/**
	 * Act on the payload once the string has been terminated.
	 */
	protected abstract DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state,
			Decoder.Key key);
}
