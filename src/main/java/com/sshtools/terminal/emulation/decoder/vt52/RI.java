package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.Viewport.InsertType;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class RI extends AbstractVT52Decoder {

	public RI() {
		this(TState.ESC, 'I');
	}

	/**
	 * This protected constructor lets a subclass reuse the handling under another state and
	 * character.
	 */
	protected RI(TState state, char character) {
		super(state, character);
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Unlike IL, this decoder leaves the wrap state untouched after the insert.
		terminal.insertLine(terminal.getLocalYClamped(), 1, InsertType.SCROLL_DOWN);
		return DecodeResult.HANDLED;
	}

}
