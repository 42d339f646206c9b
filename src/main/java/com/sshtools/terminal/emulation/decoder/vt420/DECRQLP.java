/*
 * Answers a locator position request (CSI ... ' |). When a DEC locator report mode is set, it asks
 * the input events handler, if there is one, for the position. Otherwise it replies at once with
 * CSI 0 & w.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class DECRQLP extends AbstractDecoder {

	public DECRQLP() {
		super(TState.CSI_SINGLE_QUOTE, '|');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		// Without an input events handler, this branch writes no reply at all.
		if (terminal.getModes().getMouseReport().isDEC()) {
			terminal.getInputEvents().ifPresent(ie -> ie.requestLocatorPosition());
		} else {
			Sequence seq = terminal.reply().csi();
			seq.num(0);
			seq.ch('&').ch('w').write();
		}
		return DecodeResult.HANDLED;
	}
}
