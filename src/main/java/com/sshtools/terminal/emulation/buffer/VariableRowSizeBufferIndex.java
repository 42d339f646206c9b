package com.sshtools.terminal.emulation.buffer;

import java.nio.IntBuffer;

/**
 * Where it is not possible to know the size of a row when writing the buffer, the index
 * just stores the start offset of each row, and the length of a row is the difference
 * between the next row's offset and its own (or -1 for the last row).
 */
public final class VariableRowSizeBufferIndex implements ByteBufferDataIndex {

	/**
	 * This holds one start offset per row, indexed by row number.
	 */
	private IntBuffer indexes;
	
	private BufferData bufferData;
	
	public VariableRowSizeBufferIndex() {
		indexes = IntBuffer.allocate(1024);
	}

	@Override
	public void init(BufferData bufferData) {
		this.bufferData = bufferData;
	}

	@Override
	public int rowToOffset(int row) {
		return indexes.get(row);
	}

	@Override
	public int rowLength(int row) {
		// With offsets 0, 40 and 95, row 1 has length 55. The last row in use has no successor and
		// returns -1.
		return row == bufferData.getLimit() - 1 ? -1 : rowToOffset(row + 1) - rowToOffset(row);
	}

	@Override
	public void resize(int from, int to) {
		var oldBuffer = indexes;
		if(to > oldBuffer.capacity()) {
			reallocate(to);
			oldBuffer.rewind();
			indexes.put(oldBuffer);
		}
		else if(to < oldBuffer.capacity()) {
			reallocate(to);
			oldBuffer.position(0);
			// When shrinking, only the first `to` entries are copied over.
			oldBuffer.limit(to);
			indexes.put(oldBuffer);
		}
	}
	
	private void reallocate(int to) {
		// This rounds to the next multiple of 1024 above `to`: 1000 becomes 1024, and 1024 becomes
		// 2048.
		indexes = IntBuffer.allocate(((to / 1024) + 1) * 1024);
	}

	@Override
	public int index(int row, int position) {
		// The previous offset for the row is returned.
		var was = indexes.get(row);
		indexes.put(row, position);
		return was;
	}
}
