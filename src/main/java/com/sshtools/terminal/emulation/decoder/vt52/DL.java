/*
 * In VT52 mode, ESC M deletes one line at the clamped cursor row, passing the current attributes
 * to deleteLines. Outside VT52 mode it returns NOT_HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DL extends AbstractVT52Decoder {

	public DL() {
		super(TState.ESC, 'M');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		/* Delete Line */
		terminal.deleteLines(terminal.getLocalYClamped(), 1, terminal.getAttributes());
		return DecodeResult.HANDLED;
	}
}
