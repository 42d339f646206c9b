package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the S7C1T control sequence (ESC SP F).
 * 
 * This decoder handles the ESC SP F sequence, which is used to indicate that
 * the terminal will send 7-bit control characters in response. This decoder
 * updates the terminal emulator to send 7-bit replies.
 */
public class S7C1T extends AbstractDecoder {
	/**
	 * Constructs a new S7C1T decoder.
	 */
	public S7C1T() {
		// This final byte is only reached after SELC1 has moved ESC SP into the SELC1 state.
		super(TState.SELC1, 'F');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Only the output flag changes. S8C1T sets the same flag to true, so the last of the two
		// received takes effect.
		terminal.setOutput8bit(false);
		return DecodeResult.HANDLED;
	}
}
