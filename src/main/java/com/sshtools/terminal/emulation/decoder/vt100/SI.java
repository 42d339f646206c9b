/*
 * Handles the SI control byte, shift in, by selecting set 0 for GL on the current attributes and
 * then calling charsets(true) on the result.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class SI extends AbstractDecoder {

	public SI() {
		// Registering under the CSI state as well means the byte is acted on even while a CSI
		// sequence is being read.
		super(new Decoder.Key(TState.CSI, Sequence.SI), new Decoder.Key(TState.DATA, Sequence.SI));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.getAttributes().gl(0).charsets(true);
		return DecodeResult.HANDLED;
	}

}
