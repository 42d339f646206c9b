package com.sshtools.terminal.emulation.util;

import java.util.Objects;

/**
 * A cell position on the screen or in the buffer, as a column and a row.
 */
public class Cell {

	public final static Cell ZERO = new Cell(0, 0);

	public final int x;
	public final int y;

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Cell(Cell cell) {
		this(cell.x, cell.y);
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Cell other = (Cell) obj;
		return x == other.x && y == other.y;
	}

	@Override
	public String toString() {
		return "Cell [x=" + x + ", y=" + y + "]";
	}
}
