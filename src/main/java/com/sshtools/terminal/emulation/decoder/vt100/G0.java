/*
 * Handles the SETG0 state for set index 0; all of the work is done in AbstractGDecoder.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.emulator.TState;

public class G0 extends AbstractGDecoder {

	public G0() {
		super(0, TState.SETG0);
	}
}
