/*
 * Row whose allocated width is the buffer's maximum width, so each row reserves room for the
 * widest the buffer can become.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.Buffers;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedByteBufferRow extends ByteBufferRow {

	public static Logger log = LoggerFactory.getLogger(FixedByteBufferRow.class);

	public FixedByteBufferRow(BufferData buffer) {
		super(buffer);
	}
	
	public FixedByteBufferRow(int row, BufferData buffer, ByteBuffer data) {
		super(row, buffer, data);
	}

	@Override
	public LineData clone(int row, BufferData buffer) {
		// Sized by the target buffer's maximum width and filled from this row's data, which is
		// rewound before and after so its position stays 0.
		var bb = Buffers.allocateDefault(ByteBufferRow.Part.bytes(buffer.getMaximumWidth()));
		var data = getData();
		data.rewind();
		bb.put(data);
		data.rewind();
		bb.flip();
		return new FixedByteBufferRow(row, buffer, bb);
	}

	@Override
	public int getAllocatedWidth() {
		return getBufferData().getMaximumWidth();
	}
}
