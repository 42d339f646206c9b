/*
 * In VT52 mode, ESC H homes the cursor to the top-left display position, 0,0. Outside VT52 mode
 * the inherited check returns NOT_HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class CUH extends AbstractVT52Decoder {

	public CUH() {
		super(TState.ESC, 'H');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		/* Cursor to Home */
		terminal.setCursorDisplayPosition(0, 0);
		return DecodeResult.HANDLED;
	}
}
