/*
 * Base for decoders that act only in VT52 mode. feed checks the mode and calls onFeed only when it
 * is on; otherwise it returns NOT_HANDLED without calling onFeed.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public abstract class AbstractVT52Decoder extends AbstractDecoder {

	public AbstractVT52Decoder(TState state, char character) {
		super(state, character);
	}

	public AbstractVT52Decoder(TState state) {
		super(state);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (terminal.getModes().isVT52Mode())
			return onFeed(data, terminal, state, key);
		else
			return DecodeResult.NOT_HANDLED;
	}

	/**
	 * Subclasses put their action here and can rely on VT52 mode being on whenever it is called.
	 */
	protected abstract DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key);
}
