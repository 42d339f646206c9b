package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECModes;
import com.sshtools.terminal.emulation.emulator.MouseCoords;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECELR extends AbstractDecoder {

	public DECELR() {
		super(TState.CSI_SINGLE_QUOTE, 'z');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		switch (state.get(0, 0)) {
		case 0:
			// 0 -- locator always disabled (default).
			terminal.getModes().setMouseReport(DECModes.MouseReport.OFF);
			break;
		case 1:
			// 1 -- locator enabled, report repeatedly
			terminal.getModes().setMouseReport(DECModes.MouseReport.DEC_REPEATED);
			break;
		case 2:
			// 2 -- locator enabled for one report
			terminal.getModes().setMouseReport(DECModes.MouseReport.DEC_ONE_SHOT);
			break;
		}
		switch (state.get(1, 0)) {
		case 1:
			// 1 -- Report locator positions in pixels.
			terminal.getModes().setMouseCoords(MouseCoords.PIXELS);
			break;
		default:
			terminal.getModes().setMouseCoords(MouseCoords.NORMAL);
			// 0 or omitted -- Report locator positions using 2x1 character
			// cells (default)
		}
		return DecodeResult.HANDLED;
	}
}
