package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class IND extends Abstract8BitDecoder {

	public IND() {
		super(new Decoder.Key(TState.ESC, 'D'), new Decoder.Key(TState.DATA, 0x84));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		if (terminal.getLocalYClamped() != terminal.getPage().getBottomMargin()
				&& terminal.getLocalYClamped() != terminal.getRows() - 1) {
			terminal.setLocalY(terminal.getLocalYClamped() + 1);
		} else {
			terminal.insertLine(terminal.getLocalYClamped(), 1, Viewport.InsertType.SCROLL_UP);
		}
		return DecodeResult.HANDLED;

	}

}
