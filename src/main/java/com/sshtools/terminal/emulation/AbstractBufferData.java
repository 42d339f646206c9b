/*
 * Holds the plain state every buffer shares: width, height, size in rows, window base, cursor
 * position and selection cells. Size, width and height can be set publicly. Window base, cursor
 * and selection change only through protected setters, so only subclasses move them, and row
 * storage is left to subclasses.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.util.Cell;

public abstract class AbstractBufferData implements BufferData {

	private int size;
	private int width;
	private int windowBase;
	private int height;
	private int cursorY;
	private int cursorX;
	private Cell selectEnd;
	private Cell selectBegin;

	@Override
	public int getCursorX() {
		return cursorX;
	}
	
	@Override
	public int getCursorY() {
		return cursorY;
	}
	
	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getWindowBase() {
		return windowBase;
	}

	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public int getSize() {
		return size;
	}
	
	@Override
	public Cell getSelectBegin() {
		return selectBegin;
	}

	@Override
	public Cell getSelectEnd() {
		return selectEnd;
	}

	@Override
	public void setSize(int size) {
		// Only the upper bound is checked against getMaximumSize(): with a maximum of 1000,
		// setSize(1000) succeeds and setSize(1001) throws, while zero or negative values are
		// stored as given.
		if (size <= getMaximumSize()) {
			this.size = size;
		} else {
			throw new IllegalArgumentException(
					String.format("Size of %d exceeds maximum size of %d", size, getMaximumSize()));
		}
	}
	
	@Override
	public void setWidth(int width) {
		this.width = width;
	}
	
	protected void setWindowBase(int windowBase) {
		this.windowBase = windowBase;
	}
	
	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	protected void setCursorY(int cursorY) {
		this.cursorY = cursorY;
	}
	
	protected void setCursorX(int cursorX) {
		this.cursorX = cursorX;
	}

	protected void setSelectEnd(Cell selectEnd) {
		this.selectEnd = selectEnd;
	}
	
	protected void setSelectBegin(Cell selectBegin) {
		this.selectBegin = selectBegin;
	}
	

}
