/*
 * Treats form feed exactly as a newline by reusing NL's handling.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class FF extends NL {

	public FF() {
		super(TState.DATA, Sequence.FF);
	}
}
