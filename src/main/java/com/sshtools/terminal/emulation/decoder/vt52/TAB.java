/*
 * Handles the horizontal tab byte (9) in data state.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class TAB extends AbstractDecoder {

	public TAB() {
		super(TState.DATA, 9);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// The cursor first moves to the next tab stop. Then the last-was-line-feed count is set to
		// 0, the same reset that ESC performs.
		terminal.advanceTab();
		terminal.setLastWasLF(0);
		return DecodeResult.HANDLED;
	}

}
