package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the SELC1 control sequence (ESC SP).
 *
 * This decoder handles the ESC SP sequence, which is used to select the C1
 * control character set. This decoder transitions the emulator to the SELC1
 * state to await the final character that specifies the control set.
 */
public class SELC1 extends AbstractDecoder {
	/**
	 * Constructs a new SELC1 decoder.
	 */
	public SELC1() {
		// The space after ESC starts a two-byte sequence. It is not a complete command on its own.
		super(TState.ESC, ' ');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// The introducer itself changes nothing.
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
		return TState.SELC1;
	}
}
