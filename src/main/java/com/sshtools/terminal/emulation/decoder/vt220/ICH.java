package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the ICH (Insert Character) control sequence (CSI @).
 *
 * This decoder handles the ICH sequence, which inserts a specified number of
 * blank characters at the cursor position, shifting existing characters to the
 * right.
 */
public class ICH extends AbstractDecoder {
	/**
	 * Constructs a new ICH decoder.
	 */
	public ICH() {
		super(TState.CSI, '@');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// A parameter of zero or less counts as one, so CSI @ inserts one blank and CSI 4 @
		// inserts four.
		for (int i = 0; i < Math.max(state.get(0), 1); i++) {
			// Each blank takes the current attributes and goes on the clamped local row, not the
			// raw cursor row.
			terminal.insertChar(terminal.getPage().cursorX(), terminal.getLocalYClamped(), ' ',
					terminal.getAttributes());
		}
		return DecodeResult.HANDLED;
	}

}
