package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/* vt52 - Direct Cursor Address - Y parameter */
public class DCAY extends AbstractVT52Decoder {

	public DCAY() {
		super(TState.DCA_Y);
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {

		// The row uses the same minus-32 offset as the column, e.g. 40 gives 8.
		terminal.setLocalY(Byte.toUnsignedInt(data) - 32);
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		// The following byte is the column.
		return TState.DCA_X;
	}
}
