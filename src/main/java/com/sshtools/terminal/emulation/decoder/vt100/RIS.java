/*
 * Handles ESC c, full reset, by calling the emulator's hardReset. No parameters are read, and the
 * sequence is always reported as handled.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class RIS extends AbstractDecoder {

	public RIS() {
		super(TState.ESC, 'c');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.hardReset();
		return DecodeResult.HANDLED;
	}

}
