/*
 * Handles the title-only OSC once it is terminated. A query is answered with ESC ] 2 ;, the
 * current title with control characters removed, and the string terminator. Any other payload is
 * set as the window title unchanged.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

/**
 * Get or set only the window title.
 */
public class WindowTitle extends AbstractOSCPayloadDecoder {

	public WindowTitle() {
		super(2);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		if (isQuery(state))
			screen.reply().esc().ch(']').num(2).sep().str(reportable(screen.getWindowTitle())).st().write();
		else
			screen.setWindowTitle(state.payloadString());
		return DecodeResult.HANDLED;
	}

	/**
	 * Keeps every character except ISO control characters, so a reported title carries no control
	 * codes; null stays null.
	 */
	private static String reportable(String text) {
		if (text == null)
			return null;
		var b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isISOControl(c))
				b.append(c);
		}
		return b.toString();
	}

}
