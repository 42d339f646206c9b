/*
 * In VT52 mode, ESC Y changes nothing itself but moves the decoder to the DCA_Y state. The next
 * byte is then read as the row, and DCAY hands over to DCA_X for the column byte.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/* Direct Cursor Addressing */
public class DCA extends AbstractVT52Decoder {

	public DCA() {
		super(TState.ESC, 'Y');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		return TState.DCA_Y;
	}
}
