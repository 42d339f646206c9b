/*
 * Handles the newline byte in data state. Subclasses FF and VT bind other line-advancing bytes to
 * the same behaviour.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class NL extends AbstractDecoder {

	public NL() {
		super(TState.DATA, Sequence.NL);
	}

	/**
	 * Lets a subclass bind the same newline behaviour to another state and another list of bytes.
	 */
	public NL(TState state, int... characters) {
		super(state, characters);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// handleNewline does the line advance. Only when it returns false and the output
		// end-of-line mode is EOL_LF_CR does a carriage return follow.
		if (!terminal.handleNewline(data)) {
			if (terminal.getOutputEOL() == DECEmulator.EOL_LF_CR)
				terminal.cr();
		}
		return DecodeResult.HANDLED;
	}

}
