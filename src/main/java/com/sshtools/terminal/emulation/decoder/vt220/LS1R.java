package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for LS1R command
 * 
 * This decoder handles the ESC ~ sequence, which is used to invoke the G1
 * character set into GR.
 */
public class LS1R extends AbstractDecoder {

	/**
	 * Constructs a new LS1R decoder.
	 */
	public LS1R() {
		super(TState.ESC, '~');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// G1 goes into GR through gr. LS2R and LS3R follow the same pattern and differ only in the
		// set number.
		terminal.getAttributes().gr(1).charsets(true);
		return DecodeResult.HANDLED;
	}
}
