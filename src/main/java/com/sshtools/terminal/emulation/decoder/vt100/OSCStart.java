/*
 * Collects the first parameter that follows an OSC introducer. Bytes are appended to the decoder
 * state until a ';' arrives. The first parameter is then matched, and endState moves decoding on
 * to the OSC state.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.StringUtil;

public class OSCStart extends AbstractDecoder {

	public OSCStart() {
		super(TState.START_OSC);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// A true result from append ends decoding of this sequence as a failure.
		if (state.append(data))
			return DecodeResult.NOT_HANDLED_FAIL;
		char ch = StringUtil.byteToChar(data);
		switch (ch) {
		case ';':
			// The first parameter collected so far selects which OSC handler matches.
			state.match(state.get(0));
			return DecodeResult.HANDLED;
		default:
			// Every byte other than ';' keeps being collected without a state change.
			return DecodeResult.HANDLED_NO_STATE_CHANGE;
		}
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.OSC;
	}
}
