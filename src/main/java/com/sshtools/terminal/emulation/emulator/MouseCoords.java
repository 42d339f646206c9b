package com.sshtools.terminal.emulation.emulator;

/**
 * How mouse and locator positions are encoded in reports to the host.
 */
public enum MouseCoords {
	/** Character cells, the X10 byte encoding for mouse reports (default). */
	NORMAL,
	/** Pixels, as DECELR may select for locator reports. */
	PIXELS,
	/** Character cells, UTF-8 encoded positions (mode 1005). */
	UTF8,
	/** Character cells, SGR encoding <code>CSI &lt; b;x;y M/m</code> (mode 1006). */
	SGR,
	/** Character cells, decimal encoding <code>CSI b;x;y M</code> (mode 1015). */
	URXVT
}
