/*
 * Keeps the terminal's rows in a direct ByteBuffer, allocated lazily at rows times bytes per row;
 * resizing copies old contents into a fresh buffer, and closing discards it for good.
 */
package com.sshtools.terminal.emulation;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Basic in-memory implementation of {@link BufferData}, stored within a
 * direct {@link ByteBuffer}.
 */
public class InMemoryBufferData extends AbstractByteBufferData {
	private int maximumSize = 1024;
	private ByteBuffer buffer;
	private boolean closed;

	public InMemoryBufferData(String charset) {
		super(charset);
	}

	@Override
	public int getMaximumSize() {
		return maximumSize;
	}

	public void setMaximumSize(int maximumSize) {
		this.maximumSize = maximumSize;
	}

	@Override
	public void setSize(int size) {
		int oldSize = getSize();
		if (oldSize != size) {
			// The size is set first so that getBuffer allocates for the new row count.
			super.setSize(size);
			int req = size * bytesPerRow();
			ByteBuffer buf = getBuffer();
			if (req > buf.capacity()) {
				/* Resize */
				buffer = null;
				getBuffer();
				// Growing copies every old row to the start of the larger buffer.
				buf.rewind();
				buffer.put(buf);
			} else if(req < buf.capacity()) {
				/* Resize */
				buffer = null;
				getBuffer();
				// Shrinking keeps the bottom rows: 10 rows of 8 bytes cut to 6 gives req 48, so
				// copying starts at byte 32.
				buf.position(buf.capacity() - req);
				buffer.put(buf);
			}
		}		
	}
	
	@Override
	protected ByteBuffer getBuffer() {
		// Once closed, access fails instead of reallocating.
		if(closed)
			throw new IllegalStateException("Buffer is closed.");
		if (buffer == null) {
			buffer = ByteBuffer.allocateDirect(bytesPerRow() * getSize());
		}
		return buffer;
	}

	@Override
	public void close() throws IOException {
		if(!closed) {
			closed = true;
			if (buffer != null) {
				buffer.clear();
				buffer = null;
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		try(InMemoryBufferData mmbd = new InMemoryBufferData("ISO-8859-1")) {
			testBuffer(mmbd);
		}
	}
}
