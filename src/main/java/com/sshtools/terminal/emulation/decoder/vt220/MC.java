package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.PrintMode;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the MC (Media Copy) control sequence (CSI ? Ps i).
 * 
 * This decoder handles several variants of the Media Copy sequence, which are
 * used to control printer operations and transfer data to it:
 * 
 * <ul><li><b>?Ps = 1</b>: Print the line containing the cursor.</li><li><b>?Ps = 4</b>: Turn off
 * auto print mode.</li><li><b>?Ps = 5</b>: Turn on auto print mode.</li><li><b>?Ps =
 * 10</b>: Print screen, according to the printer region mode.</li><li><b>?Ps = 11</b>: Print all
 * buffer data.</li></ul>
 */
public class MC extends AbstractDecoder {
	/**
	 * Constructs a new MC decoder.
	 */
	public MC() {
		super(TState.CSI, '?', 'i');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var printer = terminal.getPrinter();
		// With no printer every variant throws, even the mode switches 4 and 5. The exception
		// carries the raw parameter text.
		if (printer == null)
			throw new UnsupportedOperationException(state.getAsString(0));
		var page = terminal.getPage();
		var bufferStorage = page.data();
		switch (state.get(0)) {
		case 1:
			// The cursor row indexes buffer storage directly. Print screen instead maps display
			// rows through displayRowToBufferRow.
			printer.println(bufferStorage.get( page.cursorY()).asString());
			break;
		case 4:
			terminal.setPrintMode(PrintMode.OFF);
			break;
		case 5:
			terminal.setPrintMode(PrintMode.AUTO);
			break;
		case 10:
			MCC.printScreen(terminal, printer, bufferStorage);
			break;
		case 11:
			// Variant 11 prints every stored line, not only the visible rows.
			for (var b : bufferStorage.get()) {
				printer.println(b.asString());
			}
			break;
		// Any parameter not listed, including 0, throws rather than being ignored.
		default:
			throw new UnsupportedOperationException(state.getAsString(0));
		}
		return DecodeResult.HANDLED;
	}
}
