/*
 * Reads the bytes that follow a DCS introducer. Until the decoder state reports termination, a
 * byte that append accepts is recorded as the sequence character and the state moves to PAYLOAD.
 * Once terminated, control passes to the DCS state and the same byte is decoded again.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.StringUtil;

/**
 * Device Control String. Payload of sequence decoded as required.
 * <p>{@code DCS}</p>
 */
public class DCSStart extends AbstractDecoder {

	public DCSStart() {
		super(TState.START_DCS);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> emulator, DecoderState state, Key key) {

		var ch = StringUtil.byteToChar(data);

		if (state.terminated()) {
			state.state(TState.DCS);
			// REPEAT makes this same byte be fed again under the DCS state.
			return DecodeResult.REPEAT;
		} else if (state.append(data)) {
			state.character(ch);
			state.state(TState.PAYLOAD);
			return DecodeResult.HANDLED_STATE_CHANGE;
		}
		// A byte that append rejects is consumed and the state stays as it is.
		return DecodeResult.HANDLED_NO_STATE_CHANGE;
	}

}
