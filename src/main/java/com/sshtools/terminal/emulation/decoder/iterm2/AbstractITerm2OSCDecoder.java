/*
 * Base for OSC decoders whose text has the form name=value. Characters before the first '=' build
 * up in the decoder state's string key. On '=' the name is stored in session state, the
 * onStartAction hook runs and the state moves to OSC_PARAMS. When the sequence ends, terminated
 * reads the stored name back and hands it to the subclass's doAction.
 */
package com.sshtools.terminal.emulation.decoder.iterm2;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

@Deprecated
public abstract class AbstractITerm2OSCDecoder extends AbstractOSCDecoder {

    /**
     * Session-state key under which append stores the action name, so that terminated can read it
     * back later.
     */
    final static String KEY_ACTION = "_action";

    public AbstractITerm2OSCDecoder(int cmd) {
        super(cmd);
    }

    @Override
    protected final DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
        return doAction((String) state.sessionState().get(KEY_ACTION), data, terminal, state, key);
    }

    @Override
    protected DecodeResult append(byte data, DECEmulator<?> terminal, DecoderState state, char ch) {
        // The name is whatever the string key holds at this point. For example, "File=" yields the
        // action "File".
        if (ch == '=') {
            String cmd = state.stringKey();
            state.sessionState().put(KEY_ACTION, cmd);
            onStartAction(cmd, terminal, state);
            state.state(TState.OSC_PARAMS);
            return DecodeResult.HANDLED_STATE_CHANGE;
        } else {
            state.appendStringKey(ch);
            return DecodeResult.HANDLED_NO_STATE_CHANGE;
        }
    }

    /**
     * Called once the action name is complete and before the switch to OSC_PARAMS. The default
     * does nothing.
     */
    protected void onStartAction(String action, DECEmulator<?> terminal, DecoderState state) {
    }

    protected abstract DecodeResult doAction(String action, byte data, DECEmulator<?> terminal, DecoderState state,
            Decoder.Key key);

}
