package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Restores cursor and character attribute (position, graphic rendition, character set and origin mode) from the last cursor save done with DEC Private Sequence DECSC.
 * <p>{@code ESC} + {@code 8}</p>
 */

public class DECRC extends AbstractDecoder {

	/**
	 * Lets subclasses bind the same restore to another state and character.
	 */
	protected DECRC(TState state, char character) {
		super(state, character);
	}

	public DECRC() {
		this(TState.ESC, '8');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Reads the current page's saved state, so it pairs with a DECSC save made on that page.
		terminal.getPage().savedState().restore(terminal);
		return DecodeResult.HANDLED;
	}

}
