package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the SPA (Start of Protected Area) control sequence.
 *
 * This decoder handles the sequence that indicates the beginning of a protected
 * area.
 */
public class SPA extends AbstractDecoder {
	/**
	 * Constructs a new SPA decoder.
	 */
	public SPA() {
		// The sequence carries no parameters, so the decoder state is never read.
		super(TState.ESC, 'V');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.getAttributes().set(SGRState.GUARDED);
		return DecodeResult.HANDLED;
	}
}
