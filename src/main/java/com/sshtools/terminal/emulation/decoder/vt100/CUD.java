package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Moves the cursor Pn characters down. Character under cursor will be replaced by cursor. Cursor movement stops at bottom margin if n is larger than the amount char is below. The column position of the cursor stays the same. 
 * <p>{@code CSI Pn B}</p>
 */
public class CUD extends AbstractDecoder {
    
    public CUD() {
        // 66 is 'B'.
        super(TState.CSI, 66);
    }

    @Override
    public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
        // Both a missing and a zero parameter mean one row; CSI 5 B moves five rows down.
        var amount = Math.max(1, state.get(0, 1));
        terminal.increaseCursorY(amount);
        return DecodeResult.HANDLED;
    }

}
