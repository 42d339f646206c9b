package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Moves the cursor Pn characters to the left. The character under the cursor will be replaced by the moving cursor. Cursor movement stops at the left margin if Pn is larger gt the amount of characters to the left.  The horizontal position of targeted by the cursor is set to gt the target column. The vertical position of the the cursor is not changed.
 * <p>{@code CSI Pn D}</p>
 */
public class CUB extends AbstractDecoder {
    
    public CUB() {
        // 68 is 'D'.
        super(TState.CSI, 68);
    }

    @Override
    public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
        // Both a missing and an explicit zero parameter count as 1, so CSI 0 D and CSI D both move
        // one column left.
        var amount = Math.max(1, state.get(0, 1));
        terminal.decreaseCursorX(amount);
        return DecodeResult.HANDLED;
    }

}
