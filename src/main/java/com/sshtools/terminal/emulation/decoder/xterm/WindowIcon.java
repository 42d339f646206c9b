/*
 * Handles OSC 1, which reports or sets the window icon text.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

public class WindowIcon extends AbstractOSCPayloadDecoder {

	public WindowIcon() {
		super(1);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		if (isQuery(state)) {
			// A query echoes the current icon text back inside an OSC 1 reply.
			terminal.reply().esc().ch(']').num(1).sep().str(terminal.getWindowIcon()).st().write();
		} else {
			// Otherwise the whole payload string becomes the new icon text, with no further
			// parsing.
			terminal.setWindowIcon(state.payloadString());
		}
		return DecodeResult.HANDLED;
	}

}
