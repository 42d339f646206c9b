package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * <p>
 * {@code CSI Ps n}
 * </p>
 * <p>
 * CPR Report cursor position. Response is cursor position in the form ({@code ESC[} <b>line ; column R</b>
 * </p>
 * <p>
 * Mode&#160;{@code ESC [ 5 n}
 * </p>
 */
public class DSR extends AbstractDecoder {

	protected DSR(TState state, char character) {
		super(state, character);
	}

	public DSR() {
		this(TState.CSI, 'n');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Only 5 (status) and 6 (cursor position) get a reply. Any other value, including the
		// default 0, throws.
		switch (state.get(0, 0)) {
		case 5:
			// The status reply is always CSI 0 n.
			terminal.reply().csi().num(0).ch('n').write();
			break;
		case 6:
			// The row is reported 1-based, and in origin mode relative to the top margin. Local
			// row 9 with top margin 4 reports 6.
			var y = terminal.getLocalYClamped() + 1;
			if (terminal.getModes().isOriginMode()) {
				y -= terminal.getPage().getTopMargin();
			}
			// The column is also 1-based, giving CSI row;col R.
			terminal.reply().csi().num(y).sep().num(terminal.getPage().cursorX() + 1).ch('R').write();
			break;
		default:
			throw new UnsupportedOperationException(String.valueOf(state.get(0, 0)));
		}
		return DecodeResult.HANDLED;
	}

}
