/*
 * Answers a Device Attributes request (CSI c) with a reply of the form CSI ? subcode ; caps c,
 * built from the emulator's terminal type.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECTerminalType;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Sends terminal identification string back to the host.
 * <p>{@code CSI c}</p>
 */
public class DA extends AbstractDecoder {

	public DA() {
		super(TState.CSI, 99);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// The terminal type must be a DECTerminalType or the cast fails; with subcode 62 and caps
		// 1, the reply written is CSI ?62;1c.
		terminal.reply().csi().ch('?').str(((DECTerminalType) terminal.getTerminalType()).getSubCode() + ";")
				.str(((DECTerminalType) terminal.getTerminalType()).getCaps() + "c").write();

		return DecodeResult.HANDLED;
	}

}
