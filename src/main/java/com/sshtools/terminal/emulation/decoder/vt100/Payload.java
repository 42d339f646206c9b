/*
 * Collects the bytes of a string payload until a terminator arrives. It then hands the finished
 * string to the decoder state's complete method and returns that method's result. Both the colon
 * in OSC parameters and PMStart lead here.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class Payload extends AbstractDecoder {

	public Payload() {
		super(TState.PAYLOAD);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// A terminator seen on an earlier byte completes the string before this byte is looked at.
		if (state.terminated())
			return state.complete(terminal, key);

		// A true result from appendPayload is passed on as a state change and does not complete
		// the string.
		if (state.appendPayload(data)) {
			return DecodeResult.HANDLED_STATE_CHANGE;
		} else if (state.terminated()) {
			// BEL or 0x9C ended the string, so it is completed now rather than on the next byte.
			return state.complete(terminal, key);
		} else {
			// Registers this decoder again so that the next byte also goes to the payload.
			state.nextDecoder(this);
			return DecodeResult.HANDLED;
		}
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.PAYLOAD;
	}
}
