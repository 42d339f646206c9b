/*
 * For ESC 6, moves the cursor one column left. When the cursor is already at or left of the left
 * margin, it instead calls insertArea on the left margin column across the rows between the top
 * and bottom margins.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECPage;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECBI extends AbstractDecoder {

	public DECBI() {
		super(TState.ESC, '6');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// DECBI Back index
		DECPage page = terminal.getPage();
		int colX = page.cursorX();
		// A cursor beyond the right margin is left where it is, and the page does not change.
		if (colX <= page.getRightMargin()) {

			// In the insert case the height passed is bottomMargin - topMargin + 1, so margins 0
			// and 23 shift all 24 rows.
			if (colX > page.getLeftMargin()) {
				terminal.adjustCursorX(-1);
			} else {
				// As column insert: the region's columns shift right, the last one is lost.
				terminal.insertArea(page.getLeftMargin(), page.getTopMargin(), 1,
						page.getBottomMargin() - page.getTopMargin() + 1, SGRState.none(), true, false, true);
			}
		}
		return DecodeResult.HANDLED;
	}
}
