/*
 * In VT52 mode, ESC A moves the cursor up one row through decreaseCursorY; outside VT52 mode it
 * returns NOT_HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class CUU extends AbstractVT52Decoder {

	public CUU() {
		super(TState.ESC, 'A');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.decreaseCursorY(1);
		return DecodeResult.HANDLED;
	}
}
