/*
 * Recognises the start of an operating system command, from ESC ] or the 8-bit OSC byte. It does
 * nothing to the screen itself.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class OSC extends Abstract8BitDecoder {

	public OSC() {
		super(new Decoder.Key(TState.ESC, ']'), new Decoder.Key(TState.DATA, Sequence.OSC));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		return DecodeResult.HANDLED;

	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		// The bytes that follow go to the START_OSC state, where OSCStart collects the first
		// parameter that chooses the command.
		return TState.START_OSC;
	}
}
