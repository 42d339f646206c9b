/*
 * Begins designating the G1 character set on ESC ). It calls charsets(true) on the current
 * attributes and then moves to the SETG1 state, where G1 reads the byte that names the set.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class SETG1 extends Abstract8BitDecoder {
	
	public SETG1() {
		super(TState.ESC, ')');
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.getAttributes().charsets(true);
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.SETG1;
	}
}
