package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Base for an Operating System Command, {@code OSC cmd ; ... ST}. {@link OSCStart} collects the
 * command number, after which every byte of the string is handed to {@link #append}. Once the
 * string is terminated (BEL, ST or {@code ESC \}) the same decoder is asked once more and
 * {@link #terminated} acts on what was collected.
 */
public abstract class AbstractOSCDecoder extends AbstractDecoder {

	protected AbstractOSCDecoder(int cmd) {
		super(TState.OSC, cmd);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		if (state.terminated())
			return terminated(data, terminal, state, key);
		return append(data, terminal, state, Decoder.byteToChar(data));
	}

	/**
	 * Handle a byte of the string. By default the byte and the rest of the string are collected
	 * as the payload.
	 */
	protected DecodeResult append(byte data, DECEmulator<?> terminal, DecoderState state, char ch) {
		state.state(TState.PAYLOAD);
		return DecodeResult.REPEAT;
	}

	/**
	 * Act on the string once it has been terminated.
	 */
	protected abstract DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state,
			Decoder.Key key);
}
