package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Moves the cursor to either the origin position or to Pr,Pc. Pr and Pc are
 * row and columns to where the cursor is moved. Pr and Pc are by default 1. A
 * column at or past the width puts the cursor in the last column.
 * <p>
 * {@code CSI Pr;Pc H}
 * </p>
 * <p>
 * {@code CSI Pr;Pc f}
 * </p>
 */
public class CUP extends AbstractDecoder {

	public CUP() {
		// Both 'H' (72) and 'f' (102) are decoded here.
		super(new Key(TState.CSI, 72), new Key(TState.CSI, 102));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Parameters are 1-based and a missing or zero value means 1. CSI 5;10 H gives row 4 and
		// column 9 once they are made 0-based.
		var row = Math.max(1, state.get(0, 1));
		var col = Math.max(1, state.get(1, 1));
		// Column goes first because this call takes x before y.
		terminal.setCursorDisplayPosition(col - 1, row - 1);
		return DecodeResult.HANDLED;
	}

}
