package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.util.Cell;

import java.io.Closeable;

/**
 * Row-oriented storage for a terminal's screen and scrollback. Row indexes are absolute, from 0 to
 * getSize()-1, and both the window base and the screen base index into them.
 */
public interface BufferData extends Closeable {

	/**
	 * Obtain all characters.
	 * 
	 * @return characters array
	 */
	char[][] getCharacters();

	/**
	 * Obtain characters for a single row.
	 * 
	 * @param row row
	 * @return characters
	 */
	default char[] getCharacters(int row) {
		// Delegates to the ranged call with a length of 1, so it fails wherever that call fails.
		return getCharacters(row, 1)[0];
	}

	/**
	 * Obtain characters for multiple rows.
	 * 
	 * @param row row
	 * @param len len
	 * @return characters
	 */
	char[][] getCharacters(int row, int len);

	/**
	 * Update characters for a row.
	 * 
	 * @param row row
	 * @param characters characters
	 */
	void setCharacters(int row, char[] characters);

	/**
	 * Obtain all attributes.
	 * 
	 * @return attributes array
	 */
	int[][] getAttributes();

	/**
	 * Obtain attributes for a single row.
	 * 
	 * @param row row
	 * @return attributes
	 */
	default int[] getAttributes(int row) {
		// Delegates to the ranged call with a length of 1, so it fails wherever that call fails.
		return getAttributes(row, 1)[0];
	}

	/**
	 * Obtain attributes for multiple rows.
	 * 
	 * @param row row
	 * @param len len
	 * @return attributes
	 */
	int[][] getAttributes(int row, int len);

	/**
	 * Obtain all line attributes.
	 * 
	 * @return line attributes
	 */
	byte[] getLineAttributes();

	/**
	 * Obtain line attributes for multiple rows.
	 * 
	 * @param row row
	 * @param len len
	 * @return line attributes
	 */
	byte[] getLineAttributes(int row, int len);

	/**
	 * Obtain state of lines that need update.
	 * 
	 * @return lines that need update
	 */
	boolean[] getUpdates();

	/**
	 * Obtain state of lines that need update for a row and length.
	 *
	 * @param row row
	 * @param len len
	 * @return lines that need update
	 */
	boolean[] getUpdates(int row, int len);

	/**
	 * Cursor X coordinate.
	 * 
	 * @return x coordinate
	 */
	int getCursorX();

	/**
	 * Cursor Y coordinate.
	 * 
	 * @return y coordinate
	 */
	int getCursorY();

	/**
	 * Terminal height.
	 * 
	 * @return height
	 */
	int getHeight();

	/**
	 * The current window base.
	 * 
	 * @return window base
	 */
	int getWindowBase();

	/**
	 * The current screen base.
	 * 
	 * @return screen base
	 */
	default int getScreenBase() {
		// The screen is the last getHeight() rows of the buffer. For example, a size of 1024 and a
		// height of 24 give 1000.
		return getSize() - getHeight();
	}

	/**
	 * Terminal width.
	 * 
	 * @return width
	 */
	int getWidth();

	/**
	 * Buffer size.
	 * 
	 * @return size
	 */
	int getSize();

	/**
	 * Set buffer size.
	 * 
	 * @param rows rows
	 */
	void setSize(int rows);

	/**
	 * The maximum size the buffer can grow to.
	 * 
	 * @return maximum size
	 */
	int getMaximumSize();

	/**
	 * Get current select begin position.
	 * 
	 * @return select begin
	 */
	Cell getSelectBegin();

	/**
	 * Get current select end position.
	 * 
	 * @return select end
	 */
	Cell getSelectEnd();

	/**
	 * Get a snapshot of this buffer.
	 * 
	 * @return copy
	 */
	BufferData copy();

	/**
	 * Clear rows.
	 * 
	 * @param row rows
	 * @param len size
	 */
	void clear(int row, int len);

	/**
	 * Set terminal width.
	 * 
	 * @param cols columns
	 */
	void setWidth(int cols);

	/**
	 * Set terminal height.
	 * 
	 * @param lines height
	 */
	void setHeight(int lines);
}
