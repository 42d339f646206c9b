/*
 * Resets an ANSI mode named by the first CSI parameter of a sequence ending in 'l'. It mirrors SM,
 * since each case sets the same flag to the opposite value.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class RM extends AbstractDecoder {

	public RM() {
		super(TState.CSI, 'l');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		switch (state.get(0)) {
		case 12: /* SRM reset: keys are echoed locally */
			terminal.setLocalEcho(true);
			break;
		case 2: /* Keyboard locked */
			terminal.getModes().setKeyboardAction(false);
			break;
		case 4:
			// Mode 4 turns insert mode off.
			terminal.getModes().setInsertMode(false);
			break;
		case 20: /* Line feed/New line mode */
			terminal.getModes().setSendCRLF(false);
			break;
		default:
			// Any other mode number throws, with the parameter text as the message, instead of
			// being ignored. Mode numbers with the private '?' marker are not handled by this
			// decoder.
			throw new UnsupportedOperationException(state.getAsString(0));
		}
		return DecodeResult.HANDLED;
	}

}
