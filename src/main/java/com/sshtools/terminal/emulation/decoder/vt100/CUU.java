package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Moves the cursor Pn characters up. Character under cursor will be replaced by cursor. Cursor movement stops at top margin if n is larger than the amount char is above. The column position of the cursor stays the same. 
 * <p>{@code CSI Pn A}</p>
 */
public class CUU extends AbstractDecoder {
	
	public CUU() {
		// 65 is 'A'.
		super(TState.CSI, 65);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Both a missing and a zero parameter mean one row up.
		var amt = Math.max(1, state.get(0, 1));
		terminal.decreaseCursorY(amt);
		return DecodeResult.HANDLED;
	}

}
