/*
 * Sets the left and right margins from the CSI s parameters, but only while left/right margin mode
 * is on. Otherwise the sequence is consumed with no effect.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECSLRM extends AbstractDecoder {

	public DECSLRM() {
		super(TState.CSI, 's');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (terminal.getModes().isLeftRightMarginMode()) {
			// Parameters are 1-based and default to 1 and the column count, so 5;20 on an
			// 80-column page gives margins 4 and 19. The cursor is then sent home.
			terminal.getPage().setHorizontalMargin(state.get(0, 1) - 1, state.get(1, terminal.getColumns()) - 1);
			terminal.setCursorDisplayPosition(0, 0);
		}
		return DecodeResult.HANDLED;
	}

}
