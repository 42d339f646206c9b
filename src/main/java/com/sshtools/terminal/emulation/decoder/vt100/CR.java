/*
 * Handles a carriage return byte that arrives while in the CSI state by calling the emulator's
 * cr(), then returning to CSI so the enclosing sequence keeps decoding.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

/**
 * Carriage return
 * <p>{@code CSI}</p>
 */
public class CR extends AbstractDecoder {
    

    public CR() {
        // The carriage return byte, matched while in the CSI state.
        super(TState.CSI, Sequence.CR);
    }


    @Override
    public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
        // Unlike CSISequence, which sets cursor X to 0 for '\r' itself, this hands the whole
        // carriage return to the emulator.
        terminal.cr();
        return DecodeResult.HANDLED;
    }

    @Override
    public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
        // Staying in CSI lets the bytes after the CR still join the same sequence.
        return TState.CSI;
    }

}
