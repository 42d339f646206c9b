package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Base for the final byte of a character set designation. The designating sequence (e.g.
 * {@code ESC (}) moves to a SETGn state, and whatever byte comes next names the set that is stored
 * in slot Gn.
 */
public abstract class AbstractGDecoder extends AbstractDecoder {

	private final int g;

	protected AbstractGDecoder(int g, TState state) {
		super(state);
		this.g = g;
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.getAttributes().gx(g, Decoder.byteToChar(data));
		return DecodeResult.HANDLED;
	}
}
