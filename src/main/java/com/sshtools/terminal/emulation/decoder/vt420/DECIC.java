/*
 * For CSI ... ' ~, calls cutArea at the cursor column across every row between the top and bottom
 * margins, using the current attributes. This happens only when the cursor row lies within those
 * margins.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECPage;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECIC extends AbstractDecoder {

	public DECIC() {
		super(TState.CSI_SINGLE_QUOTE, '~');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		DECPage page = terminal.getPage();
		int topMargin = page.getTopMargin();
		int bottomMargin = page.getBottomMargin();
		// The test uses the clamped local row, so a cursor outside the margins makes no change.
		if (terminal.getLocalYClamped() <= bottomMargin && terminal.getLocalYClamped() >= topMargin) {
			int spaceOnLeft = page.cursorX();
			// A count of 0 is raised to 1. The height is bottomMargin - topMargin + 1, so margins
			// 0 and 23 cover 24 rows.
			terminal.cutArea(spaceOnLeft, topMargin, Math.max(state.get(0),1), bottomMargin - topMargin + 1, terminal.getAttributes(), true, false, true);
		}
		return DecodeResult.HANDLED;
	}
}
