/*
 * In VT52 mode, ESC K clears from the cursor column to the end of the cursor row using the current
 * attributes. Nothing is cleared when the cursor is at or past the page width.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class EEOL extends AbstractVT52Decoder {

	public EEOL() {
		this(TState.ESC, 'K');
	}

	/**
	 * Lets a subclass reuse this erase logic under a different decoder state and final character.
	 */
	protected EEOL(TState state, char character) {
		super(state, character);
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		var page = terminal.getPage();
		// With width 80 and x 10, 70 cells are cleared.
		if (page.cursorX() < page.data().getWidth()) {
			terminal.deleteArea(page.cursorX(), terminal.getLocalYClamped(), page.data().getWidth() - page.cursorX(), 1,
					terminal.getAttributes(), true, false, false);
		}
		return DecodeResult.HANDLED;
	}
}
