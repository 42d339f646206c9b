/*
 * In VT52 mode, ESC J erases from the cursor to the end of the screen with two deleteArea calls.
 * The first clears every row below the cursor, and the second clears the cursor row from the
 * cursor column, both using the current attributes.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class EEOS extends AbstractVT52Decoder {

	public EEOS() {
		super(TState.ESC, 'J');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		var page = terminal.getPage();
		var attrs = terminal.getAttributes();
		// Rows below the cursor exist only when it is above the last row. With 24 rows and the
		// cursor on row 10, rows 11 to 23, thirteen in all, are cleared.
		if (terminal.getLocalYClamped() < terminal.getRows() - 1) {
			terminal.deleteArea(0, terminal.getLocalYClamped() + 1, page.data().getWidth(),
					terminal.getRows() - terminal.getLocalYClamped() - 1, attrs, true, false, true);
		}
		// Then the cursor line is cleared from the cursor onward, the last column included.
		if (page.cursorX() < page.data().getWidth()) {
			terminal.deleteArea(page.cursorX(), terminal.getLocalYClamped(),
					page.data().getWidth() - terminal.getPage().cursorX(), 1, attrs, true, false, true);
		}
		return DecodeResult.HANDLED;
	}
}
