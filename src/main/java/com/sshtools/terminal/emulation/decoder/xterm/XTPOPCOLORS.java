package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.Colors;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Pop the colors (XTPOPCOLORS), {@code CSI # Q}, restoring the colors the last push saved. A pop
 * with nothing pushed is not supported.
 */
public class XTPOPCOLORS extends AbstractDecoder {

	public XTPOPCOLORS() {
		super(TState.CSI_HASH, 'Q');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		try {
			screen.getColors().restore();
		} catch (IllegalStateException ise) {
			throw new UnsupportedOperationException(ise.getMessage(), ise);
		}
		return DecodeResult.HANDLED;
	}

}
