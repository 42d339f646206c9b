package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/* vt52 - Direct Cursor Address - X parameter */
public class DCAX extends AbstractVT52Decoder {

	public DCAX() {
		super(TState.DCA_X);
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {

		// The column is the unsigned byte minus 32 (space is column 0), e.g. 48 gives 16.
		terminal.setCursorX(Byte.toUnsignedInt(data) - 32);
		return DecodeResult.HANDLED;
	}

}
