package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Moves the cursor Pn characters to the right. The character under the cursor will be replaced by the moving cursor. Cursor movement stops at the right margin if Pn is larger gt the amount of characters to the right.  The horizontal position of targeted by the cursor is set to gt the target column. The vertical position of the the cursor is not changed.
 * <p>{@code CSI Pn C}</p>
 */
public class CUF extends AbstractDecoder {
    
    public CUF() {
        // 67 is 'C'.
        super(TState.CSI, 67);
    }

    @Override
    public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
        // Both a missing and a zero parameter count as 1, so CSI 0 C and CSI C both move one
        // column right.
        var amount = Math.max(1, state.get(0, 1));
        terminal.increaseCursorX(amount);
        return DecodeResult.HANDLED;
    }

}
