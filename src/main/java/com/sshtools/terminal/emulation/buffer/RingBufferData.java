/*
 * Wraps another BufferData and forwards nearly every call to it, mapping the row through row %
 * size only in get and deleteCharacters, so those row numbers wrap around the delegate's size. The
 * clear, copy, insert and deleteLines operations pass their indices unchanged. Configuration
 * changes raised by the delegate are re-fired to this object's own listeners through a listener
 * added in the constructor and removed on close.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.SGRState;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Optional;

public class RingBufferData extends BaseBufferData {

	private final BufferData delegate;
	private int limit;
	private final ConfigurationListener delegateListener;

	public RingBufferData(BufferData delegate) {
		this.delegate = delegate;
		this.delegateListener = new BufferData.ConfigurationListener() {
			@Override
			public void configurationChanged(BufferData data, ConfigurationChange ... changes) {
				fireBufferDataChange(changes);
			}
		};
		// Registered here so every change the delegate reports reaches listeners of this wrapper.
		delegate.addConfigurationListener(delegateListener);
	}
	
	@Override
	public void close() throws IOException {
		try {
			delegate.close();
		}
		finally {
			// Unregisters even when closing the delegate throws.
			delegate.removeConfigurationListener(delegateListener);
		}
	}

	@Override
	public void clear(int row, int len, int column, int width, boolean affectsAttributes,
			int start, int end, Optional<SGRState> initAttr) {
		delegate.clear(row, len, column, width, affectsAttributes, start, end, initAttr);
	}

	@Override
	public int copy(int src, int dest, int len, int start, int end) {
		return delegate.copy(src, dest, len, start, end);
	}

	@Override
	public void deleteCharacters(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		// Only the row is wrapped; column and length go through unchanged.
		delegate.deleteCharacters(translate(row), col, len, affectAttributes, attr);
	}


	@Override
	public void deleteLines(int row, int len, boolean affectsAttributes, int start, int end, Optional<SGRState> initAttr) {
		delegate.deleteLines(row, len, affectsAttributes, start, end, initAttr);
	}

	@Override
	public CharBuffer getBlankLine() {
		return delegate.getBlankLine();
	}

	@Override
	public Charset getCharset() {
		return delegate.getCharset();
	}

	@Override
	public CharsetDecoder getDecoder() {
		return delegate.getDecoder();
	}

	@Override
	public IntBuffer getDefaultAttributes() {
		return delegate.getDefaultAttributes();
	}

	@Override
	public int getLimit() {
		return delegate.getLimit();
	}

	@Override
	public int getMaximumWidth() {
		return delegate.getMaximumWidth();
	}

	@Override
	public int getSize() {
		return delegate.getSize();
	}

	@Override
	public int getWidth() {
		return delegate.getWidth();
	}

	@Override
	public void insertDown(int row, int len, int start, int end, Optional<SGRState> attr) {
		delegate.insertDown(row, len, start, end, attr);
	}

	@Override
	public void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		delegate.insertSpaces(row, col, len, affectAttributes, attr);
	}

	@Override
	public void insertUp(int row, int len, int start, int end, Optional<SGRState> state) {
		delegate.insertUp(row, len, start, end, state);
	}

	@Override
	public void reset() throws IOException {
		delegate.reset();
		// Once the delegate has reset, the limit is set to one through the delegate.
		setLimit(1);
	}

	@Override
	public LineData get(int row) {
		return delegate.get(translate(row));
	}

	@Override
	public void setCharset(Charset charset) {
		delegate.setCharset(charset);
	}

	@Override
	public void setLimit(int limit) {
		delegate.setLimit(limit);
	}

	@Override
	public void setMaximumWidth(int cols) {
		delegate.setMaximumWidth(cols);
	}

	@Override
	public void setSize(int size) {
		delegate.setSize(size);
	}

	@Override
	public void setWidth(int width) {
		delegate.setWidth(width);
	}

	@Override
	public LineData emptyRow() {
		return delegate.emptyRow();
	}

	private int ringSize() {
		return delegate.getSize();
	}

	/**
	 * Example: with size 100, row 205 maps to 5; a negative row stays negative, and a size of 0
	 * makes % throw ArithmeticException.
	 */
	private int translate(int row) {
		return row % ringSize();
	}
}
