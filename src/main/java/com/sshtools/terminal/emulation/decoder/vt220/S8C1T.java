package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the S8C1T control sequence (ESC SP G).
 * 
 * This decoder handles the ESC SP G sequence, which is used to indicate that
 * the terminal will send 8-bit control characters in response. This decoder
 * updates the terminal emulator to send 8-bit replies.
 */
public class S8C1T extends AbstractDecoder {
	/**
	 * Constructs a new S8C1T decoder.
	 */
	public S8C1T() {
		// This final byte is only reached after SELC1 has moved ESC SP into the SELC1 state.
		super(TState.SELC1, 'G');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Only the output flag changes. S7C1T clears the same flag, so the last of the two
		// received takes effect.
		terminal.setOutput8bit(true);
		return DecodeResult.HANDLED;
	}
}
