package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Version;

/**
 * A decoder for the CSI > q control sequence.
 *
 * The decoder responds with a string containing the terminal model and
 * version, in the form ESC P > | model ( version ) followed by ST.
 */
public class UNKNOWN_CSI_GT_Q extends AbstractDecoder {
	/**
	 * Constructs a new UNKNOWN_CSI_GT_Q decoder.
	 */
	public UNKNOWN_CSI_GT_Q() {
		super(TState.CSI, '>', 'q');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// ESC followed by "P" opens the reply, and st() must come before write(), or the string
		// goes out unterminated.
		terminal.reply().esc().str( "P>|").str(DECEmulator.MODEL).ch('(').str(Version.getVersion()).ch(')').st().write();
		return DecodeResult.HANDLED;
	}

}
