/*
 * Maps each soft-font matrix size, whose ordinal is the code sent to the terminal, to glyph
 * columns and rows.
 */
package com.sshtools.terminal.emulation.fonts;

@SuppressWarnings({ "unused" }) 
public enum MatrixSize {
	
	DEFAULT, ILLEGAL, FIVE_BY_TEN, SIX_BY_TEN, SEVEN_BY_TEN, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE, THIRTEEN,
	FOURTEEN, FIFTEEN;

	public int width(FontWidth font) {
		switch(this) {
		case ILLEGAL:
		case DEFAULT:
			if(font == FontWidth.WIDE)
				return 9;
			else
				return 15;
		case FIVE_BY_TEN:
			return 5;
		case SIX_BY_TEN:
			return 6;
		case SEVEN_BY_TEN:
			return 7;
		// Constants from FIVE on sit at the ordinal equal to their column count, e.g. EIGHT is 8.
		default:
			return ordinal();
		}
	}
	
	public int height(MatrixHeight height) {
		switch(this) {
		case ILLEGAL:
		case DEFAULT:
		case FIVE_BY_TEN:
		case SIX_BY_TEN:
		case SEVEN_BY_TEN:
			return 10;
		default:
			return height.height();
		}
	}
	
}
