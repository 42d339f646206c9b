package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Defines the top and bottom of the scrolling region, relative to the top of
 * the screen, and moves the cursor to the home position. Top defaults to the
 * first line and bottom to the last line.
 * <p>{@code CSI Pt;Pb r}</p>
 */
public class DECSTBM extends AbstractDecoder {

	protected DECSTBM(TState state, char character) {
		super(state, character);
	}

	public DECSTBM() {
		this(TState.CSI, 'r');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Parameters are 1-based and made 0-based. Top defaults to 1 and bottom to the row count,
		// so on 24 rows CSI r gives 0..23 and CSI 5;20 r gives 4..19.
		terminal.getPage().setVerticalMargin(state.get(0, 1) - 1, state.get(1, terminal.getRows()) - 1);
		// The cursor goes home after the margins change.
		terminal.setCursorDisplayPosition(0, 0);

		// Notify that the whole character buffer has changed
		terminal.fireCharacterBufferChanged();
		return DecodeResult.HANDLED;
	}

}
