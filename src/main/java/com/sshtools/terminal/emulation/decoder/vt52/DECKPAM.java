/*
 * ESC = turns application keypad mode on, and DECKPNM turns it off. It extends AbstractDecoder
 * directly, so it applies whether or not VT52 mode is active.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECKPAM extends AbstractDecoder {

	public DECKPAM() {
		super(TState.ESC, '=');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.getModes().setApplicationKeypadMode(true);
		return DecodeResult.HANDLED;
	}
}
