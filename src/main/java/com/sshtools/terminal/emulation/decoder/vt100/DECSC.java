package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Saves cursor and character attribute (position, graphic rendition, character
 * set and origin mode) so that it can be restored later using DEC Private
 * Sequence DECRC (Restore Cursor).
 * <p>
 * {@code ESC} + {@code 7}
 * </p>
 */
public class DECSC extends AbstractDecoder {

	/**
	 * Lets subclasses bind the same save to another state and character.
	 */
	protected DECSC(TState state, char character) {
		super(state, character);
	}

	public DECSC() {
		this(TState.ESC, '7');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Stored per page; DECRC restores from that same page's saved state.
		terminal.getPage().savedState().save(terminal);
		return DecodeResult.HANDLED;
	}

}
