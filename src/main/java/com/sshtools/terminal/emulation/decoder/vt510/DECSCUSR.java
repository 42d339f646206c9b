/*
 * Sets the cursor shape and blinking from the first parameter of CSI space q. Values 1, 3 and 5
 * blink and 2, 4 and 6 are steady, and each pair selects block, line or bar; 0 behaves like 1.
 */
package com.sshtools.terminal.emulation.decoder.vt510;

import com.sshtools.terminal.emulation.CursorStyle;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECSCUSR extends AbstractDecoder {

	public DECSCUSR() {
		super(TState.CSI, ' ', 'q');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		var display = terminal.getDisplay();
		var modes = terminal.getModes();
		switch (state.get(0)) {
		case 0:
		case 1:
			modes.setCursorBlink(true);
			display.setCursorStyle(CursorStyle.BLOCK);
			break;
		case 2:
			modes.setCursorBlink(false);
			display.setCursorStyle(CursorStyle.BLOCK);
			break;
		case 3:
			modes.setCursorBlink(true);
			display.setCursorStyle(CursorStyle.LINE);
			break;
		case 4:
			modes.setCursorBlink(false);
			display.setCursorStyle(CursorStyle.LINE);
			break;
		case 5:
			modes.setCursorBlink(true);
			display.setCursorStyle(CursorStyle.BAR);
			break;
		case 6:
			modes.setCursorBlink(false);
			display.setCursorStyle(CursorStyle.BAR);
			break;
		// Values above 6 leave the style and blink unchanged, but the repaint below still runs.
		default:
			// Ignore
			break;
		}

		// Requests an update of one row at the clamped cursor row and fires a buffer change, so
		// the new cursor style gets drawn.
		terminal.update(terminal.getLocalYClamped(), 1);
		terminal.fireCharacterBufferChanged();
		return DecodeResult.HANDLED;
	}

}
