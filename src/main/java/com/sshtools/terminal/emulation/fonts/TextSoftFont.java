/*
 * Keeps glyph cells in a map keyed by codepoint, tracking the lowest and highest codepoint added,
 * and draws a glyph by scaling its data from the font's width and height into the target cell.
 * Fonts come from an explicit size or from a URL parsed by a loader chosen by file extension,
 * which fills the fields and calls addCell; a shared default font is loaded once from a bundled
 * resource.
 */
package com.sshtools.terminal.emulation.fonts;

import com.sshtools.terminal.emulation.VDUCharacterCanvas;
import com.sshtools.terminal.emulation.images.ImageSupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TextSoftFont implements SoftFont {

	static Logger LOG = LoggerFactory.getLogger(TextSoftFont.class);

	private static SoftFont defaultFont;

	/**
	 * Integer.MAX_VALUE marks that no cells are added yet; add() lowers it with Math.min.
	 */
	int startCodepoint;
	int firstStartCodepoint;
	private int endCodepoint;
	int width;
	int height;
	CellSize cellSize;

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * Prints every cell in the text format TextFileLoader reads, using the four-argument char
	 * form; bitmap rows are cut to the font width.
	 */
	public void dump() {
		System.out.println("# Soft font data.");
		for (SoftCell c : font.values()) {
			System.out.println();
			System.out.println("# ");
			System.out.println(String.format("char %04x,%d,%d,%s", c.codepoint, c.width, c.height, c.type));
			for (char d : c.data)
				switch (c.type) {
				case SF_FILLRECT:
					System.out.println(String.format("data %04x", (short) (d & (0xffff))));
					break;
				default:
					System.out.println(String.format("data %s #%02x",
							pad(16, '0', Integer.toBinaryString(d)).substring(0, width), (int) d));
					break;
				}
		}
	}

	/**
	 * Left-pads, e.g. pad(16, '0', "101") gives thirteen zeros then 101.
	 */
	static String pad(int to, char with, String txt) {
		while (txt.length() < to)
			txt = with + txt;
		return txt;
	}

	/**
	 * Loads the bundled resource on first call; the second check under the lock stops a second
	 * load by callers that raced past the first.
	 */
	public static SoftFont defaultFont() {
		if (defaultFont == null) {
			synchronized (SoftFont.class) {
				try {
					if (defaultFont == null) {
						defaultFont = from(SoftFont.class.getResource("soft-font.dat"));
					}
				} catch (IOException e) {
					throw new IllegalStateException("Failed to load default soft font.", e);
				}
			}
		}
		return defaultFont;
	}

	public static SoftFont from(URL resource) throws IOException {
		// Names ending in .bdf go to BdfLoader; anything else, including names without a dot, is
		// read as the text format.
		try (var in = resource.openStream()) {
			var name = resource.getFile();
			final String ext;
			var idx = name.lastIndexOf('.');
			if (idx > -1) {
				ext = name.substring(idx + 1);
			} else
				ext = name;
			if (ext.equals("bdf")) {
				return new TextSoftFont(in, resource, new BdfLoader());
			} else {
				return new TextSoftFont(in, resource, new TextFileLoader());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		var f = (TextSoftFont) defaultFont();
		f.dump();
	}

	private final Map<Integer, SoftCell> font = new HashMap<>();
	private URL base;

	public TextSoftFont(int startCodepoint, int width, int height, CellSize cellSize) {
		this.startCodepoint = startCodepoint;
		firstStartCodepoint = this.startCodepoint;
		this.width = width;
		this.height = height;
		this.cellSize = cellSize;
	}

	public TextSoftFont() {
		startCodepoint = Integer.MAX_VALUE;
		firstStartCodepoint = Integer.MAX_VALUE;
		endCodepoint = 0;
		this.cellSize = CellSize.FULL;
	}

	public CellSize cellSize() {
		return cellSize;
	}

	public TextSoftFont(InputStream in, URL base, Loader loader) throws IOException {
		startCodepoint = Integer.MAX_VALUE;
		endCodepoint = 0;
		this.base = base;
		loader.load(this, in);
	}

	public URL base() {
		return base;
	}

	/**
	 * Each call builds a new unmodifiable list from the map's values.
	 */
	public List<SoftCell> cells() {
		return font.values().stream().toList();
	}

	public void clear() {
		endCodepoint = 0;
		startCodepoint = firstStartCodepoint;
		font.clear();
	}

	public void add(SoftCell cell) {
		// A duplicate codepoint replaces the earlier cell; the range only widens.
		startCodepoint = Math.min(startCodepoint, cell.codepoint);
		endCodepoint = Math.max(endCodepoint, cell.codepoint);
		font.put(cell.codepoint, cell);
	}

	public int getStartCodepoint() {
		return startCodepoint == Integer.MAX_VALUE ? 0 : startCodepoint;
	}

	public int getEndCodepoint() {
		return endCodepoint;
	}

	public void removeCellsOfWidth(int cellWidth) {
		var it = font.values().iterator();
		while (it.hasNext()) {
			SoftCell cell = it.next();
			if (cell.width() == cellWidth)
				it.remove();
		}
	}

	public boolean inSoftFont(int codepoint) {
		return font.containsKey(codepoint);
	}

	public SoftCell get(int codepoint) {
		return font.get(codepoint);
	}

	public <I> void drawChar(VDUCharacterCanvas<I> g, int c, int x, int y, int cw, int ch,
			ImageSupport<I> imageSupport) {
		var entry = font.get(c);
		if (entry == null)
			return;
		// Scale factors from font units to pixels, e.g. cw 20 over width 8 gives 2.5.
		var dw = (cw * 1.0 / width);
		var dh = (ch * 1.0 / height);
		switch (entry.type) {
		case SF_FILLRECT:
			for (char d : entry.data) {
				// Each char packs x, y, width and height in font units as four nibbles.
				int w = (d & 0xf000) >> 12;
				int h = (d & 0xf00) >> 8;
				int xw = (d & 0xf0) >> 4;
				int xh = d & 0xf;
				// Edges are floored separately and subtracted so neighbouring rectangles meet
				// without gaps.
				g.fillRect(x + (int) (w * dw), y + (int) (h * dh), (int) ((w + xw) * dw) - (int) (w * dw),
						(int) ((h + xh) * dh) - (int) (h * dh));
			}
			break;
		case SF_IMAGE_RESOURCE:
			var imgId = (long)c;
			// The image is keyed by codepoint, loaded once from the path stored in data resolved
			// against base, and stretched over chars() cells.
			if (!imageSupport.hasImage(imgId)) {
				try {
					imageSupport.addImage(imgId, new URL(base, new String(entry.data)));
				} catch (IOException e) {
					throw new IllegalStateException("Failed to load image resource.", e);
				}
			}
			g.drawImage(imageSupport.getImage(imgId), x, y, cw * entry.chars(), ch);
			break;
		case SF_BITMAP:
			for (int h = 0; h < height; h++)
				for (int w = 0; w < width; w++) {
					char b = entry.data[h];
					// Bit 15 is column 0; with dw 2.5, column 1 spans x+2 to x+5 and column 2
					// spans x+5 to x+7.
					if (0 != (b & (1 << 15 - w)))
						g.fillRect(x + (int) (w * dw), y + (int) (h * dh), (int) ((w + 1) * dw) - (int) (w * dw),
								(int) ((h + 1) * dh) - (int) (h * dh));
				}
			break;
		default:
			break;
		}

	}

	/**
	 * Copies the values buffered since the last call, position() of them, into the cell, resets
	 * the buffer for the next cell and adds the cell; a null cell is ignored.
	 */
	void addCell(CharBuffer buf, SoftCell cell) {
		if (cell != null) {
			if (LOG.isTraceEnabled())
				LOG.trace("Added 0x{}", String.format("%x", cell.codepoint));
			cell.data = new char[buf.position()];
			buf.flip();
			buf.get(cell.data, 0, cell.data.length);
			buf.clear();
			add(cell);
		}
	}
}
