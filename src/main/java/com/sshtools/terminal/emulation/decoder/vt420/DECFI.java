/*
 * For ESC 9, moves the cursor one column right. When the cursor is at the right margin or the last
 * screen column, it calls cutArea on the left margin column across the rows between the margins
 * instead of moving.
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

public class DECFI extends AbstractDecoder {

	public DECFI() {
		super(TState.ESC, '9');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// DECFI Forward index
		DECPage page = terminal.getPage();
		int colX = page.cursorX();
		// Either test triggers the shift, so with 80 columns a cursor at column 79 shifts the
		// region even when the right margin lies further left.
		if (colX == page.getRightMargin() || colX == terminal.getColumns() - 1) {
			// As column delete: the region's columns shift left, a blank one comes in at the right.
			terminal.cutArea(page.getLeftMargin(), page.getTopMargin(), 1,
					page.getBottomMargin() - page.getTopMargin() + 1, SGRState.none(), true, false, true);
		} else {
			// setCursorX takes an absolute column, unlike the relative adjustCursorX used by
			// DECBI.
			terminal.setCursorX(colX + 1);
		}
		return DecodeResult.HANDLED;
	}
}
