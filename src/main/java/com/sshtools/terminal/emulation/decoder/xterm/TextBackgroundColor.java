/*
 * Handles OSC 11, which reports or sets the default text background colour.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.Colors;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

public class TextBackgroundColor extends AbstractOSCPayloadDecoder {
	public TextBackgroundColor() {
		super(11);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (isQuery(state)) {
			// A query replies with OSC 11 followed by the current background colour string and a
			// terminator.
			terminal.reply().esc().ch(']').num(11).sep().str(terminal.getColors().getBGColor()).st().write();
		} else {
			// Any other payload is parsed as an X colour specification, and the result becomes the
			// new background.
			terminal.getColors().setBG(Colors.parseXColor(state.payloadString()));
		}
		return DecodeResult.HANDLED;
	}

}
