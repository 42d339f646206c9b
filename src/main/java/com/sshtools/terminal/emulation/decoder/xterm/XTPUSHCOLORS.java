package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Accepts a request to push colors onto a stack; no colors are actually
 * pushed.
 */
public class XTPUSHCOLORS extends AbstractDecoder {

	public XTPUSHCOLORS() {
		super(TState.CSI_HASH, 'P');
	}

	@Override
	public DecodeResult feed(byte _b, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		// The first parameter is read but its result is discarded, so no color state changes.
		state.get(0, 0);
		return DecodeResult.HANDLED;
	}

}
