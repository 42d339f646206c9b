/*
 * Handles the SO control byte, shift out, by selecting set 1 for GL on the current attributes and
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

public class SO extends AbstractDecoder {

	public SO() {
		// Registering under the CSI state as well means the byte is acted on even while a CSI
		// sequence is being read.
		super(new Decoder.Key(TState.CSI, Sequence.SO), new Decoder.Key(TState.DATA, Sequence.SO));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		terminal.getAttributes().gl(1).charsets(true);
		return DecodeResult.HANDLED;
	}

}
