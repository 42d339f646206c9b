package com.sshtools.terminal.emulation;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A heap byte buffer that grows when a write needs more room than it has. It behaves like a
 * {@link ByteBuffer} (position, limit, flip and so on), but writes past the capacity replace the
 * backing buffer with a larger one holding the same bytes and position. While the limit is at the
 * capacity (the usual state when writing) it moves with the capacity.
 */
public class DynamicByteBuffer {

	public static Logger LOG = LoggerFactory.getLogger(DynamicByteBuffer.class);

	private ByteBuffer buffer;

	/**
	 * @param initialCapacity initial capacity in bytes
	 */
	public DynamicByteBuffer(int initialCapacity) {
		this(ByteBuffer.allocate(initialCapacity));
	}

	/**
	 * Uses the given buffer, its position and limit, until it must grow.
	 * 
	 * @param buffer initial buffer
	 */
	public DynamicByteBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * Relative put of one byte, growing if the limit is reached.
	 * 
	 * @param b byte
	 * @return this for chaining
	 */
	public DynamicByteBuffer put(byte b) {
		ensureRemaining(1);
		buffer.put(b);
		return this;
	}

	/**
	 * Relative put of all of the bytes, growing if needed.
	 * 
	 * @param src bytes
	 * @return this for chaining
	 */
	public DynamicByteBuffer put(byte[] src) {
		ensureRemaining(src.length);
		buffer.put(src);
		return this;
	}

	/**
	 * Absolute put of part of an array at the given index, growing if needed. The position is not
	 * changed.
	 * 
	 * @param index index to write at
	 * @param src   bytes
	 * @param off   offset in src
	 * @param len   number of bytes
	 * @return this for chaining
	 */
	public DynamicByteBuffer put(int index, byte[] src, int off, int len) {
		ensureLimit(index + len);
		buffer.put(index, src, off, len);
		return this;
	}

	/**
	 * Absolute put of bytes from another buffer, taken from its absolute offset (within its
	 * limit), at the given index, growing if needed. Neither position is changed.
	 * 
	 * @param index index to write at
	 * @param src   source buffer
	 * @param off   absolute offset in the source
	 * @param len   number of bytes
	 * @return this for chaining
	 */
	public DynamicByteBuffer put(int index, DynamicByteBuffer src, int off, int len) {
		ensureLimit(index + len);
		buffer.put(index, src.buffer, off, len);
		return this;
	}

	public int position() {
		return buffer.position();
	}

	/**
	 * Sets the position, growing like a write when it lies past the limit.
	 * 
	 * @param position new position
	 * @return this for chaining
	 */
	public DynamicByteBuffer position(int position) {
		ensureLimit(position);
		buffer.position(position);
		return this;
	}

	public int limit() {
		return buffer.limit();
	}

	public DynamicByteBuffer flip() {
		buffer.flip();
		return this;
	}

	public DynamicByteBuffer rewind() {
		buffer.rewind();
		return this;
	}

	public boolean hasRemaining() {
		return buffer.hasRemaining();
	}

	/**
	 * @return the backing array of the current buffer (it changes when the buffer grows)
	 */
	public byte[] array() {
		return buffer.array();
	}

	/**
	 * @return the current buffer (it changes when the buffer grows)
	 */
	public ByteBuffer getByteBuffer() {
		return buffer;
	}

	/**
	 * Reads the bytes from the position to the limit, like {@link ByteBuffer#get(byte[])}, so the
	 * position ends at the limit. A following {@link #flip()} makes the same bytes readable again.
	 * 
	 * @return bytes
	 */
	public byte[] toBytes() {
		var b = new byte[buffer.remaining()];
		buffer.get(b);
		return b;
	}

	private void ensureRemaining(int len) {
		if (buffer.remaining() < len)
			ensureLimit(buffer.position() + len);
	}

	private void ensureLimit(int required) {
		if (required <= buffer.limit())
			return;
		if (required > buffer.capacity()) {
			var newBuffer = ByteBuffer.allocate((int) Math.min(Integer.MAX_VALUE - 8,
					Math.max(required, (long) buffer.capacity() * 2)));
			if (LOG.isTraceEnabled())
				LOG.trace("Growing buffer from {} to {}", buffer.capacity(), newBuffer.capacity());
			var pos = buffer.position();
			var atCapacity = buffer.limit() == buffer.capacity();
			buffer.clear();
			newBuffer.put(buffer);
			newBuffer.position(pos);
			buffer = atCapacity ? newBuffer : newBuffer.limit(required);
		} else
			buffer.limit(required);
	}
}
