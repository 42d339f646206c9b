/*
 * Buffer data that can also store a given row from line data.
 */
package com.sshtools.terminal.emulation.buffer;

public interface LongTermBufferData extends BufferData {

	void set(int row, LineData scratch);

}
