package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for LS3R command
 * 
 * This decoder handles the ESC | sequence, which is used to invoke the G3
 * character set into GR.
 */
public class LS3R extends AbstractDecoder {

	/**
	 * Constructs a new LS3R decoder.
	 */
	public LS3R() {
		super(TState.ESC, '|');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// G3 goes into GR. LS3 makes the same call with gl for the left half.
		terminal.getAttributes().gr(3).charsets(true);
		return DecodeResult.HANDLED;
	}
}
