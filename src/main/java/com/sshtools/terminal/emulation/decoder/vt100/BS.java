/*
 * Handles the backspace byte (8) while in the CSI state by moving the cursor one column left and
 * clearing the last-line-feed marker, then staying in CSI.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Backspace
 * <p>{@code CSI}</p>
 */
public class BS extends AbstractDecoder {
    

    public BS() {
        super(TState.CSI, 8);
    }


    @Override
    public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
        terminal.adjustCursorX(-1);
        // Clears the last-was-LF marker, just as the backspace case in CSISequence does.
        terminal.setLastWasLF(0);
        return DecodeResult.HANDLED;
    }

    @Override
    public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
        // Returning CSI keeps later bytes decoding as part of the same control sequence.
        return TState.CSI;
    }

}
