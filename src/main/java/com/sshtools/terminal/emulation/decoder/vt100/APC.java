package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

/**
 * Application Program Command. The first character of the string selects the decoder.
 * <p>{@code ESC} + {@code _} or {@code 0x9f}</p>
 */
public class APC extends Abstract8BitDecoder {

	public APC() {
		super(new Key(TState.ESC, '_'), new Key(TState.DATA, Sequence.APC));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		// Continues in APC, where an AbstractAPCDecoder picks up the first character.
		return TState.APC;
	}
}
