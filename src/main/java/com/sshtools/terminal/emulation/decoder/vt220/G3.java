package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.vt100.AbstractGDecoder;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder that designates a character set for G3.
 *
 * This decoder handles the final character that selects the character set for
 * G3 while the emulator is in the SETG3 state.
 */
public class G3 extends AbstractGDecoder {

	/**
	 * Constructs a new G3 decoder.
	 */
	public G3() {
		// Index 3 with state SETG3 binds this decoder to the final byte that follows ESC +.
		super(3, TState.SETG3);
	}
}
