/*
 * Starts an escape sequence. On the ESC byte it clears the line-feed tracking and moves the
 * decoder into ESC state, so the next byte is matched against ESC-keyed decoders such as IL ('L')
 * or Ident ('Z').
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class ESC extends AbstractDecoder {

	public ESC() {
		// Registered both for a plain ESC in data state and for a CSI-state key built from 0x21
		// followed by ESC.
		super(new Key(TState.DATA, Sequence.ESC), new Key(TState.CSI, 0x21, Sequence.ESC));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.setLastWasLF(0);
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		return TState.ESC;
	}
}
