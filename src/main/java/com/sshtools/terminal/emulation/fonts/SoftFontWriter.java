/*
 * Turns a soft font into a DEC downline-loadable character set string: a device control string
 * opened by dcs() with eight numeric parameters, the set name and each cell's sixel glyph, closed
 * by st() and optionally followed by a designation of the new set. Settings are gathered through
 * chained setters that return the writer, and build() derives any unset matrix size or height from
 * the font's own width and height.
 */
package com.sshtools.terminal.emulation.fonts;

import com.sshtools.terminal.emulation.DynamicByteBuffer;
import com.sshtools.terminal.emulation.util.Sequence;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class SoftFontWriter {

	public enum Compatibility {
		/**
		 * DEC VT200
		 */
		VT220,
		/**
		 * DEC VT300
		 */
		VT320
	}

	private int fontBuffer;
	private boolean eightBit;
	private int characterSetSize = 94;
	private int startingCharacter;
	private EraseControl eraseControl = EraseControl.ERASE_SAME;
	private MatrixSize matrixSize = null;
	private FontWidth fontWidth = FontWidth.DEFAULT;
	private CellSize cellSize = CellSize.DEFAULT;
	private MatrixHeight matrixHeight = null;
	private String name = "!!0";
	private final SoftFont font;
	private Compatibility compatibility = Compatibility.VT220;
	private boolean shiftIn;

	public SoftFontWriter(SoftFont font) {
		this.font = font;
	}

	/**
	 * The name must be non-empty, as charAt(-1) throws otherwise; its last char must lie in '0' to
	 * '~', and the first two, when present before it, in ' ' to '/'; characters between the second
	 * and the last are not checked.
	 */
	public SoftFontWriter name(String name) {
		var last = name.charAt(name.length() - 1);
		if (last < 48 || last > 126)
			throw new IllegalArgumentException("The last character must be in the range '0' to '~' (ASCII)");
		if (name.length() > 1) {
			var first = name.charAt(0);
			if (first < 32 || first > 47)
				throw new IllegalArgumentException("The first character must be in the range ' ' to '/' (ASCII)");
			if (name.length() > 2) {
				var second = name.charAt(1);
				if (second < 32 || second > 47)
					throw new IllegalArgumentException("The second character must be in the range ' ' to '/' (ASCII)");
			}
		}

		this.name = name;
		return this;
	}

	public SoftFontWriter shiftIn() {
		this.shiftIn = true;
		return this;
	}

	public SoftFontWriter compatibility(Compatibility compatibility) {
		this.compatibility = compatibility;
		return this;
	}

	public SoftFontWriter cell(MatrixHeight matrixHeight) {
		this.matrixHeight = matrixHeight;
		return this;
	}

	public SoftFontWriter cell(CellSize cellSize) {
		this.cellSize = cellSize;
		return this;
	}

	public SoftFontWriter width(FontWidth fontWidth) {
		this.fontWidth = fontWidth;
		return this;
	}

	public SoftFontWriter size(MatrixSize matrixSize) {
		this.matrixSize = matrixSize;
		return this;
	}

	public SoftFontWriter eraseControl(EraseControl eraseControl) {
		this.eraseControl = eraseControl;
		return this;
	}

	public SoftFontWriter fontBuffer(int fontBuffer) {
		this.fontBuffer = fontBuffer;
		return this;
	}

	public SoftFontWriter eightBit() {
		this.eightBit = true;
		return this;
	}

	public SoftFontWriter size(int characterSetSize) {
		if (characterSetSize != 94 && characterSetSize != 96)
			throw new IllegalArgumentException("Size may only be 94 or 96");
		this.characterSetSize = characterSetSize;
		return this;
	}

	public SoftFontWriter startingCharacter(int startingCharacter) {
		if (startingCharacter < 0 || startingCharacter >= 96)
			throw new IllegalArgumentException("Size may only be 94 or 96");
		this.startingCharacter = startingCharacter;
		return this;
	}

	public String build() {
		var buf = new StringBuffer();
		// Captures the bytes Sequence writes into buf, decoded as ISO-8859-1 so each byte becomes
		// one char of the same value.
		var seq = new Sequence() {
			@Override
			protected void write(DynamicByteBuffer buffer, boolean echo) throws IOException {
				buf.append(new String(buffer.toBytes(), getEncoding()));
			}

			@Override
			protected Charset getEncoding() {
				return Charset.forName("ISO-8859-1");
			}

		};
		if (eightBit)
			seq.eightBit();
		var ms = matrixSize;
		// With no explicit size, VT220 allows only 5, 6 or 7 columns or the default matrix; other
		// modes index MatrixSize by width.
		if (ms == null) {
			if (compatibility == Compatibility.VT220) {
				switch (font.width()) {
				case 5:
					ms = MatrixSize.FIVE_BY_TEN;
					break;
				case 6:
					ms = MatrixSize.SIX_BY_TEN;
					break;
				case 7:
					ms = MatrixSize.SEVEN_BY_TEN;
					break;
				default:
					// Default is accepted only when the width equals MatrixSize.DEFAULT.width()
					// for the chosen font width: 9 for WIDE, 15 otherwise.
					if ((fontWidth == FontWidth.WIDE && font.width() == 9)
							|| (fontWidth != FontWidth.WIDE && font.width() == 15))
						ms = MatrixSize.DEFAULT;
					else
						throw new IllegalStateException(
								"Compatibility is VT220, but an illegel font width was used");
				}
			} else if (font.width() > 4 && font.width() < 16) {
				// Ordinal equals column count, so an 8-column font gives EIGHT.
				ms = MatrixSize.values()[font.width()];
			}
		}
		var mh = matrixHeight;
		if (mh == null) {
			// Ordinals 1 to 4 (ILLEGAL and the three ten-row sizes) take the default height.
			if (ms.ordinal() > 0 & ms.ordinal() < 5) {
				mh = MatrixHeight.DEFAULT;
			} else {
				// A 12-row font maps to the default height, shorter fonts take the MatrixHeight
				// whose ordinal equals the row count, and taller ones throw.
				switch (font.height()) {
				case 12:
					mh = MatrixHeight.DEFAULT;
					break;
				default:
					if (font.height() < 13)
						mh = MatrixHeight.values()[font.height()];
					else
						throw new IllegalStateException("Illegal font height");
				}
			}
		}
		// Parameter order: font buffer, starting character, erase control, matrix size, font
		// width, cell size, matrix height, then 0 for a 94-character set or 1 for 96.
		seq.dcs().num(fontBuffer).sep().num(startingCharacter).sep().num(eraseControl.ordinal()).sep()
				.num(ms.ordinal()).sep().num(fontWidth.ordinal()).sep().num(cellSize.ordinal()).sep()
				.num(mh.ordinal()).sep().num(characterSetSize == 94 ? 0 : 1);
		seq.ch('{');
		seq.str(name);
		// Glyphs go out in the order cells() returns them, separated by sep().
		for (int i = 0; i < font.cells().size(); i++) {
			if (i > 0)
				seq.sep();
			var cell = font.cells().get(i);
			seq.str(cell.toGlyphDefinition());
		}
		seq.st();
		// ESC ( followed by the name's last character designates the set as G0; intermediates of a
		// longer name are not sent.
		if (shiftIn)
			seq.esc().ch('(').ch(name.charAt(name.length() - 1));
		seq.write();

		return buf.toString();
	}

	/**
	 * Loads a BDF font from the classpath, builds a VT320 string with designation, prints it and
	 * saves it to a file.
	 */
	public static void main(String[] args) throws Exception {
		var softfont = TextSoftFont.from(SoftFontWriter.class.getResource("Computing 60s.bdf"));
		var str = new SoftFontWriter(softfont).compatibility(Compatibility.VT320).shiftIn().build();
		System.out.println(str);
		try (var wrt = new PrintWriter(
				Files.newBufferedWriter(Paths.get("/home/user/workspace/test.sxl")))) {
			wrt.print(str);
			wrt.flush();
		}
	}

}
