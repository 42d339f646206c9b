/*
 * Replies to a terminal-parameters request (CSI x) with a fixed parameter report.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Send terminal parameters as response to an inquiry.
 * <p>{@code CSI x}</p>
 */
public class DECREQTPARM extends AbstractDecoder {

	public DECREQTPARM() {
		super(TState.CSI, 120);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// The first field is 2 when parameter 0 reads as 0 and 3 otherwise, so CSI 0 x gives CSI
		// 2;1;1;120;128;1;0x and CSI 1 x gives CSI 3;1;1;120;128;1;0x.
		terminal.reply().csi().num(state.get(0) == 0 ? 2 : 3).str(";1;1;120;128;1;0x").write();

		return DecodeResult.HANDLED;
	}

}
