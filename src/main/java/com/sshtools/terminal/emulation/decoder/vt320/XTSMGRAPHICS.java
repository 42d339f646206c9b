/*
 * Answers CSI ? item ; action S graphics-attribute queries by writing a CSI ? ... S reply to the
 * terminal, with action taken from the second parameter and item from the first.
 */
package com.sshtools.terminal.emulation.decoder.vt320;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XTSMGRAPHICS extends AbstractDecoder {
	
	public static Logger LOG = LoggerFactory.getLogger(XTSMGRAPHICS.class);

	public XTSMGRAPHICS() {
		super(TState.CSI, 0x3f, 0x53);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		// Actions 1 and 4 are handled alike; each reply echoes the item followed by a status of 0.
		switch (state.get(1)) {
		case 1:
		case 4:
			switch (state.get(0)) {
			case 1: // Number of color registers
				terminal.reply().csi().ch('?').num(1).sep().num(0).sep().num(terminal.getColors().getRegisters())
						.ch('S').write();
				return DecodeResult.HANDLED;
			// Items 2 and 3 both report the terminal's pixel width and height, echoing whichever
			// item was asked.
			case 2:
			case 3: // Image Size in pixels
				terminal.reply().csi().ch('?').num(state.get(0)).sep().num(0).sep().num(terminal.getPixelWidth())
						.sep().num(terminal.getPixelHeight()).str("S").write();
				return DecodeResult.HANDLED;
			}
			// An unknown item is only logged, writes no reply, and still counts as handled.
			if (LOG.isWarnEnabled())
				LOG.warn("ESC [ ? " + state.get(0) + " S, unsupported (SIXELREGIS).");
			return DecodeResult.HANDLED;
		case 2:
			// Action 2 answers every item with status 2 and no value.
			terminal.reply().csi().ch('?').num(state.get(0)).sep().num(2).str("S").write(); // Not supported
			return DecodeResult.HANDLED;
		case 3:
			terminal.reply().csi().ch('?').num(state.get(0)).sep().num(2).str("S").write(); // unchangeable
			return DecodeResult.HANDLED;
		// Any other action throws instead of replying.
		default:
			throw new UnsupportedOperationException(state.getAsString(0));
		}

	}

}
