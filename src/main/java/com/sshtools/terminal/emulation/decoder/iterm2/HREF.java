/*
 * Handles OSC 8 hyperlinks. The parameter field before the first ';' is skipped, and the state
 * then moves to PAYLOAD to collect the link target. When the sequence ends, a blank target closes
 * the current link and any other value opens a link to it.
 */
package com.sshtools.terminal.emulation.decoder.iterm2;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class HREF extends AbstractOSCDecoder {

    private static final String KEY_INDEX = "_idx";

    public HREF() {
        super(8);
    }

    @Override
    protected final DecodeResult append(byte data, DECEmulator<?> terminal, DecoderState state, char ch) {
        // A missing index in session state counts as 0, meaning the decoder is still inside the
        // parameter field.
        Integer count = (Integer) state.sessionState().get(KEY_INDEX);
        if (count == null)
            count = 0;
        // Index 1 means the parameters are behind us, so each raw byte goes to the payload. If
        // appendPayload returns true, the state goes back to ESC. Otherwise a terminated payload
        // returns REPEAT.
        if (count == 1) {
            if (state.appendPayload(data)) {
                state.state(TState.ESC);
                return DecodeResult.HANDLED_STATE_CHANGE;
            } else {
                if (state.terminated()) {
                    return DecodeResult.REPEAT;
                } else {
                    return DecodeResult.HANDLED_NO_STATE_CHANGE;
                }
            }
        } else if (ch == ';') {
            count++;
            // The first ';' ends the parameters. For example, in "8;id=a;target" the "id=a" part
            // is dropped and "target" becomes the payload.
            if (count == 1) {
                state.state(TState.PAYLOAD);
                return DecodeResult.HANDLED_STATE_CHANGE;
            } else
                state.sessionState().put(KEY_INDEX, count);
        }
        return DecodeResult.HANDLED_NO_STATE_CHANGE;
    }

    @Override
    protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
        String payload = state.payloadString();
        // A target that is empty or only whitespace, as in the closing form "8;;", ends the link
        // instead of starting one.
        if (payload.trim().length() == 0)
            terminal.endLink();
        else
            terminal.startLink(payload);
        return DecodeResult.HANDLED;
    }
}
