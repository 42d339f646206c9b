/*
 * Sets a tab stop at the cursor column. It is reached either by ESC H or by the single 8-bit HTS
 * byte in the data state.
 */
package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;

public class HTS extends Abstract8BitDecoder {

	public HTS() {
		super(new Decoder.Key(TState.ESC, 'H'), new Decoder.Key(TState.DATA, Sequence.HTS));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// The tab stop array is indexed by column, and 1 marks a stop, so the cursor column must
		// lie within the array's length.
		terminal.getTabStops()[terminal.getPage().cursorX()] = 1;
		return DecodeResult.HANDLED;
	}

}
