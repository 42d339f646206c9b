/*
 * Claims the y final byte in the CSI state so the self-test request is recognised, but feed throws
 * UnsupportedOperationException and returns no result.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * VT102 self test. Not supported.
 * <p>
 * {@code CSI} + {@code y}
 * </p>
 */
public class DECTST extends AbstractDecoder {

	public DECTST() {
		super(TState.CSI, 121);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Nothing on the terminal is changed before this throws, so the caller must handle the
		// exception.
		throw new UnsupportedOperationException("");
	}

}
