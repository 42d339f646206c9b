/*
 * Decoder bound to ESC F in ESC state. It is the counterpart of RESETGR, which is bound to ESC G.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class SETGR extends AbstractVT52Decoder {

	public SETGR() {
		this(TState.ESC, 'F');
	}

	/**
	 * This protected constructor lets a subclass register the same handling under another state
	 * and character.
	 */
	protected SETGR(TState state, char character) {
		super(state, character);
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		throw new UnsupportedOperationException("TODO");
	}

}
