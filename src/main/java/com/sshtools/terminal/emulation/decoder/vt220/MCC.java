package com.sshtools.terminal.emulation.decoder.vt220;

import com.sshtools.terminal.emulation.TerminalPrinter;
import com.sshtools.terminal.emulation.buffer.BufferData;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.PrintMode;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * A decoder for the MC (Media Copy) control sequence (CSI Ps i).
 *
 * This decoder handles several variants of the Media Copy sequence, which are
 * used to send data to the printer:
 * <ul>
 * <li><b>Ps = 0 or missing</b>: Print all or part of the screen, according to
 * the printer region mode.</li>
 * <li><b>Ps = 4</b>: Turn off printer controller mode.</li>
 * <li><b>Ps = 5</b>: Turn on printer controller mode.</li>
 * </ul>
 */
public class MCC extends AbstractDecoder {
	public MCC() {
		super(TState.CSI, 'i');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var printer = terminal.getPrinter();
		// As in MC, even the mode switches need a printer, and the exception carries the raw
		// parameter text.
		if (printer == null)
			throw new UnsupportedOperationException(state.getAsString(0));
		var bufferStorage = terminal.getPage().data();
		switch (state.get(0)) {
		case 0:
			printScreen(terminal, printer, bufferStorage);
			break;
		case 4:
			terminal.setPrintMode(PrintMode.OFF);
			break;
		case 5:
			// Without '?', Ps 5 selects controller mode. MC's ?5 selects auto mode.
			terminal.setPrintMode(PrintMode.CONTROLLER);
			break;
		// Parameters other than 0, 4 and 5 throw.
		default:
			throw new UnsupportedOperationException(state.getAsString(0));
		}
		return DecodeResult.HANDLED;
	}

	/**
	 * Prints the screen content according to the printer region mode.
	 *
	 * @param terminal      The terminal emulator
	 * @param printer       The terminal printer
	 * @param bufferStorage The buffer data storage
	 */
	public static void printScreen(DECEmulator<?> terminal, TerminalPrinter printer, BufferData bufferStorage) {
		// MC variant 10 shares this method, so any change here affects both sequences.
		switch (terminal.getModes().getPrintScreenRegion()) {
		case FULL:
			// Display rows 0 to getRows()-1 are mapped to buffer rows, so lines outside the screen
			// are skipped.
			for (int i = 0; i < terminal.getRows(); i++) {
				printer.println(bufferStorage.get(terminal.displayRowToBufferRow(i)).asString());
			}
			break;
		default:
			// Any region other than FULL prints between the margins, both inclusive. For example,
			// margins 2 and 5 print four rows.
			for (int i = terminal.getPage().getTopMargin(); i <= terminal.getPage().getBottomMargin(); i++) {
				printer.println(bufferStorage.get(terminal.displayRowToBufferRow(i)).asString());
			}
			break;
		}
		// A form feed follows either print when the mode asks for one.
		if (terminal.getModes().isPrintFormFeed()) {
			printer.formFeed();
		}
	}

}
