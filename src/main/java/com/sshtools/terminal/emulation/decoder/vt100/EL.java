/*
 * Erases part of the cursor's row when a CSI sequence ends in 'K'. The first parameter picks the
 * span, and the erase is a single deleteArea call one row high that uses the current attributes.
 * Any other parameter value leaves the row alone, but the sequence is still reported as handled.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECPage;
import com.sshtools.terminal.emulation.emulator.TState;

public class EL extends AbstractDecoder {

	public EL() {
		super(TState.CSI, 'K');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		final DECPage page = terminal.getPage();
		final int cx = page.cursorX();
		final int cy = terminal.getLocalYClamped();
		final SGRState attrs = terminal.getAttributes();

		switch (state.get(0)) {
		case 0:
		case 6:
			// A cursor at or past the last column has nothing to its right, so no call is made.
			// For example, width 80 and cx 20 erase 60 cells, while cx 80 erases none.
			if (cx < page.data().getWidth()) {
				terminal.deleteArea(cx, cy, page.data().getWidth() - cx, 1, attrs, true, false, false);
			}
			break;
		case 1:
			// A width of cx + 1 includes the cursor cell itself, so cx 5 clears columns 0 through
			// 5.
			terminal.deleteArea(0, cy, cx + 1, 1, attrs, true, false, false);
			break;
		case 2:
			terminal.deleteArea(0, cy, page.data().getWidth(), 1, attrs, true, false, false);
			break;
		}
		return DecodeResult.HANDLED;
	}

}
