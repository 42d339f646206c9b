package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class NL extends AbstractDecoder {

	public NL() {
		super(TState.DATA, 10);
	}

	public NL(TState state, int... characters) {
		super(state, characters);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (!terminal.handleNewline(data)) {
			if (terminal.getOutputEOL() == 3)
				terminal.cr();
		}
		return DecodeResult.HANDLED;
	}

}
