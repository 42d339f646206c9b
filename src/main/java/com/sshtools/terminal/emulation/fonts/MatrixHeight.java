package com.sshtools.terminal.emulation.fonts;

/**
 * DECDLD character matrix height (Pcmh). The ordinal is the value sent and, from ONE to TWELVE, the
 * number of pixel rows, so constants must not be reordered. DEFAULT is 12 rows.
 */
public enum MatrixHeight {

	DEFAULT, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE;

	public int height() {
		return this == DEFAULT ? 12 : ordinal();
	}
}
