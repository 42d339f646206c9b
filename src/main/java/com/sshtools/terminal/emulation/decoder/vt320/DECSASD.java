/*
 * Acts on the final '}' of CSI Ps $ } once the CSI_DOLLAR state has been reached, and switches the
 * emulator's active display.
 */
package com.sshtools.terminal.emulation.decoder.vt320;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Select active status display, <code>CSI Ps $ }</code>: 0 the main display, 1 the status line.
 */
public class DECSASD extends AbstractDecoder {

	public DECSASD() {
		super(TState.CSI_DOLLAR, '}');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Only a parameter of exactly 1 selects the status line. 0, 2 or any other value selects
		// the main display rather than being ignored.
		if (state.get(0, 0) == 1)
			terminal.setStatusDisplayActive();
		else
			terminal.setPrimaryDisplayActive();
		return DecodeResult.HANDLED;
	}
}
