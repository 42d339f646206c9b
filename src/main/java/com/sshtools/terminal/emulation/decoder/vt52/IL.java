/*
 * Handles ESC L by inserting one line at the cursor row and scrolling the lines below it down.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.Viewport.InsertType;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class IL extends AbstractVT52Decoder {

	public IL() {
		super(TState.ESC, 'L');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// The insertion point is the clamped local cursor row, and exactly one line is added.
		terminal.insertLine(terminal.getLocalYClamped(), 1, InsertType.SCROLL_DOWN);
		// Resetting the wrap state after the insert keeps a wrap that was pending before the
		// insert from taking effect afterwards.
		terminal.getModes().resetWrapState();
		return DecodeResult.HANDLED;
	}

}
