/*
 * Rings the terminal bell when the BEL control byte arrives in the data state. It extends
 * AbstractDecoder directly, not the VT52-gated base, so it acts in every mode.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

/* Ctrl-G - Beep like a bell! */
public class BEL extends AbstractDecoder {

	public BEL() {
		super(TState.DATA, Sequence.BEL);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.beep();
		return DecodeResult.HANDLED;
	}

}
