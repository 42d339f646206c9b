/*
 * Base for decoders that hold a fixed key array: the state-only constructor gives one key with no
 * characters, and keys() returns the array as given.
 */
package com.sshtools.terminal.emulation.decoder;

import com.sshtools.terminal.emulation.emulator.TState;

public abstract class AbstractDecoder implements Decoder {

	private Key[] keys;

	protected AbstractDecoder(TState state) {
		this(state, new int[0]);
	}

	protected AbstractDecoder(TState state, int... characters) {
		this(new Key(state, characters));
	}

	protected AbstractDecoder(Key... keys) {
		this.keys = keys;
	}

	@Override
	public Key[] keys() {
		return keys;
	}
}
