/*
 * Handles OSC 7: when the sequence ends, the collected payload text becomes the terminal's current
 * working directory.
 */
package com.sshtools.terminal.emulation.decoder.iterm2;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

public class CWD extends AbstractOSCPayloadDecoder {

    public CWD() {
        super(7);
    }

    @Override
    protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
        // The payload is passed through as it stands. No parsing or checking happens here.
        terminal.cwd(state.payloadString());
        return DecodeResult.HANDLED;
    }
}
