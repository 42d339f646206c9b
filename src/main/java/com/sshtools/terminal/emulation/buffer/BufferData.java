/*
 * Defines a row-and-column store of LineData rows for terminal emulation, with a current width, a
 * size, a limit and a charset. Most editing overloads fill in defaults and call one abstract
 * method per operation: affectsAttributes true, no initial attributes, and a row range of 0 to
 * getLimit(). The interface also provides a shared empty instance, a read-only profile whose
 * mutators all throw, and a wrapper that delegates every call to another buffer. Two read-only
 * views are built here: viewport reads rows live from the source, while viewportCopy clones them
 * once. Listeners are told of size and width changes through ConfigurationChange values.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.SGRState;

import java.io.Closeable;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public interface BufferData extends Closeable {

	/**
	 * Immutable record of one setting moving from its "was" value to its "now" value. Equality and
	 * hashing cover the type and both values, so two changes are equal only when all three fields
	 * match.
	 */
	class ConfigurationChange {

		private final int now;
		private final ConfigurationType type;
		private final int was;

		ConfigurationChange(ConfigurationType type, int was, int now) {
			this.type = type;
			this.was = was;
			this.now = now;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ConfigurationChange other = (ConfigurationChange) obj;
			return now == other.now && type == other.type && was == other.was;
		}

		public int getNow() {
			return now;
		}

		public ConfigurationType getType() {
			return type;
		}

		public int getWas() {
			return was;
		}

		@Override
		public int hashCode() {
			return Objects.hash(now, type, was);
		}

		@Override
		public String toString() {
			return "ConfigurationChange [type=" + type + ", was=" + was + ", now=" + now + "]";
		}
	}

	/**
	 * Receives one or more changes in a single call, together with the buffer they apply to.
	 */
	interface ConfigurationListener {
		void configurationChanged(BufferData buffer, ConfigurationChange... changes);
	}

	enum ConfigurationType {
		ALL, LIMIT, MAX_SIZE, MAX_WIDTH, SIZE, WIDTH
	}

	/**
	 * Backing class of EMPTY_DATA, which has no rows. get throws, and so do the resize and clear
	 * hooks.
	 */
	static class EmptyBufferData extends AbstractBufferData implements ReadOnlyBufferData {

		public EmptyBufferData() {
			setWidth(0);
			setMaximumWidth(0);
		}

		@Override
		public LineData get(int row) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void resizeBuffer(int from, int to) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected void doClear(int startRow, int startColumn, int columns, boolean affectsAttributes,
				Optional<SGRState> initAttr, int clearEnd) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Read-only profile for views. Each mutating default throws UnsupportedOperationException, and
	 * both limit and maximum size report getSize(), so a view's usable rows equal its size.
	 * getMaximumSize() here takes no argument, so it is a separate method from the
	 * getMaximumSize(int) overload that copy and insertDown consult.
	 */
	interface ReadOnlyBufferData extends BufferData {

		default void set(int row, int col, int cp, int attr, int fg, int bg) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void addConfigurationListener(ConfigurationListener listener) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void clear(int row, int len, int column, int width, boolean affectsAttributes, int start, int end,
				Optional<SGRState> initAttr) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void clear(int row, int len, int offset, int cols, boolean affectsAttributes,
				Optional<SGRState> initAttr) {
			throw new UnsupportedOperationException();
		}

		default void clearUpdates() {
			throw new UnsupportedOperationException();
		}

		@Override
		default int copy(int src, int dest, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int copy(int src, int dest, int len, int start, int end) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteCharacters(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteLines(int row, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteLines(int row, int len, int start, int end) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteLines(int row, int len, boolean affectsAttributes, int start, int end,
				Optional<SGRState> initAttr) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int getLimit() {
			return getSize();
		}

		default int getMaximumSize() {
			return getSize();
		}

		@Override
		default void insertDown(int row, int len, int start, int end, Optional<SGRState> attr) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void insertUp(int row, int len, int start, int end, Optional<SGRState> state) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void removeConfigurationListener(ConfigurationListener listener) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void reset() throws IOException {
			throw new UnsupportedOperationException();
		}

		default void setAttributes(int row, IntBuffer attrs) {
			throw new UnsupportedOperationException();
		}

		default void setCharacters(int row, int col, int len, CharBuffer characters) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setCharset(Charset charset) {
			throw new UnsupportedOperationException();
		}

		default void setFullUpdate() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setLimit(int row) {
			throw new UnsupportedOperationException();
		}

		default void setLineAttributes(int row, byte attrs) {
			throw new UnsupportedOperationException();
		}

		default void setLineMarker(int row, boolean val) {
			throw new UnsupportedOperationException();
		}

		default void setMaximumSize(int rows) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setMaximumWidth(int cols) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setSize(int size) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setWidth(int width) {
			throw new UnsupportedOperationException();
		}

		default void update(int row, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		default BufferData viewport(int viewportTop, int rows) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Shared instance that viewport and viewportCopy return when the clamped row count is zero.
	 */
	static final BufferData EMPTY_DATA = new EmptyBufferData();

	/**
	 * Wraps a buffer so that calls are forwarded to it. Methods marked synchronized lock on the
	 * wrapper object, not on the wrapped buffer. viewport and viewportCopy return the inner
	 * buffer's views, which are not wrapped. getMaximumSize(int) is not overridden here, so on the
	 * wrapper it returns the interface default of -1.
	 */
	static BufferData synchronizedBufferData(BufferData bufferData) {
		return new BufferData() {

			@Override
			public synchronized void clear(int row, int len, int column, int width, int start, int end) {
				bufferData.clear(row, len, column, width, start, end);
			}

			@Override
			public synchronized void delete() {
				bufferData.delete();
			}

			@Override
			public synchronized LineData get(int row) {
				return bufferData.get(row);
			}

			@Override
			public synchronized void addConfigurationListener(ConfigurationListener listener) {
				bufferData.addConfigurationListener(listener);
			}

			@Override
			public void clear(int row) {
				bufferData.clear(row);
			}

			@Override
			public void clear(int row, int len) {
				bufferData.clear(row, len);
			}

			@Override
			public void clear(int row, int len, int offset, int cols) {
				bufferData.clear(row, len, offset, cols);
			}

			@Override
			public void clear(int row, int len, int offset, int cols, boolean affectsAttributes,
					Optional<SGRState> initAttr) {
				bufferData.clear(row, len, offset, cols, affectsAttributes, initAttr);
			}

			@Override
			public void clear(int row, int len, int offset, int cols, SGRState initAttr) {
				bufferData.clear(row, len, offset, cols, initAttr);
			}

			@Override
			public void clear(int row, int len, int column, int width, boolean affectsAttributes, int start, int end,
					Optional<SGRState> initAttr) {
				bufferData.clear(row, len, column, width, affectsAttributes, start, end, initAttr);
			}

			@Override
			public synchronized void close() throws IOException {
				bufferData.close();
			}

			@Override
			public synchronized int copy(int src, int dest, int len) {
				return bufferData.copy(src, dest, len);
			}

			@Override
			public synchronized int copy(int src, int dest, int len, int start, int end) {
				return bufferData.copy(src, dest, len, start, end);
			}

			@Override
			public synchronized void deleteCharacters(int row, int col, int len) {
				bufferData.deleteCharacters(row, col, len);
			}

			@Override
			public synchronized void deleteCharacters(int row, int col, int len, boolean affectAttributes,
					Optional<SGRState> attr) {
				bufferData.deleteCharacters(row, col, len, affectAttributes, attr);
			}

			@Override
			public synchronized void deleteLines(int row, int len) {
				bufferData.deleteLines(row, len);
			}

			@Override
			public synchronized void deleteLines(int row, int len, int start, int end) {
				bufferData.deleteLines(row, len, start, end);
			}

			@Override
			public synchronized void deleteLines(int row, int len, boolean affectAttributes, int start, int end,
					Optional<SGRState> attributes) {
				bufferData.deleteLines(row, len, affectAttributes, start, end, attributes);
			}

			@Override
			public synchronized CharBuffer getBlankLine() {
				return bufferData.getBlankLine();
			}

			@Override
			public synchronized Charset getCharset() {
				return bufferData.getCharset();
			}

			@Override
			public synchronized CharsetDecoder getDecoder() {
				return bufferData.getDecoder();
			}

			@Override
			public synchronized IntBuffer getDefaultAttributes() {
				return bufferData.getDefaultAttributes();
			}

			@Override
			public synchronized int getLimit() {
				return bufferData.getLimit();
			}

			@Override
			public synchronized int getMaximumWidth() {
				return bufferData.getMaximumWidth();
			}

			@Override
			public synchronized int getSize() {
				return bufferData.getSize();
			}

			@Override
			public synchronized int getWidth() {
				return bufferData.getWidth();
			}

			@Override
			public synchronized void increaseLimitTo(int row) {
				bufferData.increaseLimitTo(row);
			}

			@Override
			public synchronized void insertDown(int row, int len, int start, int end, Optional<SGRState> attr) {
				bufferData.insertDown(row, len, start, end, attr);
			}

			@Override
			public void insertSpaces(int row, int col, int len) {
				bufferData.insertSpaces(row, col, len);
			}

			@Override
			public void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
				bufferData.insertSpaces(row, col, len, affectAttributes, attr);
			}

			@Override
			public synchronized void insertUp(int row, int len, int start, int end, Optional<SGRState> state) {
				bufferData.insertUp(row, len, start, end, state);
			}

			@Override
			public synchronized void removeConfigurationListener(ConfigurationListener listener) {
				bufferData.removeConfigurationListener(listener);
			}

			@Override
			public synchronized void reset() throws IOException {
				bufferData.reset();
			}

			@Override
			public synchronized void setCharset(Charset charset) {
				bufferData.setCharset(charset);
			}

			@Override
			public synchronized void setCharset(String charset) {
				bufferData.setCharset(charset);

			}

			@Override
			public synchronized void setLimit(int row) {
				bufferData.setLimit(row);
			}

			@Override
			public synchronized void setMaximumWidth(int cols) {
				bufferData.setMaximumWidth(cols);
			}

			@Override
			public synchronized void setSize(int size) {
				bufferData.setSize(size);
			}

			@Override
			public synchronized void setWidth(int width) {
				bufferData.setWidth(width);
			}

			@Override
			public synchronized BufferData viewport(int viewportTop, int rows) {
				return bufferData.viewport(viewportTop, rows);
			}

			@Override
			public synchronized BufferData viewportCopy(int row, int rows) {
				return bufferData.viewportCopy(row, rows);
			}

			@Override
			public synchronized LineData emptyRow() {
				return bufferData.emptyRow();
			}
		};
	}

	void addConfigurationListener(ConfigurationListener listener);

	CharBuffer getBlankLine();

	/**
	 * Clears exactly one row across its full width.
	 */
	default void clear(int row) {
		clear(row, 1);
	}

	/**
	 * Clears columns 0 to getWidth() for len rows, using the width current at the moment of the
	 * call.
	 */
	default void clear(int row, int len) {
		clear(row, len, 0, getWidth());
	}

	default void clear(int row, int len, int column, int width) {
		clear(row, len, column, width, true, Optional.empty());
	}

	default void clear(int row, int len, int column, int width, int start, int end) {
		clear(row, len, column, width, true, start, end, Optional.empty());
	}

	/**
	 * Bounds the operation to the range 0 to getLimit(). Every clear overload except the (start,
	 * end) one reaches this method.
	 */
	default void clear(int row, int len, int column, int width, boolean affectsAttributes, Optional<SGRState> initAttr) {
		clear(row, len, column, width, affectsAttributes, 0, getLimit(), initAttr);
	}

	void clear(int row, int len, int column, int width, boolean affectsAttributes, int start, int end, Optional<SGRState> initAttr);

	/**
	 * Optional.of throws NullPointerException for a null initAttr, so a null state cannot be
	 * passed to mean "none" here.
	 */
	default void clear(int row, int len, int column, int width, SGRState initAttr) {
		clear(row, len, column, width, true, Optional.of(initAttr));
	}

	/**
	 * Without an explicit end, the range runs to getMaximumSize(-1). The value -1 means there is
	 * no maximum and becomes Integer.MAX_VALUE. With the default getMaximumSize, copy(2, 5, 3)
	 * therefore calls copy(2, 5, 3, 0, Integer.MAX_VALUE).
	 */
	default int copy(int src, int dest, int len) {
		return copy(src, dest, len, 0, getMaximumSize(-1) == -1 ? Integer.MAX_VALUE : getMaximumSize(-1));
	}

	int copy(int src, int dest, int len, int start, int end);

	default void deleteCharacters(int row, int col, int len) {
		deleteCharacters(row, col, len, true, Optional.empty());
	}

	void deleteCharacters(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr);

	/**
	 * Deletes every row below the limit, inside the range 0 to getLimit().
	 */
	default void delete() {
		deleteLines(0, getLimit());
	}

	default void deleteLines(int row, int len) {
		deleteLines(row, len, 0, getLimit());
	}

	default void deleteLines(int row, int len, int start, int end) {
		deleteLines(row, len, true, start, end, Optional.empty());
	}

	void deleteLines(int row, int len, boolean affectsAttributes, int start, int end, Optional<SGRState> initAttr);

	Charset getCharset();

	CharsetDecoder getDecoder();

	IntBuffer getDefaultAttributes();

	int getLimit();

	/**
	 * Passes the current size as the fallback value. The default getMaximumSize ignores that
	 * fallback and returns -1.
	 */
	default int getDefaultMaximumSize() {
		return getMaximumSize(getSize());
	}

	/**
	 * Returns -1 to mean "no maximum", which copy and insertDown turn into Integer.MAX_VALUE.
	 * Implementations may return the fallback or their own cap instead.
	 */
	default int getMaximumSize(int defaultMaxSize) {
		return -1;
	}

	int getMaximumWidth();

	int getSize();

	int getWidth();

	/**
	 * Treats the limit as a count one past the highest used row, and only ever raises it. With a
	 * limit of 5, row 7 gives setLimit(8) while row 3 leaves it unchanged.
	 */
	default void increaseLimitTo(int row) {
		if (row + 1 > getLimit()) {
			setLimit(row + 1);
		}
	}

	/**
	 * The end of the range is the smaller of the maximum size and limit + len. For example, with
	 * limit 10 and len 3 the end is 13 when there is no maximum, but 12 when the maximum size is
	 * 12.
	 */
	default void insertDown(int row, int len) {
		insertDown(row, len, 0, Math.min(getMaximumSize(-1) == -1 ? Integer.MAX_VALUE : getMaximumSize(-1), getLimit() + len));
	}

	default void insertDown(int row, int len, int start, int end) {
		insertDown(row, len, start, end, Optional.empty());
	}

	void insertDown(int row, int len, int start, int end, Optional<SGRState> attr);

	default void insertSpaces(int row, int col, int len) {
		insertSpaces(row, col, len, true, Optional.empty());
	}

	void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr);

	/**
	 * Unlike insertDown(row, len), the range stops at the current limit and does not grow by len.
	 */
	default void insertUp(int row, int len) {
		insertUp(row, len, 0, getLimit());
	}

	default void insertUp(int row, int len, int start, int end) {
		insertUp(row, len, start, end, Optional.empty());
	}

	void insertUp(int row, int len, int start, int end, Optional<SGRState> state);

	void removeConfigurationListener(ConfigurationListener listener);

	void reset() throws IOException;

	/**
	 * Dumps the ints from position to limit as 8-digit lowercase hex, with no separators. It uses
	 * absolute get, so the buffer's position is left unchanged. For example, the values 1 and 255
	 * give "00000001000000ff".
	 */
	static String debugIntBuffer(IntBuffer ib) {
		StringBuilder b = new StringBuilder();
		for (int i = ib.position(); i < ib.limit(); i++) {
			b.append(String.format("%08x", ib.get(i)));
		}
		return b.toString();
	}

	LineData get(int row);

	/**
	 * Iterates rows 0 to getLimit() - 1, with the limit read once, when the call is made.
	 */
	default Iterable<LineData> get() {
		return get(0, getLimit());
	}

	/**
	 * The end row is fixed when this method runs, but each row is fetched through get(idx) only
	 * when next() is called. The rows returned therefore reflect the buffer at iteration time,
	 * while the count does not follow later changes to the limit.
	 */
	default Iterable<LineData> get(int row, int len) {
		final int end = row + len;
		return new Iterable<LineData>() {

			@Override
			public Iterator<LineData> iterator() {
				return new Iterator<LineData>() {

					private int idx = row;

					@Override
					public boolean hasNext() {
						return idx < end;
					}

					// Past the end this throws IllegalStateException, not NoSuchElementException.
					// The "only %d" value in the message is the exclusive end row, not a count.
					@Override
					public LineData next() {
						if (idx < end) {
							LineData r = get(idx);
							idx++;
							return r;
						}
						throw new IllegalStateException(String.format(
								"No more rows. Row %d was requested, but there are only %d. The base was %d.", idx, end, row));
					}
				};
			}
		};
	}

	void setCharset(Charset charset);

	/**
	 * An empty name is treated like null, so setCharset(null) is called. Names that
	 * Charset.forName rejects are rethrown as IllegalArgumentException, which carries only the
	 * original exception's toString() and no cause.
	 */
	default void setCharset(String charsetName) {
		charsetName = "".equals(charsetName) ? null : charsetName;
		Charset charset = null;
		if (charsetName != null) {
			try {
				charset = Charset.forName(charsetName);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.toString());
			}
		}
		setCharset(charset);
	}

	void setLimit(int row);

	void setMaximumWidth(int cols);

	void setSize(int size);

	void setWidth(int width);

	/**
	 * Clamps the row count to what lies below the limit, and returns EMPTY_DATA when nothing
	 * remains. For example, with limit 24, top 20 and rows 10, the count is cut to 4, so end is
	 * 24.
	 */
	default BufferData viewport(int top, int rows) {
		if (top + rows > getLimit())
			rows = getLimit() - top;
		if (rows < 0)
			rows = 0;
		if (rows == 0) {
			return EMPTY_DATA;
		}
		// Width, charset, decoder, maximum width, blank line and default attributes are read once
		// here, so the view keeps these values even if the source changes them later.
		final int end = top + rows;
		final int bufferWidth = getWidth();
		final Charset charset = getCharset();
		final CharsetDecoder decoder = getDecoder();
		final int maxWidth = getMaximumWidth();
		final CharBuffer blankLine = getBlankLine();
		final IntBuffer defaultAttributes = getDefaultAttributes();
		return new ReadOnlyBufferData() {

			// Rows are read live from the source, shifted by top, so view row 0 is source row top.
			// No bounds check against the view's size is made here.
			@Override
			public LineData get(int row) {
				return BufferData.this.get(row + top);
			}

			@Override
			public void close() throws IOException {
			}

			@Override
			public CharBuffer getBlankLine() {
				return blankLine;
			}

			@Override
			public Charset getCharset() {
				return charset;
			}

			@Override
			public CharsetDecoder getDecoder() {
				return decoder;
			}

			@Override
			public IntBuffer getDefaultAttributes() {
				return defaultAttributes;
			}

			@Override
			public int getLimit() {
				return getSize();
			}

			@Override
			public int getMaximumSize() {
				return getSize();
			}

			@Override
			public int getMaximumWidth() {
				return maxWidth;
			}

			@Override
			public int getSize() {
				// The size is fixed at the clamped row count when the view is created.
				return end - top;
			}

			@Override
			public int getWidth() {
				return bufferWidth;
			}

			@Override
			public LineData emptyRow() {
				return BufferData.this.emptyRow();
			}
		};
	}

	/**
	 * Applies the same clamping as viewport, but clones each row once, so later edits to the
	 * source are not seen.
	 */
	default BufferData viewportCopy(int top, int rows) {
		if (top + rows > getLimit())
			rows = getLimit() - top;
		if (rows < 0)
			rows = 0;
		if (rows == 0) {
			return EMPTY_DATA;
		}
		final int bufferWidth = getWidth();
		final Charset charset = getCharset();
		final CharsetDecoder decoder = getDecoder();
		final int maxWidth = getMaximumWidth();
		final CharBuffer blankLine = getBlankLine();
		final IntBuffer defaultAttributes = getDefaultAttributes();
		// rows is reassigned above, so it is not effectively final and the anonymous class could
		// not capture it. frows holds the final clamped count.
		final int frows = rows;
		return new ReadOnlyBufferData() {

			// Field initializers run in textual order before the instance initializer block, so
			// lines already exists when the block fills it.
			private List<LineData> lines = new ArrayList<>();
			private LineData emptyRow = BufferData.this.emptyRow().clone(0, this);
			{
				// Each row is cloned with its row number shifted by -top, with this view as the
				// clone's second argument. For example, source row 20 with top 20 becomes row 0.
				for (LineData line : BufferData.this.get(top, frows)) {
					lines.add(line.clone(line.getRow() - top, this));
				}
			}

			@Override
			public LineData get(int row) {
				return lines.get(row);
			}

			@Override
			public void close() throws IOException {
			}

			@Override
			public CharBuffer getBlankLine() {
				return blankLine;
			}

			@Override
			public Charset getCharset() {
				return charset;
			}

			@Override
			public CharsetDecoder getDecoder() {
				return decoder;
			}

			@Override
			public IntBuffer getDefaultAttributes() {
				return defaultAttributes;
			}

			@Override
			public int getLimit() {
				return getSize();
			}

			@Override
			public int getMaximumSize() {
				return getSize();
			}

			@Override
			public int getMaximumWidth() {
				return maxWidth;
			}

			@Override
			public int getSize() {
				// The size is the number of rows cloned, which is the clamped count given to the
				// iterator.
				return lines.size();
			}

			@Override
			public int getWidth() {
				return bufferWidth;
			}

			@Override
			public LineData emptyRow() {
				return emptyRow;
			}
		};
	}

	/**
	 * Deep-copies the array, giving each element its own copied buffer through copy(IntBuffer).
	 */
	static IntBuffer[] copy(IntBuffer[] attributes) {
		IntBuffer[] b = new IntBuffer[attributes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = copy(attributes[i]);
		}
		return b;
	}

	/**
	 * The source is rewound, so elements 0 to its limit are copied whatever its position was. The
	 * source is left at position 0 afterwards. The clone keeps the source's capacity and is
	 * flipped to be read from 0. For example, capacity 80 and limit 40 give a clone with capacity
	 * 80, limit 40 and position 0.
	 */
	static IntBuffer copy(IntBuffer intBuffer) {
		IntBuffer clone = IntBuffer.allocate(intBuffer.capacity());
		intBuffer.rewind();
		clone.put(intBuffer);
		intBuffer.rewind();
		clone.flip();
		return clone;
	}

	LineData emptyRow();
}
