/*
 * Sets an ANSI mode named by the first CSI parameter of a sequence ending in 'h'. Each case stores
 * the flag opposite to the one RM stores for the same number.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class SM extends AbstractDecoder {

	public SM() {
		super(TState.CSI, 'h');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		switch (state.get(0)) {
		case 12: /* SRM set: the terminal does not echo locally */
			terminal.setLocalEcho(false);
			break;
		case 2: /* Keyboard locked */
			terminal.getModes().setKeyboardAction(true);
			break;
		case 4:
			// Mode 4 turns insert mode on.
			terminal.getModes().setInsertMode(true);
			break;
		case 20: /* Line feed/New line mode */
			terminal.getModes().setSendCRLF(true);
			break;
		default:
			// Any other mode number throws, with the parameter text as the message, instead of
			// being ignored.
			throw new UnsupportedOperationException(state.getAsString(0));
		}
		return DecodeResult.HANDLED;
	}

}
