package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for LS2R command
 * 
 * This decoder handles the ESC } sequence, which is used to invoke the G2
 * character set into GR.
 */
public class LS2R extends AbstractDecoder {

	/**
	 * Constructs a new LS2R decoder.
	 */
	public LS2R() {
		super(TState.ESC, '}');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// G2 goes into GR. LS2 makes the same call with gl for the left half.
		terminal.getAttributes().gr(2).charsets(true);
		return DecodeResult.HANDLED;
	}
}
