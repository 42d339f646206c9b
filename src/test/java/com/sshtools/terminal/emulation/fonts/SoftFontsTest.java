/*
 * Checks the loading of soft fonts from the built-in default, from BDF text and from a plain text
 * format, and their encoding by SoftFontWriter into DCS sequences. Glyph rows are 16-bit chars
 * with the leftmost pixel in bit 15, so a row's value shows which columns are set.
 */
package com.sshtools.terminal.emulation.fonts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SoftFontsTest {

	private static TextSoftFont load(String text, Loader loader) throws IOException {
		// The text is parsed as ASCII by whichever loader is passed, so one helper serves both
		// formats.
		return new TextSoftFont(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), null, loader);
	}

	private static SoftFont bdf() throws IOException {
		// The BDF file is read as a resource that sits next to SoftFontWriter.
		return TextSoftFont.from(SoftFontWriter.class.getResource("Computing 60s.bdf"));
	}

	@Test
	void defaultFontLoadsDatCells() {
		var font = TextSoftFont.defaultFont();
		assertEquals(8, font.width());
		assertEquals(12, font.height());
		assertEquals(0x0100, font.get(0xe0b2).data()[0]);
		assertArrayEquals(new char[] { 0x0581 }, font.get(0x2500).data());
	}

	@Test
	void bdfGlyphIsPlacedInFontBoundingBox() throws IOException {
		var font = bdf();
		assertEquals(8, font.width());
		assertEquals(10, font.height());
		// "0" is FC/CC.. at BBX x offset 1: the row shifts one pixel right of bit 15.
		var zero = font.get('0').data();
		assertEquals(0x7e00, zero[0]);
		assertEquals(0x6600, zero[1]);
		assertEquals(0, zero[9]);
	}

	@Test
	void bdfDescenderAndUnencodedGlyph() throws IOException {
		var font = load("STARTFONT 2.1\nFONTBOUNDINGBOX 4 4 0 -1\nCHARS 2\n"
				+ "STARTCHAR x\nENCODING -1\nBBX 4 4 0 -1\nBITMAP\nF0\nF0\nF0\nF0\nENDCHAR\n"
				+ "STARTCHAR dot\nENCODING 46\nBBX 1 1 0 -1\nBITMAP\n80\nENDCHAR\nENDFONT\n", new BdfLoader());
		// The glyph with ENCODING -1 has no code point and is left out, so only '.' becomes a
		// cell.
		assertEquals(1, font.cells().size());
		// In a 4x4 box with a descent of 1, the one-pixel dot at y offset -1 lands on the bottom
		// row as the leftmost pixel, 0x8000.
		assertArrayEquals(new char[] { 0, 0, 0, 0x8000 }, font.get('.').data());
	}

	@Test
	void writerBuildsDecdldForBdf() throws IOException {
		var seq = new SoftFontWriter(bdf()).compatibility(SoftFontWriter.Compatibility.VT320).build();
		assertTrue(seq.startsWith("\033P0;0;0;8;0;0;10;0{!!0?~~@@~~?/?BBAABB?;"), seq);
		// The sequence must end with the string terminator ESC backslash.
		assertTrue(seq.endsWith("\033\\"), seq);
	}

	@Test
	void writerKeepsLeftmostPixelOfNarrowTextFont() throws IOException {
		// A six-wide text font with its pixel at the left edge in five rows and at the right edge
		// in the last row; the writer must keep column 0.
		var font = load("size 6,6\nchar 41,SF_BITMAP\ndata 100000\ndata 100000\ndata 100000\n"
				+ "data 100000\ndata 100000\ndata 000001\n", new TextFileLoader());
		var seq = new SoftFontWriter(font).build();
		assertTrue(seq.contains("{!!0^????_\033\\"), seq);
	}

	@Test
	void mainDumpsDefaultFont() throws IOException {
		var out = System.out;
		var buf = new ByteArrayOutputStream();
		// main prints to System.out, so that stream is swapped for a buffer and restored in
		// finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			TextSoftFont.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		var text = buf.toString();
		// The dump includes a header line for glyph e0b2 at the 8 by 12 size that the default font
		// reports.
		assertTrue(text.contains("char e0b2,8,12,SF_BITMAP"), text);
		assertTrue(text.contains("data 00000001 #100"), text);
	}
}
