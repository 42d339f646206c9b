/*
 * Accepts resource values 0, 1, 2 and 4 without changing any state. Any other value throws
 * UnsupportedOperationException carrying the parameter's text. Only the first parameter is
 * checked; later ones are ignored.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Accepts key modifier resource settings without acting on them; unknown
 * resources are rejected.
 */
public class XTMODKEYS extends AbstractDecoder {

	public XTMODKEYS() {
		super(TState.CSI, '>', 'm');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		int ps = state.get(0);
		switch (ps) {
		case 0:
		case 1:
		case 2:
		case 4:
			return DecodeResult.HANDLED;
		default:
			throw new UnsupportedOperationException(state.getAsString(0));
		}
	}

}
