/*
 * Describes a page's state: its cursor, window base, height, margins, buffer, placements and
 * pointer shapes. The accessors are abstract, while each mutator has a default body that throws
 * UnsupportedOperationException, so a read-only implementation only has to supply the getters.
 * EMPTY_PAGE is such a page, with zero size, empty placements and empty buffer data, and every
 * setter on it throws.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.buffer.BufferData;
import com.sshtools.terminal.emulation.emulator.PointerShape;
import com.sshtools.terminal.emulation.placements.Placements;

import java.util.Stack;

/**
 * A page is a contained part of a terminal with it's own buffer, placements
 * etc.
 */
public interface Page {

	/**
	 * A shared zero-size page that reports 0 for every position, size and margin.
	 */
	public final static Page EMPTY_PAGE = new Page() {
		
		protected final static Stack<PointerShape> EMPTY_STACK = new Stack<>();

		@Override
		public int cursorY() {
			return 0;
		}

		@Override
		public int cursorX() {
			return 0;
		}

		@Override
		public int windowBase() {
			return 0;
		}

		@Override
		public int height() {
			return 0;
		}

		@Override
		public Placements placements() {
			return Placements.EMPTY;
		}

		@Override
		public Stack<PointerShape> shapes() {
			return EMPTY_STACK;
		}

		@Override
		public BufferData data() {
			return BufferData.EMPTY_DATA;
		}

		@Override
		public String name() {
			return "Empty";
		}

		@Override
		public int getTopMargin() {
			return 0;
		}

		@Override
		public int getLeftMargin() {
			return 0;
		}

		@Override
		public int getRightMargin() {
			return 0;
		}

		@Override
		public int getBottomMargin() {
			return 0;
		}

		@Override
		public int columns() {
			return 0;
		}
		
	};

	String name();

	int cursorY();
	
	int cursorX();

	int windowBase();

	int height();

	Placements placements();

	Stack<PointerShape> shapes();

	BufferData data();

	int getTopMargin();

	int getLeftMargin();

	int getRightMargin();

	int getBottomMargin();

	int columns();

	default boolean isVerticalMarginSet() {
		// For example, with height 24, margins of 0..23 give false and 2..23 give true. On
		// EMPTY_PAGE the height is 0, and 0 < -1 is false, so it reports no margin.
		return getTopMargin() > 0 || getBottomMargin() < height() - 1;
	}

	default boolean isHorizontalMarginSet() {
		// The same test applied to columns: a margin counts as set only if it is narrower than the
		// full width.
		return getLeftMargin() > 0 || getRightMargin() < columns() - 1;
	}

	default void setHorizontalMargin(int left, int right) {
		throw new UnsupportedOperationException();
	}

	default void setVerticalMargin(int top, int bottom) {
		throw new UnsupportedOperationException();
	}

	default void setCursorPosition(int cursorX, int cursorY) {
		throw new UnsupportedOperationException();
	}

	default void windowBase(int windowBase) {
		throw new UnsupportedOperationException();
	}

	default void height(int height) {
		throw new UnsupportedOperationException();
	}

	default void hardReset(Viewport<?, ?> viewport) {
		throw new UnsupportedOperationException();
	}

	default void softReset(Viewport<?, ?> viewport) {
		throw new UnsupportedOperationException();
	}

	default void cursorY(int cursorY) {
		throw new UnsupportedOperationException();
	}

	default void cursorX(int cursorX) {
		throw new UnsupportedOperationException();
	}
	
}
