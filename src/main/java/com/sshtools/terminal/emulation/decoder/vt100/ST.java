package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * String Terminator, 7-bit form. Ends an OSC, DCS, PM or APC string whose payload was left at the
 * {@code ESC}.
 * <p>{@code ESC} + {@code \}</p>
 */
public class ST extends AbstractDecoder {

	public ST() {
		super(TState.ESC, '\\');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Every string keeps the match that chose it. With none, no string is open and the ST
		// is dropped.
		if (state.matches().length == 0)
			return DecodeResult.HANDLED;
		// Back in the string's state, which sees the payload terminated and completes it.
		state.terminateString();
		return DecodeResult.REPEAT;
	}
}
