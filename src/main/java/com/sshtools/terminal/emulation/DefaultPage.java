/*
 * Holds one page's mutable terminal state: the cursor, the window base, the height, four margins,
 * a pointer shape stack, a placements collection and the BufferData whose width gives the column
 * count. Margins are stored as set and clamped on every read to the current height and width. A
 * stored 0 for the bottom or right margin reads back as the last row or column. The copying
 * constructor starts a page on a new buffer from another page's state. hardReset empties the
 * buffer, placements and shapes, while softReset only resets the margins to cover the whole page.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.buffer.BufferData;
import com.sshtools.terminal.emulation.buffer.SplitBuffer;
import com.sshtools.terminal.emulation.emulator.PointerShape;
import com.sshtools.terminal.emulation.placements.DefaultPlacements;
import com.sshtools.terminal.emulation.placements.Placements;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A page is a contained part of a terminal with it's own buffer, placements
 * etc.
 */
public class DefaultPage implements Page {
	public static Logger LOG = LoggerFactory.getLogger(DefaultPage.class);

	private int cursorY;
	private int cursorX;
	private int windowBase;
	private int height;
	private final Placements placements;
	private final Stack<PointerShape> shapes = new Stack<>();
	private final BufferData data;
	private final String name;
	/**
	 * A stored 0 in bottomMargin or rightMargin means no margin is set and is read back as the
	 * last row or column, while 0 in topMargin or leftMargin is simply the first row or column.
	 */
	private int bottomMargin;
	private int topMargin;
	private int leftMargin;
	private int rightMargin;

	
	public int columns() {
		return data.getWidth();
	}

	public final int getTopMargin() {
		// The clamp to 0..height-1 happens on each read, so a margin set before the page shrank
		// still comes back in range.
		return Math.max(0, Math.min(topMargin, height() - 1));
	}

	public final int getLeftMargin() {
		return Math.max(0, Math.min(leftMargin, columns() - 1));
	}

	public final int getRightMargin() {
		return rightMargin == 0 ? columns() - 1 : Math.min(rightMargin, columns() - 1);
	}

	public final int getBottomMargin() {
		return bottomMargin == 0 ? height() - 1 : Math.min(bottomMargin, height() - 1);
	}

	public final void setVerticalMargin(int top, int bottom) {
		if (top > bottom) {
			int tmp = bottom;
			bottom = top;
			top = tmp;
		}
		// For example, with height 24, setVerticalMargin(30, 5) swaps the values to 5 and 30,
		// clamps 30 to 23, then stores 23 as 0, which getBottomMargin reads back as 23.
		if (bottom > height() - 1) {
			bottom = height() - 1;
		}
		if (bottom == height() - 1) {
			bottom = 0;
		}
		if (top < 0) {
			top = 0;
		}
		topMargin = top;
		bottomMargin = bottom;
		if (LOG.isDebugEnabled())
			LOG.debug("setBottomMargin top=" + topMargin + " bottom=" + bottomMargin);
	}

	public final void setHorizontalMargin(int left, int right) {
		if (left > right) {
			int tmp = right;
			right = left;
			left = tmp;
		}
		if (right > columns() - 1) {
			right = columns() - 1;
		}
		// A right margin at the last column is stored as the 0 sentinel, the same way as the
		// bottom margin.
		if (right == columns() - 1) {
			right = 0;
		}
		if (left < 0) {
			left = 0;
		}
		leftMargin = left;
		rightMargin = right;
		if (LOG.isDebugEnabled())
			LOG.debug("setHorizontalMargin left=" + left + " right=" + rightMargin);
	}

	protected DefaultPage(String name, BufferData data, int width, int height) {
		this.name = name;
		this.data = data;
		placements = new DefaultPlacements();
		this.height = height;
		// The column count lives in the buffer, so the width is pushed into it rather than kept in
		// a field.
		data.setWidth(width);
	}

	protected DefaultPage(String name, BufferData data, DefaultPage current) {
		this.name = name;
		this.data = data;
		height = current.height();
		// The placements are the same object as the source page's, while the shape stack below is
		// a new stack holding the same shapes.
		placements = current.placements;
		data.setWidth(current.columns());
		// The cursor keeps its screen row, which is its row in the new buffer, kept inside the page
		// height.
		cursorY = Math.min(height - 1, current.cursorY() - Math.max(0, current.data().getLimit() - height));
		cursorX = current.cursorX;
		// The window shows the end of the new buffer.
		windowBase = Math.max(0, data.getLimit() - height);
		shapes.addAll(current.shapes);
		bottomMargin = current.bottomMargin;
		topMargin = current.topMargin;
		leftMargin = current.leftMargin;
		rightMargin = current.rightMargin;
	}

	public DefaultPage(BufferData data) {
		this.data = data;
		name = "Default";
		// Height starts at 0 here, so until height(int) is called getBottomMargin returns -1.
		placements = new DefaultPlacements();
	}

	@Override
	public final int cursorY() {
		return cursorY;
	}

	@Override
	public final void cursorY(int cursorY) {
		this.cursorY = cursorY;
	}

	@Override
	public final int cursorX() {
		return cursorX;
	}

	@Override
	public final void cursorX(int cursorX) {
		this.cursorX = cursorX;
	}

	@Override
	public final int windowBase() {
		return windowBase;
	}

	@Override
	public final void windowBase(int windowBase) {
		this.windowBase = windowBase;
	}

	@Override
	public final int height() {
		return height;
	}

	@Override
	public final void height(int height) {
		this.height = height;
	}

	@Override
	public final Placements placements() {
		return placements;
	}

	@Override
	public final Stack<PointerShape> shapes() {
		return shapes;
	}

	@Override
	public final BufferData data() {
		return data;
	}

	@Override
	public final void hardReset(Viewport<?, ?> viewport) {
		/* Reset entire screen */
		/* Clear the screen and scrollback */
		if (data instanceof SplitBuffer)
			((SplitBuffer) data).scrollbackBufferData().setLimit(0);
		else
			data.setSize(height);
		// A scrollback is emptied, keeping its size; any other buffer is sized to the screen. Either
		// way the whole visible height is cleared next.
		data.clear(0, height);
		// The cursor and margins are left as they are. The placements cleared below are shared
		// with any page built from this one by the copying constructor.
		windowBase = 0;
		data.setLimit(0);
		placements.clear();
		shapes.clear();
	}

	@Override
	public void softReset(Viewport<?, ?> viewport) {
		setVerticalMargin(0, 0);
		setHorizontalMargin(0, 0);
	}

	@Override
	public final String name() {
		return name;
	}
}
