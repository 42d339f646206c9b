package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.emulator.TState;

public class VT extends NL {

	public VT() {
		super(TState.DATA, 11);
	}
}
