package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.emulator.TState;

public class FF extends NL {

	public FF() {
		super(TState.DATA, 12);
	}
}
