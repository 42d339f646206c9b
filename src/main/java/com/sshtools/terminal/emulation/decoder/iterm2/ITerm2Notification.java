/*
 * Handles OSC 9: when the sequence ends, the payload text is sent to the terminal's notification
 * backend. A missing backend, or any exception from the backend, becomes an
 * UnsupportedOperationException.
 */
package com.sshtools.terminal.emulation.decoder.iterm2;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

public class ITerm2Notification extends AbstractOSCPayloadDecoder {
	
	public ITerm2Notification() {
		super(9);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// Without a backend the sequence is refused outright, and nothing is shown.
		if(terminal.getNotifications() == null) {
			throw new UnsupportedOperationException("No notification backend is available.");
		}
		try {
			terminal.getNotifications().notify(state.payloadString());
		}
		catch(Exception e) {
			// The caught exception is not attached as the cause, so only this message reaches the
			// caller.
			throw new UnsupportedOperationException("Notifcation request refused.");
		}
		return DecodeResult.HANDLED;
	}
}
