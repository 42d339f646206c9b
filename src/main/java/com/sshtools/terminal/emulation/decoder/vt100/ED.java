package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Clears the screen. The parameter determines what is deleted, see below. The
 * cursor is unchanged.
 * <p>
 * {@code CSI Ps J}
 * </p>
 * <ul>
 * <li><b>0</b> from cursor to last char screen</li>
 * <li><b>1</b> from first char screen to cursor</li>
 * <li><b>2</b> from first char screen to last char screen</li>
 * <li><b>3</b> clears the screen</li>
 * </ul>
 */
public class ED extends AbstractDecoder {

	public ED() {
		super(TState.CSI, 74);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		var page = terminal.getPage();
		var cursorX = page.cursorX();
		var cursorY = terminal.getLocalYClamped();
		var attrs = terminal.getAttributes();
		var bufferData = terminal.getPage().data();

		// Only values 0 to 3 act; any other value is ignored but still reported as handled.
		switch (state.get(0)) {
		case 0:
			// Mode 0 clears the rows below the cursor, which is skipped on the last row. It then
			// clears the cursor row from cursorX to the end, the last column included.
			if (cursorY < terminal.getRows() - 1)
				terminal.deleteArea(0, cursorY + 1, bufferData.getWidth(), terminal.getRows() - cursorY - 1, attrs, true, false, true);
			if (cursorX < bufferData.getWidth())
				terminal.deleteArea(cursorX, cursorY, bufferData.getWidth() - cursorX, 1, attrs, true, false, true);
			break;
		case 1:
			// Mode 1 clears the whole rows above the cursor, then the cursor row up to and
			// including cursorX (cursorX + 1 cells).
			if (terminal.getLocalYClamped() > 0)
				terminal.deleteArea(0, 0, bufferData.getWidth(), cursorY, attrs, true, false, true);
			terminal.deleteArea(0, cursorY, cursorX + 1, 1, attrs, true, false, true);
			break;
		case 2:
			// Mode 2 drops placements overlapping the visible rows before blanking the full
			// screen.
			page.placements().deleteIntersects(terminal.getViewportStart(), terminal.getRows());
			terminal.deleteArea(0, 0, terminal.getColumns(), terminal.getRows(), attrs, true, false, true);
			break;
		case 3:
			// Mode 3 hands off to clearScreen with the current attributes.
			terminal.clearScreen(terminal.getAttributes());
			break;
		default:
			break;
		}
		return DecodeResult.HANDLED;
	}

}
