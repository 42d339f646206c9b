package com.sshtools.terminal.emulation.emulator;

/**
 * An xterm-like terminal: the VT420 level of xterm, with sixel graphics, plus the xterm, kitty
 * and iTerm2 extensions. It answers tertiary device attributes (DA3).
 */
public class XTERM extends DECTerminalType {

	public XTERM() {
		super("xterm-256color", 64, "1;2;4;6;9;15;16;17;18;21;22;28", 1);
	}

	/**
	 * The unit ID sent in the tertiary device attributes reply ({@code DCS ! | id ST}), eight
	 * hex digits.
	 *
	 * @return unit ID
	 */
	public String getDA3Response() {
		return "00000000";
	}
}
