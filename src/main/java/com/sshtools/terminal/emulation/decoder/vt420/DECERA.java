/*
 * Handles CSI ... $ z by passing the rectangle from its four parameters to deleteArea with
 * SGRState.none(). The rectangle defaults to the whole screen.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECERA extends AbstractDecoder {

	public DECERA() {
		super(TState.CSI_DOLLAR, 'z');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Top and left become 0-based while bottom and right stay as given, so 2;3;4;10 passes
		// left 2, top 1, width 8 and height 3.
		int topRowY = state.get(0, 1) - 1;
		int leftColX = state.get(1, 1) - 1;
		int bottomRowY = state.get(2, terminal.getRows());
		int rightColX = state.get(3, terminal.getColumns());
		// The second boolean flag is false here, and that is the only difference from the DECSERA
		// call.
		terminal.deleteArea(leftColX, topRowY, rightColX - leftColX, bottomRowY - topRowY, SGRState.none(),
				true, false, false);
		return DecodeResult.HANDLED;
	}

}
