/*
 * Handles ESC M and the 8-bit RI byte, reverse index. It moves the cursor up one row, or scrolls
 * the region down when the cursor sits on the top margin.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

import java.util.Optional;

public class RI extends Abstract8BitDecoder {

	public RI() {
		super(new Decoder.Key(TState.ESC, 'M'), new Decoder.Key(TState.DATA, Sequence.RI));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var y = terminal.getLocalYClamped();
		// Only the top margin scrolls the region down; elsewhere the cursor moves up, stopping at
		// the top of the screen.
		if (y == terminal.getPage().getTopMargin() || y > 0) {
			// With a top margin of 2: y 5 moves to 4, y 2 inserts a line at row 2 that pushes the
			// rows below down, and y 0 does nothing.
			if (y != terminal.getPage().getTopMargin()) {
				terminal.adjustLocalY(-1);
			} else {
				// The new blank line takes the current attributes.
				terminal.insertLine(y, 1, Viewport.InsertType.SCROLL_DOWN, Optional.of(terminal.getAttributes()));

			}
		}
		return DecodeResult.HANDLED;
	}
}
