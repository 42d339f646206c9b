/*
 * Handles the SETG1 state for set index 1; all of the work is done in AbstractGDecoder.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.emulator.TState;

public class G1 extends AbstractGDecoder {

	public G1() {
		super(1, TState.SETG1);
	}
}
