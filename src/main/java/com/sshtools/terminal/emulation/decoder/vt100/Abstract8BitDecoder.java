package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Base for sequences that have both a 7-bit ({@code ESC} + character) and an 8-bit (single C1
 * byte) form. Keys in the {@link TState#DATA} state are the C1 forms, and they answer only while
 * the emulator accepts 8-bit input. Otherwise they report NOT_HANDLED and the byte is treated as
 * a character.
 */
public abstract class Abstract8BitDecoder extends AbstractDecoder {

	protected Abstract8BitDecoder(Key... keys) {
		super(keys);
	}

	protected Abstract8BitDecoder(TState state, int... characters) {
		super(state, characters);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (key.state() == TState.DATA && !terminal.isInput8bit())
			return DecodeResult.NOT_HANDLED;
		return onFeed(data, terminal, state, key);
	}

	/**
	 * Called for the 7-bit form, and for the 8-bit form while 8-bit input is on.
	 */
	protected abstract DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key);
}
