package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the LS2 control sequence (ESC n).
 * 
 * This decoder handles the ESC n sequence, which is used to invoke the G2
 * character set into GL. This decoder updates the terminal attributes
 * accordingly.
 */
public class LS2 extends AbstractDecoder {
	/**
	 * Constructs a new LS2 decoder.
	 */
	public LS2() {
		super(TState.ESC, 'n');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// This uses gl, not gr, so G2 goes into the left half. LS2R uses the same set number with
		// gr.
		terminal.getAttributes().gl(2).charsets(true);
		return DecodeResult.HANDLED;
	}
}
