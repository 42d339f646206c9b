/*
 * Handles ESC < by turning VT52 mode off in the emulator's mode flags. No other mode or screen
 * state is touched.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class SETANSI extends AbstractDecoder {

	public SETANSI() {
		super(TState.ESC, '<');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.getModes().setVT52Mode(false);
		return DecodeResult.HANDLED;
	}

}
