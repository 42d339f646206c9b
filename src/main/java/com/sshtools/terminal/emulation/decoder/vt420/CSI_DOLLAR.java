/*
 * Handles the '$' intermediate byte of a CSI sequence by moving the decoder into CSI_DOLLAR, where
 * final-byte decoders such as DECSASD's '}' are registered.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * The {@code $} intermediate of the rectangular area operations, e.g. DECCARA
 * {@code CSI Pt;Pl;Pb;Pr;Ps $ r}.
 */
public class CSI_DOLLAR extends AbstractDecoder {

	public CSI_DOLLAR() {
		super(TState.CSI, '$');
	}

	/**
	 * Returning CSI_DOLLAR rather than staying in CSI lets decoders keyed on CSI_DOLLAR see the
	 * next byte.
	 */
	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.CSI_DOLLAR;
	}

	/**
	 * The '$' byte has no effect of its own here; the state change comes from endState.
	 */
	@Override
	public DecodeResult feed(byte data, DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return DecodeResult.HANDLED;
	}
}
