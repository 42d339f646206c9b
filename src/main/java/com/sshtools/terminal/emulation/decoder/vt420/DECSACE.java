/*
 * Sets, from the first parameter of CSI ... * x, whether DECCARA and DECRARA treat their corners
 * as a rectangle or as a wrapping stream.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECSACE extends AbstractDecoder {

	public DECSACE() {
		super(TState.CSI, '*', 'x');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Only values above 1 select rectangle mode; 0, 1 or an omitted parameter select stream
		// mode.
		terminal.getModes().setSelectRectangularArea(state.get(0, 0) > 1);
		return DecodeResult.HANDLED;
	}
}
