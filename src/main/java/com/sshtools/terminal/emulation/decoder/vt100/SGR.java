/*
 * Applies a Select Graphic Rendition sequence, a CSI sequence ending in 'm', by handing the whole
 * decoder state to parseSGR on the current attributes.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SGR extends AbstractDecoder {

	public static Logger LOG = LoggerFactory.getLogger(SGR.class);

	public SGR() {
		super(TState.CSI, 'm');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var attrs = terminal.getAttributes();
		// When parseSGR reports false, the full decoder state becomes the message of an
		// UnsupportedOperationException, so unknown renditions are not skipped silently.
		if (!attrs.parseSGR(state))
			throw new UnsupportedOperationException(state.toString());
		return DecodeResult.HANDLED;
	}

}
