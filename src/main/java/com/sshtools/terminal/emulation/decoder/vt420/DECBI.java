package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECPage;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECBI extends AbstractDecoder {

	public DECBI() {
		super(TState.ESC, '6');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		// DECBI Back index
		DECPage imgPage = terminal.getPage();
		int colX = imgPage.cursorX();
		if (colX <= imgPage.getRightMargin()) {

			if (colX > imgPage.getLeftMargin()) {
				terminal.adjustCursorX(-1);
			} else {
				terminal.deleteChar(imgPage.getRightMargin() - 1, terminal.getLocalYClamped(), SGRState.none());
				terminal.insertChar(colX, terminal.getLocalYClamped(), ' ', SGRState.none());
			}
		}
		return DecodeResult.HANDLED;
	}
}
