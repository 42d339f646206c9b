/*
 * Fills a rectangle with one character for CSI ... $ x, writing each cell through doPutChar with
 * the current attributes.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECFRA extends AbstractDecoder {

	public DECFRA() {
		super(TState.CSI_DOLLAR, 'x');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// The character parameter defaults to 0x20, a space. The four coordinates follow it: top
		// and left are made 0-based, and bottom and right are exclusive. For example, 32;1;1;2;3
		// fills rows 0 to 1 and columns 0 to 2 with spaces.
		int ch = state.get(0, 0x20);
		int top = state.get(1, 1) - 1;
		int left = state.get(2, 1) - 1;
		int bottom = state.get(3, terminal.getRows());
		int right = state.get(4, terminal.getColumns());
		// Rows are filled from top to bottom, each from left to right.
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				terminal.doPutChar(x, y, ch, terminal.getAttributes());
			}
		return DecodeResult.HANDLED;
	}
}
