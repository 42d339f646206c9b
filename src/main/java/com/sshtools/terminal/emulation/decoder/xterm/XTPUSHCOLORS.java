package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.Colors;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Push the colors (XTPUSHCOLORS), {@code CSI # P}. {@link Colors} keeps one level, so a second
 * push before a pop is not supported.
 */
public class XTPUSHCOLORS extends AbstractDecoder {

	public XTPUSHCOLORS() {
		super(TState.CSI_HASH, 'P');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		try {
			screen.getColors().save();
		} catch (IllegalStateException ise) {
			throw new UnsupportedOperationException(ise.getMessage(), ise);
		}
		return DecodeResult.HANDLED;
	}

}
