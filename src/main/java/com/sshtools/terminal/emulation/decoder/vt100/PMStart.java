/*
 * Consumes the body of a privacy message. Each byte is passed to the decoder state as a character,
 * and endState routes later bytes to the Payload decoder. Once the state reports the string
 * terminated, decoding returns to the DATA state.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.StringUtil;

public class PMStart extends AbstractDecoder {

	public PMStart() {
		super(TState.START_PM);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// The string has ended. Its content is not used.
		if (state.terminated()) {
			state.state(TState.DATA);
			// The state change is reported so that the caller switches back to ordinary data.
			return DecodeResult.HANDLED_STATE_CHANGE;
		}
		// The byte is converted to a char before it is handed to the decoder state.
		state.character(StringUtil.byteToChar(data));
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		// The rest of the string is collected until it is terminated.
		return TState.PAYLOAD;
	}

}
