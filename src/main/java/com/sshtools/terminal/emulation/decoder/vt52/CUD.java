/*
 * In VT52 mode, ESC B moves the cursor down one row through increaseCursorY; outside VT52 mode it
 * returns NOT_HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class CUD extends AbstractVT52Decoder {

	public CUD() {
		super(TState.ESC, 'B');
	}

	@Override
	public DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.increaseCursorY(1);
		return DecodeResult.HANDLED;
	}

}
