/*
 * Handles ESC D and the 8-bit IND byte by asking the emulator for a newline. No carriage return is
 * made first, which is the difference from NEL.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class IND extends Abstract8BitDecoder {

	public IND() {
		super(new Decoder.Key(TState.ESC, 'D'), new Decoder.Key(TState.DATA, Sequence.IND));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		// What a line feed does at the same row.
		terminal.newline();
		// No parameters are read, and the sequence is always reported as handled.
		return DecodeResult.HANDLED;

	}

}
