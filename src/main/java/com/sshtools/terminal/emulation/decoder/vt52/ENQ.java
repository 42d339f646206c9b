/*
 * Answers the ENQ control byte, received in data state, by writing the terminal's configured
 * answerback string straight back to the host.
 */
package com.sshtools.terminal.emulation.decoder.vt52;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder.Key;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class ENQ extends AbstractDecoder {

	public ENQ() {
		super(TState.DATA, Sequence.ENQ);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// The reply goes out as soon as it is built, and nothing is drawn on screen for this byte,
		// so the host receives exactly the answerback text.
		terminal.reply().str(terminal.getAnswerBack()).write();
		return DecodeResult.HANDLED;
	}

}
