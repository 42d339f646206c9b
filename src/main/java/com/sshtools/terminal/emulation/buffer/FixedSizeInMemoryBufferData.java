/*
 * Keeps every row in one in-memory ByteBuffer of size × bytesPerRow() bytes, allocated on the
 * first getBuffer call and dropped by reset so the next call allocates afresh. Resizing adjusts
 * the limit within the capacity, or allocates a larger buffer and copies the old bytes from the
 * start. Rows are wrapped as FixedByteBufferRow, and once closed getBuffer throws
 * IllegalStateException.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.Buffers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedSizeInMemoryBufferData extends AbstractByteBufferData {
	private static Logger log = LoggerFactory.getLogger(FixedSizeInMemoryBufferData.class);
	
	private ByteBuffer buffer;
	
	private boolean closed;

	@Override
	public int getMaximumSize(int defaultValue) {
		return defaultValue;
	}

	@Override
	protected LineData createLineData(int row, ByteBuffer buffer) {
		return new FixedByteBufferRow(row, this, buffer);
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		if (buffer != null) {
			log.info("Resetting buffer");
			buffer.clear();
			this.buffer = null;
		}
	}

	@Override
	protected void onResizeBuffer(int from, int to) {

		int mw = getMaximumWidth();
		var bw = bytesPerRow();
		var req = to * bw;
		var oldBuffer = getBuffer();

		if (req != oldBuffer.limit()) {

			// The replacement buffer is sized by getSize() inside getBuffer.
			if (req > oldBuffer.capacity()) {
				buffer = null;
				var nb = getBuffer();
				oldBuffer.rewind();
				nb.put(oldBuffer);
			} else {
				oldBuffer.position(0);
				oldBuffer.limit(req);
			}
			if (log.isInfoEnabled())
				log.info("Buffer limit change to {} [{}] ({} rows, bytes per row {}, max width {})", buffer.limit(), req, to, bw, mw);
		}

	}

	@Override
	protected ByteBuffer getBuffer() {

		if (closed)
			throw new IllegalStateException("Buffer is closed.");

		if (buffer == null) {
			int bytesPerRow = bytesPerRow();
			int sz = getSize();
			int total = sz * bytesPerRow;
			log.info(String.format(
					"Allocated %d bytes for the buffer (%d bytes per row, with %d rows)",
					total, bytesPerRow, sz));
			buffer = Buffers.allocateDefault(total);
		}
		return buffer;
	}

	@Override
	protected void checkMaximumSize(int size) {
		long bpr = bytesPerRow();
		// Long arithmetic keeps the product from overflowing and one row of headroom is kept.
		// Example: at 1606 bytes per row the largest allowed size is 1,337,161 rows.
		if (size * bpr > Integer.MAX_VALUE - bpr) {
			throw new IllegalArgumentException(MessageFormat.format(
					"Maximum in memory buffer size for this configuration is"
							+ " {0} rows.",
					(Integer.MAX_VALUE - bpr)
							/ bpr));
		}
	}

	@Override
	public void close() throws IOException {
		if(!closed) {
			closed = true;
			// closed is set first, so a second close does nothing and getBuffer throws from then
			// on.
			reset();
		}
	}
}
