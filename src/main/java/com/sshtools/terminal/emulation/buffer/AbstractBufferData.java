/*
 * Keeps the shared state of a terminal row store and builds scroll operations on top of a
 * subclass's row copy and a region-clamped clear. The state is the allocated row count (size), the
 * rows in use (limit), the column width and the charset with its decoder. deleteLines, insertUp
 * and insertDown each copy a block of rows and then clear the rows it left behind, both limited to
 * the region start..end. Each change of size, width, limit or maximum width is stored first and
 * then sent to listeners as a ConfigurationChange. A size change calls resizeBuffer before the
 * event and a width change calls onWidthChange before it, so subclasses have resized before
 * listeners react.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.SGRState;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBufferData extends BaseBufferData {
	
	public static Logger log = LoggerFactory.getLogger(AbstractBufferData.class);

	/**
	 * size is the allocated row count, limit the number of rows in use and width the column count,
	 * and all three start at 0.
	 */
	private int size, width, limit = 0;
	private Charset charset;
	private CharsetDecoder decoder;
	private CharBuffer blankLine;
	private IntBuffer defaultAttributes;
	/**
	 * Upper bound checked by setWidth, where -1 means no bound; it is 1024 until changed.
	 */
	private int maximumWidth = 1024;
	/**
	 * Created on the first emptyRow() call and then shared.
	 */
	private LineData emptyRow;

	private final static CharBuffer EMPTY_CHARS = CharBuffer.allocate(0);
	private final static IntBuffer EMPTY_ATTRS = IntBuffer.allocate(0);

	protected AbstractBufferData() {
		setCharset(Charset.defaultCharset());
	}

	@Override
	public final int getMaximumWidth() {
		return maximumWidth;
	}

	@Override
	public final void setMaximumWidth(int maximumWidth) {
		// Only a real change is stored and reported, so setting the same value fires nothing.
		var was = this.maximumWidth;
		if (maximumWidth != was) {
			this.maximumWidth = maximumWidth;
			fireBufferDataChange(new ConfigurationChange(ConfigurationType.MAX_WIDTH, was, this.maximumWidth));
		}
	}

	@Override
	public LineData emptyRow() {
		if (emptyRow == null) {
			// A read-only row of length zero. Its getters return empty buffers, zeros or "", its
			// mutators throw UnsupportedOperationException, and clone() hands back this same
			// shared instance.
			emptyRow = new LineData() {

				@Override
				public BufferData getBufferData() {
					return AbstractBufferData.this;
				}

				@Override
				public byte getLineAttributes() {
					return 0;
				}

				@Override
				public boolean mark() {
					return false;
				}

				@Override
				public CharBuffer getCharacters() {
					return EMPTY_CHARS;
				}

				@Override
				public IntBuffer getAttributes() {
					return EMPTY_ATTRS;
				}

				@Override
				public IntBuffer getRGBBackground() {
					return EMPTY_ATTRS;
				}

				@Override
				public IntBuffer getRGBUnderline() {
					return EMPTY_ATTRS;
				}

				@Override
				public IntBuffer getRGBForeground() {
					return EMPTY_ATTRS;
				}

				@Override
				public void setLineAttributes(byte attrs) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void mark(boolean val) {
					throw new UnsupportedOperationException();
				}

				@Override
				public LineData clone() {
					return AbstractBufferData.this.emptyRow();
				}

				@Override
				public int getLimit() {
					return 0;
				}

				@Override
				public String asString() {
					return "";
				}

				@Override
				public void set(int col, int cp, int attr, int fg, int bg, int ul) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void setCharacters(int col, CharBuffer characters) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void setCharacters(int col, int len, CharBuffer characters) {
					throw new UnsupportedOperationException();
				}

				@Override
				public int getRow() {
					throw new UnsupportedOperationException();
				}

				@Override
				public void commit() {
					throw new UnsupportedOperationException();
				}

				@Override
				public LineData clone(int row, BufferData buffer) {
					// Cloning into another buffer gives that buffer's own empty row, not this one.
					return buffer.emptyRow();
				}

				@Override
				public int getAttribute(int col) {
					return 0;
				}

				@Override
				public int getCodepoint(int column) {
					return 0;
				}

				@Override
				public void copyFrom(LineData bufferRow) {
					throw new UnsupportedOperationException();
				}

			};
		}
		return emptyRow;
	}

	@Override
	public void deleteLines(int row, int len, boolean affectsAttributes,
			int start, int end, Optional<SGRState> attributes) {
		// Moves the rows below the deleted block up to row. For example, row 3, len 2 and end 10
		// copies rows 5..9 onto 3..7, and the clear below then blanks rows 8 and 9.
		copy(row + len, row, end - row - len, start, end);
		clear(end - len, len, 0, getWidth(), affectsAttributes, start, end, attributes);
		// The row count in use shrinks by len only when the region runs to the last row in use;
		// inside a scroll region every row stays in use.
		if (end >= limit)
			setLimit(limit - len);
	}

	@Override
	public void insertUp(int row, int len, int start, int end, Optional<SGRState> attr) {
		// Shifts rows len..row up by len and blanks the freed rows at the bottom. For example, row
		// 10 and len 2 copies rows 2..10 onto 0..8, then clears rows 9 and 10 with attr.
		copy(len, 0, row - len + 1, start, end);
		clear(row - len + 1, len, 0, getWidth(), true, start, end, attr);
	}

	@Override
	public void insertDown(int row, int len, int start, int end, Optional<SGRState> attr) {
		// Shifts rows from row down by len and blanks the gap. For example, row 5, len 2 and end
		// 20 asks for 14 rows from 5 onto 7; copy trims this to 13 so nothing passes end, and rows
		// 5 and 6 are then cleared.
		copy(row, row + len, end - row - len + 1, start, end);
		clear(row, len, 0, getWidth(), true, start, end, attr);
	}

	@Override
	public void reset() throws IOException {
		// Sets the field directly, so unlike setLimit it fires no LIMIT event and clears or
		// resizes nothing.
		limit = 1;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public int getLimit() {
		return limit;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public CharBuffer getBlankLine() {
		// Holds twice the width because callers copy a char count measured with code-point
		// offsets, and a column holding a surrogate pair takes two chars. The buffer is cached,
		// rebuilt only when that length changes, and read-only so callers cannot alter the spaces.
		var pwidth = getWidth() * 2;
		if (blankLine == null || blankLine.limit() != pwidth) {
			var spaces = new char[pwidth];
			Arrays.fill(spaces, ' ');
			blankLine = CharBuffer.wrap(spaces).asReadOnlyBuffer();
		}
		// One instance is shared between callers, so its position is reset each time it is handed
		// out.
		blankLine.position(0);
		return blankLine;
	}

	@Override
	public IntBuffer getDefaultAttributes() {
		var pwidth = getWidth();
		if (defaultAttributes == null || defaultAttributes.capacity() != pwidth) {
			// A newly allocated IntBuffer is all zeros, so the default for every attribute and
			// colour slot across one row width is 0.
			defaultAttributes = IntBuffer.allocate(pwidth).asReadOnlyBuffer();
		}
		defaultAttributes.rewind();
		return defaultAttributes;
	}

	@Override
	public final void setSize(int size) {
		// A result of -1 is treated as no cap, and then any size is accepted.
		var max = getMaximumSize(-1);
		if (max != -1 && size > max) {
			throw new IllegalArgumentException(
					String.format("Size of %d exceeds buffer maximum size of %d", size, max));
		}
		// Setting an equal size does nothing: no resize and no event.
		if (size != this.size) {
			doSetSize(size);
		}
	}

	private void doSetSize(int size) {
		var was = this.size;
		
		if(log.isInfoEnabled()) {
			log.info(String.format("Setting buffer size [%s] from %d to %d, a change of %d", hashCode(), was, size, size - was));
		}
		
		/* The limit cannot be greater than the allocated buffer size, so
		 * if this is being reduced, try and preserve as much meaning 
		 * as possible.
		 */
		if (limit > size) {
			if(log.isInfoEnabled()) {
				log.info(String.format("Limit of %d is now out of bounds, setting back to same as buffer size %d",
					limit, size));
			}
			
			/* Remove the oldest rows, so the newest ones are kept from the top. That takes the
			 * limit down to the size, and reports it.
			 */
			deleteLines(0, limit - size);
			
			// For example, limit 30 shrinking to size 20 deletes the 10 oldest rows.
		}
		
		// size is stored before resizeBuffer runs, so the subclass sees the new value through
		// getSize() while it resizes; listeners hear of it only after that.
		this.size = size;
		resizeBuffer(was, size);
		fireBufferDataChange(new ConfigurationChange(ConfigurationType.SIZE, was, this.size));
	}

	@Override
	public final void setWidth(int width) {
		var max = getMaximumWidth();
		// Passes when there is no maximum (-1) or the width fits within it; otherwise it throws
		// IllegalArgumentException.
		if ((max == -1 || width <= max) || max == -1) {
			var was = this.width;
			if (width != was) {
				if(log.isInfoEnabled()) {
					log.info(String.format("Setting width to %d", width));
				}
				if (getMaximumWidth() == -1)
					this.width = width;
				else
					this.width = Math.min(getMaximumWidth(), width);
				// The subclass hook runs before listeners are told, so anything they do sees the
				// resized rows.
				onWidthChange(was, this.width);
				fireBufferDataChange(new ConfigurationChange(ConfigurationType.WIDTH, was, this.width));
			}
		} else
			throw new IllegalArgumentException(
					String.format("Size of %d exceeds maximum width of %d", width, getMaximumWidth()));
	}

	@Override
	public void setCharset(Charset charset) {
		this.charset = charset;
		// The decoder is recreated with the charset, so the two always match; a null charset fails
		// here with a NullPointerException.
		this.decoder = charset.newDecoder();
	}

	@Override
	public CharsetDecoder getDecoder() {
		return decoder;
	}

	@Override
	public Charset getCharset() {
		return charset;
	}

	@Override
	public String toString() {
		return "AbstractBufferData [size=" + size + ", width=" + width + ", limit=" + limit + "]";
	}

	@Override
	public void setLimit(int limit) {
		if (this.limit != limit) {
			if(log.isDebugEnabled()) {
				log.debug(String.format("Setting buffer limit from %d to %d", this.limit, limit));
			}
			var was = this.limit;
			// The limit is stored before setSize, so the resize already sees it. For example,
			// going from 5 to 8 with size 6 grows the size to 8, fires LIMIT 5→8 and then clears
			// rows 5, 6 and 7.
			this.limit = limit;
			if (limit > getSize()) {
				setSize(limit);
			}
			fireBufferDataChange(new ConfigurationChange(ConfigurationType.LIMIT, was, limit));
			var diff = limit - was;
			// Only growth clears rows; shrinking leaves the contents of the dropped rows in place.
			if (diff > 0) {
				clear(was, diff);
			}
		}
	}

	@Override
	public final void clear(int startRow, int rows, int startColumn, int columns, boolean affectsAttributes,
			int start, int end, Optional<SGRState> initAttr) {
		// Clips the block to the region [start, end). For example, startRow 2, rows 5 and start 4
		// becomes rows 4..6, and a block lying wholly above start returns early.
		if (startRow < start) {
			rows -= start - startRow;
			startRow = start;
			if (rows < 0) {
				return;
			}
		}
		var clearEnd = startRow + rows;
		if (clearEnd > end) {
			clearEnd = end;
		}
		// Only rows are clipped to the region; startColumn and columns pass through unchanged.
		doClear(startRow, startColumn, columns, affectsAttributes, initAttr, clearEnd);
	}
	
	protected void checkMaximumSize(int size) {
	}
	
	/**
	 * Called by setWidth after the width field changes and before WIDTH is fired; it does nothing
	 * here.
	 */
	protected void onWidthChange(int was, int width) {
	}
	/**
	 * Called by doSetSize after the size field is updated, with the old and new row counts.
	 */
	protected abstract void resizeBuffer(int was, int size);
}
