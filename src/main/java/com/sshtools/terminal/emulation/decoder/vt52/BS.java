/*
 * Moves the cursor one column left on backspace without erasing, never past the left margin, and
 * clears the last-was-linefeed flag.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/* Ctrl-H Non-Destructive-Backspace */
public class BS extends AbstractDecoder {

	public BS() {
		super(TState.DATA, 8);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		var page = terminal.getPage();
		// A cursor sitting at the line's column count first steps back once. So on 80 columns,
		// x=80 becomes 79 and then 78 when the margin check passes.
		if (page.cursorX() == terminal.getColumnsForLine(page.cursorY()))
			terminal.adjustCursorX(-1);

		if (page.cursorX() > page.getLeftMargin())
			terminal.adjustCursorX(-1);
		terminal.setLastWasLF(0);

		return DecodeResult.HANDLED;
	}

}
