/*
 * Answers the identify request ESC Z with a short escape reply whose last character depends on the
 * current mode.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class Ident extends AbstractDecoder {

	public Ident() {
		super(TState.ESC, 'Z');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// In VT52 mode the reply is ESC / Z. In any other mode it is ESC / K, which lets the host
		// tell which mode is active.
		if (terminal.getModes().isVT52Mode()) {
			terminal.reply().esc().str("/Z").write();
		} else {
			terminal.reply().esc().str("/K").write();
		}
		return DecodeResult.HANDLED;
	}

}
