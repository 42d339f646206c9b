/*
 * Handles OSC 50, which reports or changes the display's terminal font. A query replies with the
 * current font's name. Any other payload picks a font from the font manager's list in one of three
 * ways: a relative step (+n or -n), an absolute index (#n), or an exact name.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.fonts.FontSpec;
import com.sshtools.terminal.emulation.util.Sequence;
import com.sshtools.terminal.emulation.util.StringUtil;

import java.util.Arrays;

public class Font extends AbstractOSCPayloadDecoder {

	public Font() {
		super(50);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (isQuery(state)) {
			// A display may have no terminal font (NullDisplay), so there is nothing to report.
			if (terminal.getDisplay().getTerminalFont() == null)
				return DecodeResult.HANDLED;
			// The reply is OSC 50 followed by the font name and a string terminator.
			Sequence seq = terminal.reply().esc().ch(']').num(50).sep();
			seq.str(terminal.getDisplay().getTerminalFont().getName()).st().write();
		} else {

			// A display may have no font manager (NullDisplay), so there is nothing to choose from.
			if (terminal.getDisplay().getFontManager() == null)
				return DecodeResult.HANDLED;
			FontSpec[] fonts = terminal.getDisplay().getFontManager().getFontSpecs();
			String pt = state.payloadString();
			if (pt.startsWith("+") || pt.startsWith("-")) {
				// The sign is stripped before parsing and then reapplied, so a payload of -2
				// yields rel = -2.
				int rel = StringUtil.safeParseInt(pt.substring(1));
				if (pt.startsWith("-"))
					rel = -rel;
				int idx = Arrays.asList(fonts).indexOf(terminal.getDisplay().getTerminalFont());
				// If the current font is not in the list, the step is ignored and the first font
				// is chosen.
				if (idx < 0)
					idx = 0;
				else {
					// Steps clamp to the list. With 5 fonts at index 3, +4 gives 3+4+1 = 8 > 5, so
					// the last font (index 4) is chosen. At index 2, -10 gives -8 < 0, so index 0
					// is chosen.
					if (idx + rel + 1 > fonts.length) {
						idx = fonts.length - 1;
					} else if (idx + rel < 0) {
						idx = 0;
					} else {
						idx += rel;
					}
				}
				terminal.getDisplay().setTerminalFont(fonts[idx]);
			} else if (pt.startsWith("#")) {
				int idx = StringUtil.safeParseInt(pt.substring(1));
				// Absolute indexes clamp the same way: #-1 picks index 0, and #9 with 5 fonts
				// picks index 4.
				if (idx < 0) {
					idx = 0;
				} else if (idx + 1 > fonts.length) {
					idx = fonts.length - 1;
				}
				terminal.getDisplay().setTerminalFont(fonts[idx]);
			} else {
				// Names must match exactly. If no font matches, the current font is left
				// unchanged.
				for (FontSpec f : fonts) {
					if (f.getName().equals(pt)) {
						terminal.getDisplay().setTerminalFont(f);
						return DecodeResult.HANDLED;
					}
				}
			}
		}
		return DecodeResult.HANDLED;
	}

}
