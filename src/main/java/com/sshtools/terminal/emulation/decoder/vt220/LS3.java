package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the LS3 control sequence (ESC o).
 * 
 * This decoder handles the ESC o sequence, which is used to invoke the G3
 * character set into GL. This decoder updates the terminal attributes
 * accordingly.
 */
public class LS3 extends AbstractDecoder {
	/**
	 * Constructs a new LS3 decoder.
	 */
	public LS3() {
		super(TState.ESC, 'o');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// This uses gl, not gr, so G3 goes into the left half. LS3R uses the same set number with
		// gr.
		terminal.getAttributes().gl(3).charsets(true);
		return DecodeResult.HANDLED;
	}
}
