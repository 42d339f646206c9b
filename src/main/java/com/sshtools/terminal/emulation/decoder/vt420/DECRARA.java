/*
 * Toggles bold, underline, blink and inverse on a region for CSI ... $ t. Four corner parameters
 * are read first, and the remaining parameters name which attributes to flip. The rectangular-area
 * mode chooses between a rectangle and a stream that wraps from the start cell to the end cell.
 * Each row touched is passed to terminal.update.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.buffer.LineData;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import java.nio.IntBuffer;

public class DECRARA extends AbstractDecoder {

	public DECRARA() {
		super(TState.CSI_DOLLAR, 't');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Top and left are made 0-based; bottom and right are exclusive and default to the screen
		// size.
		int topRowY = state.get(0, 1) - 1;
		int leftColX = state.get(1, 1) - 1;
		int bottomRowY = state.get(2, terminal.getRows());
		int rightColX = state.get(3, terminal.getColumns());
		// The attributes to reverse follow the four coordinates.
		for (int i = 0; i < 4; i++)
			state.removeVariable(0);
		LineData line = null;
		IntBuffer attr = null;
		if (!terminal.getModes().isSelectRectangularArea()) {
			// In stream mode the row just before bottomRowY ends at rightColX, earlier rows run to
			// the last screen column, and cx returns to 0 at each wrap.
			int cx = leftColX;
			// Stream from the start position to the end position, wrapping at the line end
			for (int cy = topRowY; cy < bottomRowY - 1 || (cy == bottomRowY - 1 && cx < rightColX);) {
				// The row's attribute buffer is looked up again only after a wrap has cleared
				// line, so update runs once per row.
				if (line == null) {
					line = terminal.getPage().data().get(terminal.displayRowToBufferRow(cy));
					attr = line.getAttributes();
					terminal.update(cy);
				}
				flipAttr(state, attr, cx);
				cx++;
				if (cx >= terminal.getColumns()) {
					cx = 0;
					cy++;
					line = null;
				}
			}
		} else {
			for (int cy = topRowY; cy < bottomRowY; cy++) {
				line = terminal.getPage().data().get(terminal.displayRowToBufferRow(cy));
				attr = line.getAttributes();
				for (int cx = leftColX; cx < rightColX; cx++) {
					flipAttr(state, attr, cx);
				}
				terminal.update(cy);
			}
		}
		return DecodeResult.HANDLED;
	}

	/**
	 * XORs one cell's attribute word with the flag for each remaining parameter 1, 4, 5 or 7, and
	 * ignores other values. Because XOR toggles, a value listed twice cancels out: 7;7 leaves
	 * inverse unchanged.
	 */
	private void flipAttr(DecoderState state, IntBuffer attr, int cx) {
		for (int i : state.intVariables()) {
			switch (i) {
			case 1:
				// bold
				attr.put(cx, attr.get(cx) ^ SGRState.BOLD);
				break;
			case 4:
				// underline
				attr.put(cx, attr.get(cx) ^ SGRState.UNDERLINE);
				break;
			case 5:
				// blink
				attr.put(cx, attr.get(cx) ^ SGRState.BLINK);
				break;
			case 7:
				// inverse
				attr.put(cx, attr.get(cx) ^ SGRState.INVERT);
				break;
			}
		}
	}
}
