/*
 * Handles OSC 4, which reads or sets entries of the 256-colour palette using a payload split on
 * semicolons.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.Colors.Size;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.util.StringUtil;

public class PaletteColor extends AbstractOSCPayloadDecoder {
	public PaletteColor() {
		super(4);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		String str = state.payloadString();
		String[] pl = str.split(";");
		if (isQuery(state)) {
			// A query uses only the first field as the palette index. It echoes that index back
			// together with the entry's colour.
			int num = StringUtil.safeParseInt(pl[0]);
			terminal.reply().esc().ch(']').num(4).sep().num(num).sep()
					.str(terminal.getColors().getPaletteColor(Size.PAL256, num)).st().write();
		} else {
			// Setting needs at least two fields. For example, payload 5;X sets entry 5 to X. A
			// single field changes nothing, and any fields after the second are ignored.
			if (pl.length > 1) {
				terminal.getColors().setPaletteColor(Size.PAL256, StringUtil.safeParseInt(pl[0]), pl[1]);
			}
		}
		return DecodeResult.HANDLED;
	}

}
