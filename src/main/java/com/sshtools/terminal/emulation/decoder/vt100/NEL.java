package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class NEL extends Abstract8BitDecoder {

	public NEL() {
		super(new Decoder.Key(TState.ESC, 'E'), new Decoder.Key(TState.DATA, 0x85));
	}

	@Override
	protected DecodeResult onFeed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		if (terminal.getLocalYClamped() != terminal.getPage().getBottomMargin()
				&& terminal.getLocalYClamped() != terminal.getRows() - 1) {
			terminal.setLocalY(terminal.getLocalYClamped() + 1);
		} else {
			terminal.insertLine(terminal.getLocalYClamped(), 1, Viewport.InsertType.SCROLL_UP);
		}
		terminal.cr();
		return DecodeResult.HANDLED;

	}

}
