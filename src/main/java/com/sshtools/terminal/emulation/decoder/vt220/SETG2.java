package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the SETG2 control sequence.
 *
 * This decoder handles the sequence used to designate a character set for the G2
 * set.
 */
public class SETG2 extends AbstractDecoder {
	/**
	 * Constructs a new SETG2 decoder.
	 */
	public SETG2() {
		super(TState.ESC, '*');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// charsets(true) is set here on the intermediate byte, before the final byte that names
		// the set arrives.
		terminal.getAttributes().charsets(true);
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.SETG2;
	}
}
