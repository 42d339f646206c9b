package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSISequence extends AbstractDecoder {

	public static Logger LOG = LoggerFactory.getLogger(CSISequence.class);

	public CSISequence() {
		super(TState.START_CSI);
	}

	public CSISequence(TState state) {
		super(state);
	}

	@Override
	public final DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {

		char ch = StringUtil.byteToChar(data);
		switch (ch) {

		case '\b':
			terminal.adjustCursorX(-1);
			terminal.setLastWasLF(0);
			break;
		case '\u000b':
			terminal.increaseCursorY(1);
			break;
		case '\r':
			terminal.setCursorX(0);
			break;
		case '\n':
			// Ignored in CSI sequence
			if (LOG.isDebugEnabled())
				LOG.debug("Ignoring CR in CSI sequence");
			break;
		default:
			if (state.append(data)) {
				if (state.matches().length == 0) {
					// Determine whether this is a modifier like '>' or a final byte
					switch (ch) {
					case '!':
					case '>':
					case ' ':
					case '=':
					case '*':
					case ',':
					case '<':
					case '?':
						if (LOG.isDebugEnabled())
							LOG.debug(
									String.format("Introducing modifier %s %d (%02x) ", ch, (int) ch, (int) ch));
						state.character(ch);
						return DecodeResult.HANDLED_NO_STATE_CHANGE;
					default:
						break;
					}
				}
				state.state(TState.CSI);
				return DecodeResult.REPEAT;
			}
			break;
		}

		return DecodeResult.HANDLED_NO_STATE_CHANGE;
	}

}
