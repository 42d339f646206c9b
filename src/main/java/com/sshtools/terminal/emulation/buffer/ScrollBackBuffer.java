package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.Buffers;
import com.sshtools.terminal.emulation.SGRState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A full length buffer of rows, optionally compressed, intended for scrollback. The buffer
 * only supports appending rows; each row must be fetched with {@link #get(int)} and then
 * committed with {@link #set(int, LineData)} before the next row may be fetched.
 * <p>
 * This is very similar to a {@link FixedSizeInMemoryBufferData}, except the current row width is
 * recorded along with the offset for the row.
 */
public class ScrollBackBuffer extends AbstractBufferData implements LongTermBufferData {
	/**
	 * -1 means no row is pending; otherwise currentRow and currentData hold the one row fetched
	 * but not yet committed with set().
	 */
	private int currentRow = -1;
	private FixedByteBufferRow currentData = null;
	
	private Buffers.DynamicMemoryMappedByteBuffer backing;
	private final ByteBufferDataIndex index;
	private final Inflater inflater;
	private final Deflater deflater;
	private final ScrollBackBuffer.Mode mode;

	public ScrollBackBuffer() {
		this(Mode.PLAIN);
	}

	public ScrollBackBuffer(Mode mode) {
		this.mode = mode;
		// The backing buffer starts with room for one row at the maximum width.
		backing = new Buffers.DynamicMemoryMappedByteBuffer(getMaxRowSize());
		if(mode != Mode.PLAIN) {
			deflater = new Deflater();
			inflater = new Inflater();
		} else {
			inflater = null;
			deflater = null;
		}
		index = new VariableRowSizeBufferIndex();
		index.init(this);
	}

	public enum Mode {
		PLAIN, COMPRESSED
	}

	@Override
	public int copy(int src, int dest, int len, int start, int end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() throws IOException {
		backing.close();
	}

	@Override
	public void deleteCharacters(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		// TODO: This would be an interesting addition to ByteBufferRow. Delete a certain number of columns
		// (bytes)
		throw new UnsupportedOperationException();
	}

	@Override
	public void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		// TODO: A less interesting addition to ByteBufferRow. Insert empty columns (bytes) before any
		// trailing characters
		throw new UnsupportedOperationException();
	}

	@Override
	public LineData get(int row) {
		// Fetching the pending row again returns the same object, so edits made between calls are
		// kept.
		if(currentRow == row) {
			return currentData;
		}
		// Only one row may be outstanding, so any other row is refused until set() commits the
		// pending one.
		if(currentRow != -1 && row != currentRow) {
			throw new IllegalArgumentException("Can only get the same row until it has been committed to the buffer.");
		}
		if(row >= getLimit()) {
			/* One more than current is supported in case someone wishes to just append a new line
			 * If the row is > 1 more than current, this is an error as we're really expecting to
			 * fill the buffer (this class only supports appending lines due to the variable width data)
			 */
			var diff = row + 1 - getLimit();
			// With a limit of 10, row 10 gives diff 1 and is accepted, while row 11 gives diff 2
			// and is rejected, because rows are only appended.
			if(diff > 1) {
				throw new IllegalArgumentException(
						"Can only get one more than the current limit from a scrollback buffer. Row requested was " + row
								+ ", Limit is " + getLimit());
			}
			// The new row gets a scratch buffer of the maximum row size, so it can be filled at
			// full width before it is committed.
			var temp = Buffers.allocateDefault(getMaxRowSize());
			currentData = new FixedByteBufferRow(row, this, temp);
			currentRow = row;
			increaseLimitTo(row);
			return currentData;
		} else {
			var offset = index.rowToOffset(row);
			var rowLength = index.rowLength(row);
			// The last row has no following offset (length -1), so its slice runs to the end of
			// the backing capacity.
			var compressedRowData = backing.buffer().slice(offset,
					rowLength == -1 ? (backing.buffer().capacity() - offset) : rowLength);
			var rowWidth = compressedRowData.getShort();
			if (mode == Mode.PLAIN) {
				return new FixedByteBufferRow(row, this, compressedRowData.slice());
			} else {
				// Rows are stored at the maximum width, so that is the inflated size.
				var temp = Buffers.allocateDefault(getMaxRowSize());
				inflater.setInput(compressedRowData);
				try {
					inflater.inflate(temp);
				} catch (DataFormatException e) {
					throw new IllegalStateException("Failed to inflate buffer row.", e);
				}
				// The inflater is reset so the next row is read as a fresh, independent stream.
				inflater.reset();
				return new FixedByteBufferRow(row, this, temp);
			}
		}
	}

	@Override
	public void set(int row, LineData data) {
		if(row != currentRow) {
			throw new IllegalStateException("Can only set the current row. Request to set " + row + ", when current is "
					+ currentRow);
		}
		if (!Objects.equals(data, currentData)) {
			throw new IllegalStateException("Can only set the current data.");
		}
		/* The current data has been updated in our internal buffer. All we do
		 * then is record the width, index the row and write the row data.
		 */
		try {
			/* Compute the maximum number of bytes this 1 row can require */
			var mrs = getMaxRowSize();
			// This reserves room for a full-width row plus the 2-byte width prefix written just
			// below.
			backing.ensureHave(mrs + 2);
			index.index(row, backing.buffer().position());
			backing.buffer().putShort((short) getWidth());
			if (mode == Mode.PLAIN) {
				backing.buffer().put(currentData.getData());
			} else {
				deflater.setInput(currentData.getData());
				// finish() makes the deflater emit the whole row as one complete stream, which
				// get() can inflate on its own.
				deflater.finish();
				deflater.deflate(backing.buffer());
				deflater.reset();
			}
		} finally {
			// The pending row is released even if writing fails, so a later get() is not blocked.
			currentRow = -1;
			currentData = null;
		}
	}

	@Override
	protected void resizeBuffer(int from, int to) {
		index.resize(from, to);
	}

	private int getMaxRowSize() {
		return ByteBufferRow.Part.bytes(getMaximumWidth());
	}

	private int getCurrentRowSize() {
		return ByteBufferRow.Part.bytes(getWidth());
	}
}
