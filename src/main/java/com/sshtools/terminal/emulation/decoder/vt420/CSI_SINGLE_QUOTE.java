/*
 * Handles the single-quote intermediate byte after a CSI by moving the parser into the
 * CSI_SINGLE_QUOTE state, the state the DECDC, DECIC, DECEFR, DECELR and DECRQLP decoders are
 * constructed with.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class CSI_SINGLE_QUOTE extends AbstractDecoder {

	public CSI_SINGLE_QUOTE() {
		super(TState.CSI, '\'');
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.CSI_SINGLE_QUOTE;
	}

	/**
	 * The quote byte only changes the parser state, so there is nothing more to do with it here.
	 */
	@Override
	public DecodeResult feed(byte data, DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return DecodeResult.HANDLED;
	}
}
