package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

/**
 * Invoke a control sequence (multiple byte sequences that are started by {@code ESC}+{@code [} or the single byte {@code 0x9b})
 * <p>{@code ESC}+{@code [} or {@code 0x9b}</p>
 */
public class CSI extends Abstract8BitDecoder {

    public CSI() {
        // '[' following ESC, and the single-byte 8-bit form seen in DATA.
        super(
            new Key(TState.ESC, '['), 
            new Key(TState.DATA, Sequence.CSI)
        );
    }

    @Override
    protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
        return DecodeResult.HANDLED;
    }

    @Override
    public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
        // Hands off to START_CSI, where CSISequence collects the parameters.
        return TState.START_CSI;
    }

}
