package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.SGRState;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Rows below the scrollback limit live in the scrollback buffer; higher rows map to the viewport
 * at row minus that limit.
 */
public class SplitBuffer implements BufferData {
	
	private BufferData viewportBuffer;
	private BufferData scrollbackBuffer;
	
	private final Map<ConfigurationListener, ConfigurationListener> listeners = new HashMap<>();

	public SplitBuffer(BufferData viewportBuffer, BufferData scrollbackBuffer) {
		this.viewportBuffer = viewportBuffer;
		this.scrollbackBuffer = scrollbackBuffer;
	}
	
	public BufferData viewportBufferData() {
		return viewportBuffer;
	}
	
	public BufferData scrollbackBufferData() {
		return scrollbackBuffer;
	}
	
	@Override
	public void addConfigurationListener(ConfigurationListener listener) {
		// The proxy reports this split buffer as the source. It is kept in the map so removal can
		// pass the same instance to both buffers; a listener already added is not added again.
		if (listeners.containsKey(listener))
			return;
		ConfigurationListener proxyListener = (data, changes) -> listener.configurationChanged(this, changes);
		viewportBuffer.addConfigurationListener(proxyListener);
		scrollbackBuffer.addConfigurationListener(proxyListener);
		listeners.put(listener, proxyListener);
	}

	@Override
	public void clear(int row, int len, int column, int width, boolean affectsAttributes, int start, int end,
			Optional<SGRState> initAttr) {
		// Partial clears are only allowed inside the viewport; only a clear starting at row 0 that
		// covers the full size or the full limit reaches the scrollback.
		if (row == 0 && len == getSize()) {
			// Clear everything
			viewportBuffer.clear(0, viewportBuffer.getSize());
			scrollbackBuffer.clear(0, scrollbackBuffer.getSize());
		} else if(row == 0 && len == getLimit()) {
			viewportBuffer.clear(0, viewportBuffer.getLimit());
			scrollbackBuffer.clear(0, scrollbackBuffer.getLimit());
		}
		else {
			if(row < scrollbackBuffer.getLimit()) {
				throw new UnsupportedOperationException("A split buffer can only clear everything or within the viewport. Row " + row + " is not, the scrollback buffer is " +scrollbackBuffer.getLimit());
			}
			viewportBuffer.clear(viewportRow(row), len, column, width, affectsAttributes, viewportRow(start), viewportRow(end), initAttr);
		}
	}

	@Override
	public void close() throws IOException {
		// The scrollback buffer is closed even if closing the viewport throws.
		try {
			viewportBuffer.close();
		} finally {
			scrollbackBuffer.close();
		}
	}

	@Override
	public int copy(int src, int dest, int len, int start, int end) {
		if(src < scrollbackBuffer.getLimit() || dest < scrollbackBuffer.getLimit()) {
			throw new IllegalArgumentException("Cannot copy to/from scrollback buffer at " + src + "-" + dest + ".");
		} else {
			return viewportBuffer.copy(viewportRow(src), viewportRow(dest), len, viewportRow(start), viewportRow(end));
		}
	}

	@Override
	public void deleteCharacters(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		if(row < scrollbackBuffer.getLimit()) {
			throw new IllegalArgumentException("Cannot delete characters from scrollback buffer at " + row + ".");
		} else {
			viewportBuffer.deleteCharacters(viewportRow(row), col, len, affectAttributes, attr);
		}
	}

