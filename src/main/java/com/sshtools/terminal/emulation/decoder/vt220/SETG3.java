package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the SETG3 control sequence (ESC +), which moves the emulator to
 * the SETG3 state to await the character set for G3.
 */
public class SETG3 extends AbstractDecoder {
	public SETG3() {
		super(TState.ESC, '+');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// charsets(true) is set on the intermediate byte, before G3 reads the final byte.
		terminal.getAttributes().charsets(true);
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.SETG3;
	}
}
