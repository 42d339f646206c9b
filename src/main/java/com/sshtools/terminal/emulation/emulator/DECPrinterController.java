package com.sshtools.terminal.emulation.emulator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Printer controller mode (MC, {@code CSI 5 i}). Every byte the host sends goes to the
 * terminal's printer and none to the screen, until the host sends {@code CSI 4 i} (7-bit
 * {@code ESC [ 4 i} or 8-bit {@code 0x9B 4 i}), which turns the mode off and is not printed.
 * Bytes that start to look like that sequence are held back, and printed after all if the
 * sequence turns out to be something else.
 */
public class DECPrinterController {
	final static Logger LOG = LoggerFactory.getLogger(DECPrinterController.class);

	private final static byte[] OFF_7BIT = { 0x1b, '[', '4', 'i' };
	private final static byte[] OFF_8BIT = { (byte) 0x9b, '4', 'i' };

	private final DECEmulator<?> terminal;
	private final byte[] held = new byte[OFF_7BIT.length];
	private int heldCount;

	public DECPrinterController(DECEmulator<?> terminal) {
		this.terminal = terminal;
	}

	/**
	 * Passes one byte from the host to the printer, or ends controller mode when the byte
	 * completes {@code CSI 4 i}.
	 *
	 * @param b byte
	 */
	public void feed(byte b) {
		held[heldCount++] = b;
		if (matches(OFF_7BIT) || matches(OFF_8BIT)) {
			if (heldCount == OFF_7BIT.length || (held[0] == OFF_8BIT[0] && heldCount == OFF_8BIT.length)) {
				if (LOG.isDebugEnabled())
					LOG.debug("End of printer controller mode.");
				heldCount = 0;
				terminal.setPrintMode(PrintMode.OFF);
			}
			return;
		}
		/* Not the terminator after all, so everything held goes to the printer */
		var printer = terminal.getPrinter();
		var count = heldCount;
		heldCount = 0;
		for (int i = 0; i < count; i++) {
			if (i == count - 1 && (held[i] == OFF_7BIT[0] || held[i] == OFF_8BIT[0])) {
				/* The last byte may start a new terminator */
				held[heldCount++] = held[i];
			} else if (printer != null)
				printer.print(held[i]);
		}
	}

	private boolean matches(byte[] seq) {
		if (heldCount > seq.length)
			return false;
		for (int i = 0; i < heldCount; i++) {
			if (held[i] != seq[i])
				return false;
		}
		return true;
	}
}
