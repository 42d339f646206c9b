/*
 * Holds one glyph: its codepoint, size, data kind and raw data chars, and renders bitmap data as a
 * sixel string for download. Each data char is one 16-bit bitmap row, one packed rectangle, or one
 * character of an image path, depending on type.
 */
package com.sshtools.terminal.emulation.fonts;

public class SoftCell {

	final int codepoint;
	Op type = Op.SF_BITMAP;
	char[] data = new char[0];
	final int height;
	final int width;
	int charWidth = 1;
	private CellSize cellSize = CellSize.FULL;

	public SoftCell(int codepoint, int width, int height) {
		this(codepoint, width, height, 1);
	}

	public SoftCell(int codepoint, int width, int height, int charWidth) {
		this.codepoint = codepoint;
		this.height = height;
		this.width = width;
		this.charWidth = charWidth;
		// Starts with one slot per row; the font's addCell replaces the array with the exact count
		// of data values read.
		data = new char[height];
	}

	public CellSize cellSize() {
		return cellSize;
	}

	public int chars() {
		return charWidth;
	}

	public int codepoint() {
		return codepoint;
	}

	public char[] data() {
		return data;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public String toGlyphDefinition() {
		if (type != Op.SF_BITMAP)
			throw new IllegalStateException("Only SF_BITMAP currently supported for glphy definitions.");
		var b = new StringBuffer();
		/* Each band of six rows becomes one sixel character per column, bands separated by '/' */
		for (int top = 0; top < height; top += 6) {
			if (top > 0)
				b.append('/');
			for (int col = 0; col < width; col++) {
				int sixel = 0;
				for (int i = top; i < Math.min(height, top + 6); i++) {
					var off = (i - top);
					// As the loaders store rows, the leftmost column is bit 15; e.g. col 0 tests
					// 0x8000.
					var val = 1 << (15 - col);
					if ((data[i] & val) != 0)
						sixel |= (1 << off);
				}
				// Sixels are offset by 63; e.g. rows 0 and 2 set in a column give 5, emitted as
				// 'D'.
				b.append((char) (sixel + 63));
			}
		}
		return b.toString();
	}

}
