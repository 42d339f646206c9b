/*
 * Handles the OSC that covers both the title and the icon once it is terminated. A query is
 * answered with ESC ] 2 ; then title ; icon, each with control characters removed. Any other
 * payload is set as both the window title and the icon.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

/**
 * Get or set the icon and window title.
 */
public class WindowTitleAndIcon extends AbstractOSCPayloadDecoder {

	public WindowTitleAndIcon() {
		super(0);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		if (isQuery(state))
			screen.reply().esc().ch(']').num(2).sep().str(reportable(screen.getWindowTitle())).sep()
					.str(reportable(screen.getWindowIcon())).st().write();
		else {
			// The one payload string is used for both, so after setting, the title and icon are
			// equal.
			var pt = state.payloadString();
			screen.setWindowTitle(pt);
			screen.setWindowIcon(pt);
		}
		return DecodeResult.HANDLED;
	}

	/**
	 * Drops ISO control characters so neither reported string adds control codes to the reply;
	 * null is returned as null.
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
