package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.vt100.AbstractGDecoder;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder that designates a character set for G2, from the final character that follows
 * {@code ESC *}.
 */
public class G2 extends AbstractGDecoder {

	public G2() {
		super(2, TState.SETG2);
	}
}
