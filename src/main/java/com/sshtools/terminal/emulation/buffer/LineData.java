/*
 * Describes one terminal row: its char view, per-cell attribute and colour views, a line attribute
 * byte, a marker flag and a row limit, with setters that write cells and commit to raise the
 * limit. The defaults build on the abstract accessors: a one-cell string from a code point, a bit
 * test that is true when any bit of attr is set, and writes from column 0 or with zeroed
 * attributes and colours.
 */
package com.sshtools.terminal.emulation.buffer;

import java.nio.CharBuffer;
import java.nio.IntBuffer;

public interface LineData {
	

	int getRow();
	
	BufferData getBufferData();

	byte getLineAttributes();
	
	boolean mark();

	String asString();

	CharBuffer getCharacters();

	IntBuffer getAttributes();

	IntBuffer getRGBBackground();

	IntBuffer getRGBForeground();

	IntBuffer getRGBUnderline();

	void setLineAttributes(byte mask);

	void mark(boolean marker);

	int getAttribute(int col);

	int getCodepoint(int column);

	default String getCharacter(int column) {
		return Character.toString(getCodepoint(column));
	}

	default boolean isAttributeSet(int col, int attr) {
		return (getAttribute(col) & attr) != 0;
	}

	void set(int col, int cp, int attr, int fg, int bg, int ul);

	default void setCharacters(CharBuffer characters) {
		setCharacters(0, characters);
	}

	default void setCharacter(int col, int cp) {
		set(col, cp, 0, 0, 0, 0);
	}
	
	void setCharacters(int col, CharBuffer characters);

	void setCharacters(int col, int len, CharBuffer characters);

	void commit();

	LineData clone(int row, BufferData buffer);

	int getLimit();

	void copyFrom(LineData bufferRow);
}
