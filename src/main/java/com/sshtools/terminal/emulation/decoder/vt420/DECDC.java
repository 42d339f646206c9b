/*
 * For CSI ... ' }, calls insertArea at the cursor column across every row between the top and
 * bottom margins, filling with the current attributes. This happens only when the cursor row lies
 * within those margins.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECPage;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECDC extends AbstractDecoder {

	public DECDC() {
		super(TState.CSI_SINGLE_QUOTE, '}');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		DECPage page = terminal.getPage();
		int topMargin = page.getTopMargin();
		int bottomMargin = terminal.getPage().getBottomMargin();

		// A cursor row outside the margins leaves the page unchanged.
		if (terminal.getLocalYClamped() <= bottomMargin && terminal.getLocalYClamped() >= topMargin) {
			int spaceOnLeft = page.cursorX();
			// A count of 0 is raised to 1 by Math.max. The height is bottomMargin - topMargin + 1,
			// so margins 2 and 9 give 8 rows.
			terminal.insertArea(spaceOnLeft, topMargin, Math.max(state.get(0),1), bottomMargin - topMargin + 1, terminal.getAttributes(), true, false, true);
		}
		return DecodeResult.HANDLED;
	}
}
