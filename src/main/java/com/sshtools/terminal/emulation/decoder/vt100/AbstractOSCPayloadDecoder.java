package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

/**
 * Base for an OSC whose whole string is one payload, that may be a query. A leading {@code ?}
 * (e.g. {@code OSC 10 ; ? ST}) is not kept in the payload, and a last parameter of {@code ?}
 * (e.g. {@code OSC 4 ; 1 ; ? ST}) is kept. Both make {@link #isQuery(DecoderState)} true.
 */
public abstract class AbstractOSCPayloadDecoder extends AbstractOSCDecoder {

	private static final String KEY_QUERY = "_query";

	protected AbstractOSCPayloadDecoder(int cmd) {
		super(cmd);
	}

	@Override
	protected DecodeResult append(byte data, DECEmulator<?> terminal, DecoderState state, char ch) {
		if (ch == '?' && !state.sessionState().containsKey(KEY_QUERY)) {
			state.sessionState().put(KEY_QUERY, Boolean.TRUE);
			return DecodeResult.HANDLED_NO_STATE_CHANGE;
		}
		return super.append(data, terminal, state, ch);
	}

	/**
	 * Whether the string asks for a value rather than setting it.
	 */
	protected boolean isQuery(DecoderState state) {
		return state.sessionState().containsKey(KEY_QUERY) || state.payloadString().endsWith(";?");
	}
}
