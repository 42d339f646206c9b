/*
 * Answers a tertiary device attributes request (CSI = c) with a DCS reply whose text comes from
 * the emulator's terminal type. The protected constructor lets a subclass reuse the same reply for
 * another state and final byte.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.TerminalType;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.emulator.XTERM;

public class DA3 extends AbstractDecoder {

	public DA3() {
		super(TState.CSI, '=', 'c');
	}
	protected DA3(TState continuing,char terminating) {
		super(continuing, terminating);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		TerminalType term = terminal.getTerminalType();
		// Only XTERM types supply a DA3 response; any other terminal type makes the request fail
		// with UnsupportedOperationException and no reply is sent.
		if (term instanceof XTERM) {
			// The reply is ESC P ! | followed by the type's response text and a string terminator.
			terminal.reply().esc().str("P!|").str(((XTERM)term).getDA3Response()).st().write();
		} else
			throw new UnsupportedOperationException();
		return DecodeResult.HANDLED;
	}
}
