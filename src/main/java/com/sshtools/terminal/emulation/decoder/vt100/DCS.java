package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

/**
 * Device Control String. Payload of sequence decoded as required.
 * <p>{@code ESC} + {@code P} or {@code 0x90}</p>
 */
public class DCS extends Abstract8BitDecoder {

	public DCS() {
		// 'P' following ESC, and the 8-bit single-byte DCS.
		super(new Key(TState.ESC, 'P'), new Key(TState.DATA, Sequence.DCS));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> emulator, DecoderState state, Key key) {
		return DecodeResult.HANDLED;
	}

	@Override
	public TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		// Continues in START_DCS, which DCSStart decodes.
		return TState.START_DCS;
	}

}
