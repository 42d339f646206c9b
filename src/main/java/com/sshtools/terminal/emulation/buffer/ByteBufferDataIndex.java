/*
 * Declares how a BufferData's rows map to offsets, lengths and per-position indices, bound by init
 * and updated on resize.
 */
package com.sshtools.terminal.emulation.buffer;

public interface ByteBufferDataIndex {
	void init(BufferData data);

	int rowToOffset(int row);

	int rowLength(int row);

	void resize(int from, int to);

	int index(int row, int position);

}
