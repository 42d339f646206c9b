/*
 * Recognises '#' (0x23) right after CSI and switches the decoder into CSI_HASH state, so the bytes
 * that follow are matched against decoders registered for that state.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class CSI_HASH extends AbstractDecoder {
	public CSI_HASH() {
		super(TState.CSI, 0x23);
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		return TState.CSI_HASH;
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> emulator, DecoderState state, Key key) {
		// The prefix byte itself has no effect here; only the state change returned by endState
		// matters.
		return DecodeResult.HANDLED;
	}
}
