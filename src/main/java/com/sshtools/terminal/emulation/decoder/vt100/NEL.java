/*
 * Handles ESC E and the 8-bit NEL byte by returning the cursor to the first column and then moving
 * to the next line.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class NEL extends Abstract8BitDecoder {

	public NEL() {
		super(new Decoder.Key(TState.ESC, 'E'), new Decoder.Key(TState.DATA, Sequence.NEL));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		// The carriage return here, followed by the newline below, is IND's behaviour plus a
		// return to column zero.
		terminal.cr();
		// What a line feed does at the same row.
		terminal.newline();
		return DecodeResult.HANDLED;

	}

}
