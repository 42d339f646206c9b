/*
 * In VT52 mode, ESC D moves the cursor one column left through adjustCursorX(-1); outside VT52
 * mode it returns NOT_HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class CUL extends AbstractVT52Decoder {

	public CUL() {
		super(TState.ESC, 'D');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.adjustCursorX(-1);
		return DecodeResult.HANDLED;
	}
}
