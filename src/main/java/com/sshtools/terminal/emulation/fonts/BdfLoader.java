package com.sshtools.terminal.emulation.fonts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads bitmap fonts in the Glyph Bitmap Distribution Format (BDF 2.1). The font's size is its
 * FONTBOUNDINGBOX, and each glyph's BBX places its BITMAP rows inside that box. Rows are stored as
 * in the text format, bit 15 being the leftmost pixel, so at most 16 columns are kept. Glyphs with
 * no encoding (ENCODING -1) are skipped.
 */
public final class BdfLoader implements Loader {

	static Logger LOG = LoggerFactory.getLogger(BdfLoader.class);

	@Override
	public void load(TextSoftFont font, InputStream in) throws IOException {
		var r = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		String line;
		var lineNo = 0;
		var started = false;
		// Font bounding box: width, height and the offset of its lower left corner from the origin.
		int fbbX = 0, fbbY = 0, fbbXOff = 0, fbbYOff = 0;
		// The glyph being read, its bounding box, and the next bitmap row (-1 before BITMAP).
		SoftCell cell = null;
		var encoding = -1;
		int bbxW = 0, bbxH = 0, bbxXOff = 0, bbxYOff = 0;
		var row = -1;
		while ((line = r.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty())
				continue;
			if (row > -1) {
				if (line.equals("ENDCHAR")) {
					if (cell != null)
						font.add(cell);
					cell = null;
					row = -1;
				} else {
					if (cell != null)
						putRow(cell, line, row, fbbY + fbbYOff - bbxH - bbxYOff, bbxXOff - fbbXOff, lineNo);
					row++;
				}
				continue;
			}
			var args = line.split("\\s+");
			switch (args[0]) {
			case "STARTFONT":
				started = true;
				break;
			case "FONTBOUNDINGBOX":
				checkArgs(args, 5, lineNo);
				fbbX = Integer.parseInt(args[1]);
				fbbY = Integer.parseInt(args[2]);
				fbbXOff = Integer.parseInt(args[3]);
				fbbYOff = Integer.parseInt(args[4]);
				font.width = fbbX;
				font.height = fbbY;
				break;
			case "STARTCHAR":
				encoding = -1;
				// The glyph's box is the font's unless BBX says otherwise.
				bbxW = fbbX;
				bbxH = fbbY;
				bbxXOff = fbbXOff;
				bbxYOff = fbbYOff;
				break;
			case "ENCODING":
				checkArgs(args, 2, lineNo);
				encoding = Integer.parseInt(args[1]);
				break;
			case "BBX":
				checkArgs(args, 5, lineNo);
				bbxW = Integer.parseInt(args[1]);
				bbxH = Integer.parseInt(args[2]);
				bbxXOff = Integer.parseInt(args[3]);
				bbxYOff = Integer.parseInt(args[4]);
				break;
			case "BITMAP":
				if (!started)
					throw new IOException(String.format("Not a BDF font, BITMAP before STARTFONT on line %d.", lineNo));
				cell = encoding < 0 ? null : new SoftCell(encoding, font.width, font.height);
				row = 0;
				break;
			case "ENDFONT":
				break;
			default:
				// FONT, SIZE, properties, SWIDTH, DWIDTH and the like do not change the bitmaps.
				break;
			}
		}
		if (row > -1)
			throw new IOException("Unexpected end of BDF font, ENDCHAR missing.");
		font.firstStartCodepoint = font.startCodepoint;
		LOG.info("Loading {} glyphs into soft font", font.cells().size());
	}

	/**
	 * Places one hex bitmap row of the glyph into the cell. top is the cell row of the glyph's first
	 * row and left the cell column of its first column.
	 */
	private static void putRow(SoftCell cell, String hex, int row, int top, int left, int lineNo)
			throws IOException {
		var y = top + row;
		if (y < 0 || y >= cell.data.length)
			return;
		long bits;
		try {
			bits = Long.parseLong(hex, 16);
		} catch (NumberFormatException nfe) {
			throw new IOException(String.format("Invalid bitmap row '%s' on line %d.", hex, lineNo), nfe);
		}
		// Each pair of hex digits is a byte whose high bit is the leftmost pixel. Move that pixel to
		// bit 15, then right by the glyph's column in the cell.
		var shift = 16 - hex.length() * 4 - left;
		bits = shift >= 0 ? bits << shift : bits >>> -shift;
		cell.data[y] = (char) (bits & 0xffff);
	}

	private static void checkArgs(String[] args, int count, int lineNo) throws IOException {
		if (args.length < count)
			throw new IOException(String.format("Invalid syntax. %d arguments required for %s on line %d.",
					count - 1, args[0], lineNo));
	}
}
