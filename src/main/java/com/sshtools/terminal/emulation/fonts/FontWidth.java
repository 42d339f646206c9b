package com.sshtools.terminal.emulation.fonts;

/**
 * DECDLD font width (Pw). The ordinal is the value sent: 0 is the device default, 1 a font for 80
 * columns and 2 one for 132 columns, so constants must not be reordered.
 */
public enum FontWidth {
	DEFAULT, NORMAL, WIDE
}
