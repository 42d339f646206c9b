package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

/* Ctrl-M - Carriage Return */
public class CR extends AbstractDecoder {

	public CR() {
		super(TState.DATA, Sequence.CR);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.cr();
		// When the output EOL setting is EOL_CR_LF, CR also performs a newline. This is not VT52-gated.
		if (terminal.getOutputEOL() == DECEmulator.EOL_CR_LF)
			terminal.handleNewline(data);
		return DecodeResult.HANDLED;
	}

}
