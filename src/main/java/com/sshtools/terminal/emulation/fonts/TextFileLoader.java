/*
 * Reads a line-based glyph description into a TextSoftFont: 'size' sets the font's default cell
 * size, 'char' opens a cell, and each 'data' line appends one value to a shared buffer. The
 * pending cell is finished, its buffered values copied into it, when a new 'char' starts, a blank
 * line appears, or input ends.
 */
package com.sshtools.terminal.emulation.fonts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TextFileLoader implements Loader {

	static Logger LOG = LoggerFactory.getLogger(TextFileLoader.class);

	@Override
	public void load(TextSoftFont font, InputStream in) throws IOException {
		var r = new BufferedReader(new InputStreamReader(in));
		var line = "";
		var lineNo = 0;
		// The buffer holds at most 256 values per cell; more raise BufferOverflowException.
		var buf = CharBuffer.allocate(256);
		SoftCell cell = null;
		while ((line = r.readLine()) != null) {
			lineNo++;
			// Whole-line comments are skipped; text after the last '#' on any other line is
			// dropped.
			line = line.trim();
			if (line.startsWith("#"))
				continue;
			var idx = line.lastIndexOf('#');
			if (idx != -1)
				line = line.substring(0, idx).trim();
			// A blank line closes the current cell, so a later data line needs a new char line
			// first.
			if (line.equals("")) {
				font.addCell(buf, cell);
				cell = null;
				continue;
			}
			idx = line.indexOf(' ');
			var cmd = idx == -1 ? line : line.substring(0, idx);
			var remain = idx == -1 ? "" : line.substring(idx + 1).trim();
			if (cmd.equals("size")) {
				var args = remain.split(",");

				if (args.length == 2) {
					font.width = Integer.parseInt(args[0]);
					font.height = Integer.parseInt(args[1]);
				} else if (args.length == 3) {
					font.width = Integer.parseInt(args[0]);
					font.height = Integer.parseInt(args[1]);
					font.cellSize = CellSize.valueOf(args[2]);
				} else
					throw new IOException(
							String.format("Invalid syntax. 2 arguments required on line %d. ", lineNo));
			} else if (cmd.equals("char")) {
				var args = remain.split(",");
				// Two or three arguments: hex codepoint, Op name, optional char width; the cell
				// takes the font's width and height as set at that point, so a size line should
				// come first.
				if (args.length >= 2 && args.length < 4) {
					font.addCell(buf, cell);
					cell = new SoftCell(Integer.parseInt(args[0], 16), font.width, font.height);
					cell.type = Op.valueOf(args[1]);
					if (args.length == 3) {
						cell.charWidth = Integer.parseInt(args[2]);
					}
				} else if (args.length >= 4) {
					font.addCell(buf, cell);
					cell = new SoftCell(Integer.parseInt(args[0], 16), Integer.parseInt(args[1]),
							Integer.parseInt(args[2]));
					cell.type = Op.valueOf(args[3]);
					if (args.length == 5) {
						cell.charWidth = Integer.parseInt(args[4]);
					}
				} else {
					throw new IOException(
							String.format("Invalid syntax. 4 arguments required on line %d. ", lineNo));
				}
			} else if (cmd.equals("data")) {
				if (cell == null)
					throw new IOException(String.format(
							"Invalid syntax. Data not preceeded by a cell on line %d. ", lineNo));
				switch (cell.type) {
				case SF_IMAGE_RESOURCE:
					// Image data is the resource path, one char per character.
					buf.put(remain.toCharArray());
					break;
				case SF_BITMAP:
					// Binary digits are right-padded to 16, so '101' becomes 0xA000 with its first
					// digit in the leftmost column.
					var padded = new StringBuilder(remain);
					while (padded.length() < 16)
						padded.append('0');
					buf.put((char) Integer.parseInt(padded.toString(), 2));
					break;
				case SF_FILLRECT:
					if (remain.contains(",")) {
						var parts = remain.split(",");
						// Four decimal nibbles pack as x, y, width, height, e.g. '1,2,3,4' gives
						// 0x1234; text without a comma is read as hex.
						if (parts.length == 4) {
							int value = (Integer.parseInt(parts[0]) << 12) | (Integer.parseInt(parts[1]) << 8)
									| (Integer.parseInt(parts[2]) << 4) | Integer.parseInt(parts[3]);
							buf.put((char) value);
						} else
							throw new IOException(String.format(
									"Invalid syntax. Data must be 4 comma separated 4 bit values or a hex string on line %d. ",
									lineNo));
					} else {
						buf.put((char) Integer.parseInt(remain, 16));
					}
					break;
				default:
					var padded2 = new StringBuilder(remain);
					while (padded2.length() < 4)
						padded2.append('0');
					buf.put((char) Integer.parseInt(padded2.toString(), 16));
					break;
				}
			} else
				throw new IOException(String.format("Unknown command %s on line %d.", cmd, lineNo));

		}
		font.addCell(buf, cell);
		// Records the lowest loaded codepoint so clear() can restore it.
		font.firstStartCodepoint = font.startCodepoint;
		LOG.info("Loading {} glyphs into soft font", font.cells().size());
	}

}