	@Override
	public void deleteLines(int row, int len, boolean affectsAttributes, int start, int end,
			Optional<SGRState> initAttr) {
		var vprow = viewportRow(row);
		if(vprow >= 0) {
			viewportBuffer.deleteLines(vprow, len, affectsAttributes, viewportRow(start), viewportRow(end), initAttr);
		} else {
			// Above the viewport, only deletes that start at row 0 go to the scrollback.
			if(row == 0) {
				scrollbackBuffer.deleteLines(row, len);
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}

	@Override
	public LineData emptyRow() {
		return viewportBuffer.emptyRow();
	}

	@Override
	public LineData get(int row) {
		int sbsz = scrollbackBuffer.getLimit();
		int vpsz = viewportBuffer.getSize();
		if(row >= sbsz) {
			/* This is a request for a row from the current buffer. We only ever return
			 * a contiguous row so that a full list of data will be available to read,
			 * but we may (and certainly will) copy the data around. So when the row
			 * is > the currently limit, we will insert sufficient lines at the bottom
			 */
			
			/* First, number of lines beyond the scrollback */
			int from = row - sbsz;
			if(from < vpsz) {
				return viewportBuffer.get(from);
			} else { 
				/* How far off is it from being a viewport chunk. Copy all viewport rows,
				 * plus the missing, along with our own new scrollback rows */
				int diff = from - vpsz + 1;
				for(int i = 0 ; i < diff; i++) {
					int sbrow = i + sbsz;
					// Each scrollback row is committed before the next is fetched, because a
					// long-term buffer allows only one outstanding row.
					var sbline = scrollbackBuffer.get(sbrow);
					if(i < vpsz) {
						var vpline = viewportBuffer.get(i);
						sbline.copyFrom(vpline);
					}
					if(scrollbackBuffer instanceof LongTermBufferData) {
						((LongTermBufferData)scrollbackBuffer).set(sbrow, sbline);
					}
				}
				
				/* Now, lets 'scroll' the viewport buffer, as we've just inserted this many rows
				 * into the scrollback (which filled the current buffer)
				 */
				var remain = Math.min(vpsz, diff);
				// The shift never exceeds the viewport size, even when more rows than that were
				// appended.
				if(remain > 0)
					viewportBuffer.insertUp(vpsz - 1, remain);
				else
					for(int i = 0 ; i < vpsz; i++) {
						viewportBuffer.clear(i);
					}
				
				// The scrollback limit has grown by diff, so this call now resolves inside the
				// viewport.
				return get(row);
			}
		} else {
			return scrollbackBuffer.get(row);
		}
	}

	@Override
	public CharBuffer getBlankLine() {
		return viewportBuffer.getBlankLine();
	}

	@Override
	public Charset getCharset() {
		return viewportBuffer.getCharset();
	}

	@Override
	public CharsetDecoder getDecoder() {
		return viewportBuffer.getDecoder();
	}

	@Override
	public IntBuffer getDefaultAttributes() {
		return viewportBuffer.getDefaultAttributes();
	}

	@Override
	public int getLimit() {
		// This is the total row count across both buffers; scrollback rows come first.
		return viewportBuffer.getLimit() + scrollbackBuffer.getLimit();
	}

	@Override
	public int getMaximumWidth() {
		return viewportBuffer.getMaximumWidth();
	}

	@Override
	public int getSize() {
		int sz = viewportBuffer.getSize() + scrollbackBuffer.getSize();
		// If the sum overflows it goes negative, which this assert reports when assertions are
		// enabled.
		assert sz > -1 : "Scrollback buffer and viewport buffer together exceed maximum possible";
		return sz;
	}

	@Override
	public int getWidth() {
		return viewportBuffer.getWidth();
	}

	@Override
	public void insertDown(int row, int len, int start, int end, Optional<SGRState> attr) {
		if(row < scrollbackBuffer.getLimit()) {
			throw new IllegalArgumentException("Cannot insert down into scrollback buffer at " + row + ".");
		} else {
			viewportBuffer.insertDown(viewportRow(row), len, viewportRow(start), viewportRow(end), attr);
		}
	}

	@Override
	public void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		if(row < scrollbackBuffer.getLimit()) {
			throw new IllegalArgumentException("Cannot insert spaces into scrollback buffer at " + row + ".");
		} else {
			viewportBuffer.insertSpaces(viewportRow(row), col, len, affectAttributes, attr);
		}
	}

	@Override
	public void insertUp(int row, int len, int start, int end, Optional<SGRState> state) {
		if(row < scrollbackBuffer.getLimit()) {
			throw new IllegalArgumentException("Cannot insert up into scrollback buffer at " + row + ".");
		} else {
			viewportBuffer.insertUp(viewportRow(row), len, viewportRow(start), viewportRow(end), state);
		}
	}

	@Override
	public void removeConfigurationListener(ConfigurationListener listener) {
		var proxy = listeners.remove(listener);
		if(proxy != null) {
			viewportBuffer.removeConfigurationListener(proxy);
			scrollbackBuffer.removeConfigurationListener(proxy);
		}
	}

	@Override
	public void reset() throws IOException {
		viewportBuffer.reset();
		scrollbackBuffer.reset();
	}

	@Override
	public void setCharset(Charset charset) {
		viewportBuffer.setCharset(charset);
		scrollbackBuffer.setCharset(charset);
	}

	@Override
	public void setLimit(int row) {
		// Below the viewport size the limit applies to the viewport alone. Otherwise, fetching the
		// last row forces scrollback rows to be filled in.
		if(row < viewportBuffer.getSize()) {
			viewportBuffer.setLimit(row);
		} else {
			/* Cause a few scrollback rows to be back filled */
			get(row - 1);
		}
	}

	@Override
	public void setMaximumWidth(int cols) {
		viewportBuffer.setMaximumWidth(cols);
		scrollbackBuffer.setMaximumWidth(cols);
	}

	@Override
	public void setSize(int size) {
		// A size smaller than the viewport drops all scrollback. A larger size gives the
		// scrollback whatever exceeds the viewport.
		if(size < viewportBuffer.getSize()) {
			scrollbackBuffer.setSize(0);
			viewportBuffer.setSize(size);
		} else {
			var sb = size - viewportBuffer.getSize();
			if(sb > -1)
				scrollbackBuffer.setSize(sb);
		}
	}

	@Override
	public void setWidth(int width) {
		viewportBuffer.setWidth(width);
		scrollbackBuffer.setWidth(width);
	}

	@Override
	public int getMaximumSize(int defaultMaxSize) {
		var ms = viewportBuffer.getMaximumSize(defaultMaxSize) + scrollbackBuffer.getMaximumSize(0);
		// An int overflow of the sum shows up as a negative value, which is clamped to
		// Integer.MAX_VALUE.
		return ms < 0 ? Integer.MAX_VALUE : ms;
	}

	private int viewportRow(int row) {
		return row - scrollbackBuffer.getLimit();
	}
}
