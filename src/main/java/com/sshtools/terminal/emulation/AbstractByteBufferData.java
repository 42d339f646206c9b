/*
 * Stores each buffer row as a fixed-size block in a ByteBuffer supplied by the subclass through
 * getBuffer(): encoded characters first, then int attributes, then one line-attribute byte. Every
 * ranged read and write checks its rows against getSize() and moves the shared buffer position to
 * an absolute offset derived from bytesPerRow() before copying data. The whole-buffer getters are
 * unsupported. Per-row update flags live apart in a bit-packed byte array resized on demand.
 * copy() reads the visible window through the ranged getters into a read-only in-memory snapshot.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.util.Cell;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;

public abstract class AbstractByteBufferData extends AbstractBufferData {

	/**
	 * Every row offset is derived from this value, so changing it reinterprets where rows already
	 * written to the buffer are found.
	 */
	private int maxWidth = 1024;
	private String charset;
	/**
	 * One bit per row, null until checkUpdates first allocates it.
	 */
	private byte[] updates;

	protected AbstractByteBufferData(String charset) {
		this.charset = charset;
	}

	@Override
	public char[][] getCharacters() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Each row takes 4*maxWidth bytes of characters, 4*maxWidth bytes of attributes and one
	 * line-attribute byte; with the default of 1024 that is 8193 bytes, so row 2 starts at offset
	 * 16386.
	 */
	protected int bytesPerRow() {
		return (8 * maxWidth) + 1;
	}

	@Override
	public void setCharacters(int row, char[] characters) {
		checkRow(row);
		var buf = getBuffer();
		buf.position(bytesPerRow() * row);
		// Encoded bytes are written from the start of the row block; the charset is looked up by
		// name on every call.
		buf.put(Charset.forName(charset).encode(CharBuffer.wrap(characters)));
	}

	@Override
	public char[][] getCharacters(int row, int len) {
		checkRows(row, len);
		var c = new char[len][];
		var buf = getBuffer();
		for (int i = 0; i < len; i++) {
			int pos = bytesPerRow() * (row + i);
			System.out.println("Position " + pos + " in " + buf.capacity());
			buf.position(pos);
			int limit = buf.limit();
			try {
				// Limiting to the character region keeps decoding out of the attribute bytes, and
				// the finally restores the old limit so later absolute positioning still reaches
				// the whole buffer.
				buf.limit(buf.position() + (4 * maxWidth));
				var cbuf = Charset.forName(charset).decode(buf);
				c[i] = new char[getWidth()];
				// Only the first getWidth() decoded characters are kept; if fewer were decoded,
				// CharBuffer.get throws BufferUnderflowException.
				cbuf.get(c[i]);
			} finally {
				buf.limit(limit);
			}
		}
		return c;
	}

	@Override
	public void clear(int row, int len) {
		checkRows(row, len);
		// The zero block is one whole row long, so each put also clears that row's attributes and
		// line-attribute byte.
		var empty = new byte[(getMaxWidth() * 8) + 1];
		var buf = getBuffer();
		for (int i = 0; i < len; i++) {
			buf.position(bytesPerRow() * (row + i));
			buf.put(empty);
		}
	}

	@Override
	public int[][] getAttributes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int[][] getAttributes(int row, int len) {
		checkRows(row, len);
		var c = new int[len][];
		var buf = getBuffer();
		for (int i = 0; i < len; i++) {
			// Attributes start right after the row's 4*maxWidth character bytes.
			buf.position((bytesPerRow() * (row + i)) + (4 * maxWidth));
			var a = new byte[4 * maxWidth];
			buf.get(a);
			// ByteBuffer.wrap defaults to big-endian, so each group of four bytes forms one int
			// with the high byte first; only the first getWidth() ints are returned.
			var ib = ByteBuffer.wrap(a).asIntBuffer();
			c[i] = new int[getWidth()];
			ib.get(c[i]);
		}
		return c;
	}

	@Override
	public byte[] getLineAttributes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getLineAttributes(int row, int len) {
		checkRows(row, len);
		var c = new byte[len];
		var buf = getBuffer();
		for (int i = 0; i < len; i++) {
			// The line attribute is the last byte of the row block, at offset 8*maxWidth.
			buf.position((bytesPerRow() * (row + i)) + (8 * maxWidth));
			c[i] = buf.get();
		}
		return c;
	}

	@Override
	public boolean[] getUpdates() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean[] getUpdates(int row, int len) {
		// Resizes the flag array so it covers rows 0 through row+len-1 before reading.
		checkUpdates(row + len);
		var c = new boolean[len];
		// Row r is bit r%8 of byte r/8; for example, row 10 is bit 2 of byte 1. The loop moves to
		// the next byte after bit 7.
		int shift = row % 8;
		int urow = row / 8;
		for (int i = 0; i < len; i++) {
			c[i] = ((updates[urow] >> (shift)) & 1) != 0;
			if (++shift == 8) {
				urow++;
				shift = 0;
			}
		}
		return c;
	}

	void checkUpdates(int minLen) {
		// Rounds up to whole bytes, so 17 rows need 3 bytes. Whenever the length differs, the
		// array is reallocated to exactly that length, keeping the overlapping leading bytes; new
		// bytes start at zero.
		int byteLen = minLen % 8 == 0 ? minLen / 8 : (minLen / 8) + 1;
		if (updates == null) {
			updates = new byte[byteLen];
		} else if (byteLen != updates.length) {
			var a = new byte[byteLen];
			System.arraycopy(updates, 0, a, 0, Math.min(updates.length, byteLen));
			updates = a;
		}
	}

	public int getSelectStartLine() {
		// Converts the absolute selection row to a row relative to the window base, and gives 0
		// when nothing is selected.
		return getSelectBegin() == null ? 0 : getSelectBegin().y - getWindowBase();
	}

	public int getSelectEndLine() {
		return getSelectEnd() == null ? 0 : getSelectEnd().y - getWindowBase();
	}

	@Override
	public BufferData copy() {
		int bufferHeight = getHeight();
		int bufferWindowBase = getWindowBase();
		// Clamps the copied height to the rows that exist from the window base: size 30, base 20
		// and height 24 give 10, and a base past the size gives 0.
		if ((bufferWindowBase + bufferHeight) > getSize()) {
			bufferHeight = getSize() - bufferWindowBase;
		}
		if (bufferHeight < 0) {
			bufferHeight = 0;
		}
		int bufferWidth = getWidth();
		int cursorX = getCursorX();
		int cursorY = getCursorY();
		// Selection cells pass through the Cell copy constructor, and a missing selection stays
		// null.
		var selBegin = getSelectBegin() == null ? null : new Cell(getSelectBegin());
		var selEnd = getSelectEnd() == null ? null : new Cell(getSelectEnd());
		// All row data goes through the ranged getters, so their row checks apply. The snapshot's
		// update flags start at the window base, not at row 0.
		var charAttributes = getAttributes(bufferWindowBase, bufferHeight);
		var charArray = getCharacters(bufferWindowBase, bufferHeight);
		byte[] lineAttributes = getLineAttributes(bufferWindowBase, bufferHeight);
		var updates = getUpdates(bufferWindowBase, bufferHeight);
		// The snapshot answers the whole-array getters and plain properties from the captured
		// values. Its ranged getters, copy, clear and every setter throw
		// UnsupportedOperationException, and its size, height and maximum size all equal the
		// number of copied rows.
		return new BufferData() {

			@Override
			public void close() throws IOException {
			}

			@Override
			public int getWindowBase() {
				return bufferWindowBase;
			}

			@Override
			public int getWidth() {
				return bufferWidth;
			}

			@Override
			public boolean[] getUpdates(int row, int len) {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean[] getUpdates() {
				return updates;
			}

			@Override
			public int getSize() {
				return charArray.length;
			}

			@Override
			public Cell getSelectEnd() {
				return selEnd;
			}

			@Override
			public Cell getSelectBegin() {
				return selBegin;
			}

			@Override
			public int getMaximumSize() {
				return getSize();
			}

			@Override
			public byte[] getLineAttributes(int row, int len) {
				throw new UnsupportedOperationException();
			}

			@Override
			public byte[] getLineAttributes() {
				return lineAttributes;
			}

			@Override
			public int getHeight() {
				return getSize();
			}

			@Override
			public int getCursorY() {
				return cursorY;
			}

			@Override
			public int getCursorX() {
				return cursorX;
			}

			@Override
			public char[][] getCharacters(int row, int len) {
				throw new UnsupportedOperationException();
			}

			@Override
			public char[][] getCharacters() {
				return charArray;
			}

			@Override
			public int[][] getAttributes(int row, int len) {
				throw new UnsupportedOperationException();
			}

			@Override
			public int[][] getAttributes() {
				return charAttributes;
			}

			@Override
			public BufferData copy() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void clear(int row, int len) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void setSize(int size) {
				throw new UnsupportedOperationException();

			}

			@Override
			public void setCharacters(int row, char[] characters) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void setWidth(int width) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void setHeight(int height) {
				throw new UnsupportedOperationException();
			}
		};
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Each access sets this buffer's position absolutely, overwriting whatever position the
	 * previous call left behind.
	 */
	protected abstract java.nio.ByteBuffer getBuffer();

	/**
	 * Accepts 0 to getSize()-1; a row equal to the size is rejected as too large.
	 */
	protected void checkRow(int row) {
		if (row < 0) {
			throw new IllegalArgumentException(
					String.format("Invalid row index %d in the current buffer size %d", row, getSize()));
		} else if (row >= getSize()) {
			throw new IllegalArgumentException(
					String.format("Row %d is greater than the current buffer size %d", row, getSize()));
		}
	}

	/**
	 * Checks only the first and last row of the range. A len of zero reads no row, so it passes.
	 */
	protected void checkRows(int row, int l) {
		if (l == 0)
			return;
		checkRow(row);
		checkRow(row + l - 1);
	}

	/**
	 * Exercises a buffer through the interface. It sets 80x24 with 1024 cleared rows and writes
	 * "Hello line i!" into each row by reading, patching and writing it back. It then prints every
	 * row again after shrinking the size to 10, growing it to 20, and narrowing then widening the
	 * width. For buffers built on AbstractBufferData, setSize(1024) throws when the maximum size
	 * is smaller.
	 */
	protected static void testBuffer(BufferData mmbd) {
		mmbd.setWidth(80);
		mmbd.setHeight(24);
		mmbd.setSize(1024);
		mmbd.clear(0, mmbd.getSize());
		System.out.println("--------------------");
		System.out.println("Writing");
		System.out.println("--------------------");
		System.out.println();
		for (int i = 0; i < mmbd.getSize(); i++) {
			System.out.println("Write line " + i);
			var chars = mmbd.getCharacters(i);
			var data = ("Hello line " + i + "!").toCharArray();
			System.arraycopy(data, 0, chars, 0, data.length);
			mmbd.setCharacters(i, chars);
		}
		System.out.println("--------------------");
		System.out.println("Reading");
		System.out.println("--------------------");
		System.out.println();
		for (int i = 0; i < mmbd.getSize(); i++) {
			var chars = mmbd.getCharacters(i);
			System.out.println(">> " + new String(chars));
		}
		System.out.println("--------------------");
		System.out.println("Shrinking");
		System.out.println("--------------------");
		System.out.println();
		mmbd.setSize(10);
		for (int i = 0; i < mmbd.getSize(); i++) {
			var chars = mmbd.getCharacters(i);
			System.out.println(">> " + new String(chars));
		}
		System.out.println("--------------------");
		System.out.println("Growing");
		System.out.println("--------------------");
		System.out.println();
		mmbd.setSize(20);
		for (int i = 0; i < mmbd.getSize(); i++) {
			var chars = mmbd.getCharacters(i);
			System.out.println(">> " + new String(chars));
		}
		System.out.println("--------------------");
		System.out.println("Shrinking width");
		System.out.println("--------------------");
		System.out.println();
		mmbd.setWidth(10);
		for (int i = 0; i < mmbd.getSize(); i++) {
			var chars = mmbd.getCharacters(i);
			System.out.println(">> " + new String(chars));
		}
		System.out.println("--------------------");
		System.out.println("Grow width");
		System.out.println("--------------------");
		System.out.println();
		mmbd.setWidth(80);
		for (int i = 0; i < mmbd.getSize(); i++) {
			var chars = mmbd.getCharacters(i);
			System.out.println(">> " + new String(chars));
		}
	}

}
