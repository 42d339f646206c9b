/*
 * Defines a terminal screen view over a Page and its BufferData: writing characters and strings,
 * inserting and deleting lines, characters and areas, moving the cursor, selection, tracking which
 * rows need repainting, window title, icon and feature flags. Most default methods reduce their
 * overloads to a few abstract methods, filling in SGRState.none(), Optional.empty(), a count of 1
 * or InsertType.SCROLL_UP. Writes at the cursor read the page cursor, which is in buffer rows, and
 * convert it to a display row with bufferRowToDisplayRow. The viewport start used for that
 * conversion is max(0, buffer limit minus rows). ReadOnlyViewport makes nearly every operation
 * throw UnsupportedOperationException, and EmptyViewport adds fixed blank answers on top of it.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.buffer.BufferData;
import com.sshtools.terminal.emulation.events.CloseListener;
import com.sshtools.terminal.emulation.events.IconChangeListener;
import com.sshtools.terminal.emulation.events.ResizeListener;
import com.sshtools.terminal.emulation.events.TitleChangeListener;
import com.sshtools.terminal.emulation.events.ViewportListener;
import com.sshtools.terminal.emulation.util.Cell;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.CharBuffer;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;

public interface Viewport<D extends VDUDisplay<?>, PAGE extends Page> extends View {

	/**
	 * Line attribute values are distinct powers of two, and NORMAL_WIDTH_HEIGHT is zero;
	 * getColumnsForLine treats a zero line attribute as full width and any non-zero one as half
	 * width.
	 */
	public final static byte DOUBLE_HEIGHT_TOP = 1;

	public final static byte DOUBLE_HEIGHT_BOTTOM = 2;

	public final static byte DOUBLE_WIDTH = 4;

	public final static byte NORMAL_WIDTH_HEIGHT = 0;

	/**
	 * Every default here throws UnsupportedOperationException except isSupported, which returns
	 * true. A holder of this type can still read state, but each write, cursor, selection,
	 * listener, recording, input or reset call fails at run time.
	 */
	public static interface ReadOnlyViewport<D extends VDUDisplay<?>, PAGE extends Page> extends Viewport<D, PAGE> {
		@Override
		default void setEnableBlinking(boolean enableBlinking) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void enable(Feature... features) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void disable(Feature... features) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void cr() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putChar(int ch) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putChar(int ch, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(int c, int l, CharBuffer s) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(int c, int l, CharBuffer s, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(CharBuffer s) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(String s) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(CharBuffer s, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(String s, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setStatusLineDisplay(D display) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void clearSelection() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setRows(int rows) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int adjustCursorY(int amount) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int adjustCursorX(int amount) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void extendSelection(int col, int row, boolean forward) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void selectScreen() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void selectAll() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void selectAll(int maxRows) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void update(int row) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void updateRange(int start, int end) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void insertLine(int l, int n, Viewport.InsertType type, Optional<SGRState> attr) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(int c, int l, String s) {
			throw new UnsupportedOperationException();
		}

		@Override
		default Viewport<D, PAGE> viewportCopy() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void select(Cell point) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setVerticalSelection(boolean vertical) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void selectLine(int row) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void selectWord(int col, int row) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void select(Cell selectBegin, Cell selectEnd) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void select(Cell selectBegin, Cell selectEnd, Cell selectPoint) {
			throw new UnsupportedOperationException();
		}

		@Override
		default Viewport<D, PAGE> viewport(int row, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		default Viewport<D, PAGE> viewportCopy(int row, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setSelectBegin(Cell selectBegin) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setSelectEnd(Cell selectEnd) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setSelectPoint(Cell selectPoint) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void newline() {
			throw new UnsupportedOperationException();
		}

		default void addCloseListener(CloseListener listener) {
			throw new UnsupportedOperationException();
		}

		default void removeCloseListener(CloseListener listener) {
			throw new UnsupportedOperationException();
		}

		default void addResizeListener(ResizeListener listener) {
			throw new UnsupportedOperationException();
		}

		default void removeResizeListener(ResizeListener listener) {
			throw new UnsupportedOperationException();
		}

		default void addTitleChangeListener(TitleChangeListener listener) {
			throw new UnsupportedOperationException();
		}

		default void removeTitleChangeListener(TitleChangeListener listener) {
			throw new UnsupportedOperationException();
		}

		default void addIconChangeListener(IconChangeListener listener) {
			throw new UnsupportedOperationException();
		}

		default void removeIconChangeListener(IconChangeListener listener) {
			throw new UnsupportedOperationException();
		}

		default void setLocalEcho(boolean localEcho) {
			throw new UnsupportedOperationException();
		}

		default void sendData(byte[] data, int off, int len) throws IOException {
			throw new UnsupportedOperationException();
		}

		default void write(byte[] data) throws IOException {
			throw new UnsupportedOperationException();
		}

		default void write(byte[] data, int off, int len) throws IOException {
			throw new UnsupportedOperationException();
		}

		default void writeString(String data) throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		default void flush() {
			throw new UnsupportedOperationException();
		}

		default void setInputEOL(int eol) {
			throw new UnsupportedOperationException();
		}

		default void setOutputEOL(int eol) {
			throw new UnsupportedOperationException();
		}

		default void setTerminalType(String term) {
			throw new UnsupportedOperationException();
		}

		default void setAnswerBack(String answerBack) {
			throw new UnsupportedOperationException();
		}

		default void setCharsetName(String charset) {
			throw new UnsupportedOperationException();
		}

		default void setIBMCharset(boolean useIBMCharset) {
			throw new UnsupportedOperationException();
		}

		default void setVMS(boolean vms) {
			throw new UnsupportedOperationException();
		}

		default void setKeyCodes(Properties codes) {
			throw new UnsupportedOperationException();
		}

		default OutputStream getRecordingStream() {
			throw new UnsupportedOperationException();
		}

		default Writer getRecordingWriter() {
			throw new UnsupportedOperationException();
		}

		default void stopRecording() throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		default void clearScreen(Optional<SGRState> attr) {
			throw new UnsupportedOperationException();
		}

		default void setRecordPrintableOnly(boolean b) {
			throw new UnsupportedOperationException();
		}

		default void startRecording(Writer out) throws IOException {
			throw new UnsupportedOperationException();
		}

		default void startRecording(OutputStream out) throws IOException {
			throw new UnsupportedOperationException();
		}

		/**
		 * This is the one default in this interface that returns normally instead of throwing.
		 */
		default boolean isSupported() {
			return true;
		}

		default void setEchoChar(char ch) {
			throw new UnsupportedOperationException();
		}

		default void setMaskInput(boolean maskInput) {
			throw new UnsupportedOperationException();
		}

		default void output(String string) {
			throw new UnsupportedOperationException();
		}

		default void output(byte[] output) {
			throw new UnsupportedOperationException();
		}

		default void output(byte[] b, int off, int len) throws IOException {
			throw new UnsupportedOperationException();
		}

		default TerminalInput setInput(TerminalInput input) {
			throw new UnsupportedOperationException();
		}

		default TerminalInput getInput() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes,
				boolean selective, boolean affectLineAttributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void insertArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes,
				boolean selective, boolean affectLineAttributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void cutArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
				boolean affectLineAttributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteChar(int c, int l, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void clearUpdates() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setFullUpdate() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void update(int row, int len) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteLine(int l, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void deleteLines(int l, int n, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int insertChar(int c, int l, int ch, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putChar(int c, int l, int ch) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int putChar(int c, int l, int ch, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void putString(int c, int l, String s, SGRState attributes) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void redisplay() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setCursorPosition(int cursorX, int cursorY) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int setCursorY(int cursorY) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setDisplay(D display) {
			throw new UnsupportedOperationException();
		}

		@Override
		default int setCursorX(int cursorX) {
			throw new UnsupportedOperationException();
		}

		@Override
		default Viewport<D, PAGE> viewport() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setWindowBase(int line) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setWindowTitle(String windowTitle) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setWindowIcon(String windowIcon) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void addTerminalBufferListener(ViewportListener l) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void removeTerminalBufferListener(ViewportListener l) {
			throw new UnsupportedOperationException();
		}

		@Override
		default void hardReset() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void softReset() {
			throw new UnsupportedOperationException();
		}

		@Override
		default void setScreenSize(int w, int h, boolean remote) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Answers every query with a fixed blank value: empty strings, Cell.ZERO for every selection
	 * point, zero sizes, Page.EMPTY_PAGE and BufferData.EMPTY_DATA. Methods not defined here or in
	 * ReadOnlyViewport, such as getDisplay and getScheduler, stay abstract for implementers.
	 */
	public interface EmptyViewport<D extends VDUDisplay<?>, PAGE extends Page>
			extends Viewport.ReadOnlyViewport<D, PAGE> {
		@Override
		default PointerShapes getPointerShapes() {
			return PointerShapes.DEFAULT;
		}

		@Override
		default Page getPage() {
			return Page.EMPTY_PAGE;
		}

		@Override
		default boolean isBlinkOn() {
			return false;
		}

		@Override
		default boolean isCursorOn() {
			return false;
		}

		@Override
		default BufferData getBufferData() {
			return BufferData.EMPTY_DATA;
		}

		@Override
		default String getSelection() {
			return "";
		}

		@Override
		default String getWindowTitle() {
			return "";
		}

		@Override
		default String getWindowIcon() {
			return "";
		}

		@Override
		default boolean isSelected() {
			return false;
		}

		@Override
		default boolean isFullUpdate() {
			return false;
		}

		/**
		 * Because isFullUpdate also returns false, the inherited isUpdates default always reports
		 * false for this type.
		 */
		@Override
		default Set<Integer> getUpdates() {
			return Collections.emptySet();
		}

		@Override
		default Cell getSelectBegin() {
			return Cell.ZERO;
		}

		@Override
		default boolean isVerticalSelection() {
			return false;
		}

		@Override
		default Cell getSelectEnd() {
			return Cell.ZERO;
		}

		@Override
		default Cell getSelectPoint() {
			return Cell.ZERO;
		}

		@Override
		default boolean isSwapColors() {
			return false;
		}

		@Override
		default boolean isEnableBlinking() {
			return false;
		}

		@Override
		default int getSelectionLength() {
			return 0;
		}

		/**
		 * A row count of zero flows into the Viewport defaults: getDisplayRows returns 0, and
		 * getViewportStart becomes the buffer limit minus zero.
		 */
		@Override
		default int getRows() {
			return 0;
		}

		@Override
		default int getPixelWidth() {
			return 0;
		}

		@Override
		default int getPixelHeight() {
			return 0;
		}
	}

	/**
	 * SCROLL_UP is the type used by the insertLine overloads that take no type.
	 */
	public enum InsertType {
		SCROLL_UP,

		SCROLL_DOWN,

		NEWLINE
	}

	void deleteArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
			boolean affectLineAttributes);

	void insertArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
			boolean affectLineAttributes);

	void cutArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
			boolean affectLineAttributes);

	void deleteChar(int c, int l, SGRState attributes);

	void clearUpdates();

	void clearSelection();

	void setFullUpdate();

	/**
	 * With a vertical margin set, only the rows from the top margin onward are marked, counting
	 * bottom minus top rows; for top 2 and bottom 10 that is update(2, 8), rows 2 to 9. Without
	 * margins the whole screen is flagged.
	 */
	default void updateInsideMargins() {
		var page = getPage();
		if (page.isVerticalMarginSet())
			update(page.getTopMargin(), page.getBottomMargin() - page.getTopMargin());
		else
			setFullUpdate();
	}

	boolean isBlinkOn();

	boolean isCursorOn();

	/**
	 * A single row is marked as a range of length 1.
	 */
	default void update(int row) {
		update(row, 1);
	}

	void update(int row, int len);

	/**
	 * Both ends are inclusive, so the length is end - start + 1; updateRange(3, 5) becomes
	 * update(3, 3), covering rows 3, 4 and 5.
	 */
	default void updateRange(int start, int end) {
		update(start, end - start + 1);
	}

	default void deleteLine(int l, SGRState attributes) {
		deleteLines(l, 1, attributes);
	}

	void deleteLines(int l, int n, SGRState attributes);

	/**
	 * Both coordinates are clamped rather than rejected. With a width of 80, column 100 becomes 79
	 * and column -5 becomes 0. The clamped display row is then shifted by the viewport start
	 * before the buffer lookup.
	 */
	default int getAttributes(int c, int l) {
		c = checkBounds(c, 0, getPage().data().getWidth() - 1);
		l = checkBounds(l, 0, getRows() - 1);
		return getBufferData().get(displayRowToBufferRow(l)).getAttribute(c);
	}

	/**
	 * getAttributes reads through this method, while the other defaults in this interface reach
	 * the buffer through getPage().data().
	 */
	@Deprecated
	BufferData getBufferData();

	String getSelection();

	String getWindowTitle();

	String getWindowIcon();

	@Override
	default int getColumns() {
		return getPage().data().getWidth();
	}

	void insertLine(int l, int n, InsertType type, Optional<SGRState> attr);

	/**
	 * These overloads all end in the four-argument form. The missing attribute becomes
	 * Optional.empty(), the missing count becomes 1 and the missing type becomes SCROLL_UP.
	 */
	default void insertLine(int l, int n, InsertType type) {
		insertLine(l, n, type, Optional.empty());
	}

	default void insertLine(int l) {
		insertLine(l, 1, InsertType.SCROLL_UP);
	}

	default void insertLine(int l, InsertType type) {
		insertLine(l, 1, type);
	}

	default void insertLine(int l, int n) {
		insertLine(l, n, InsertType.SCROLL_UP);
	}

	int insertChar(int c, int l, int ch, SGRState attributes);

	/**
	 * Measured against the page window base, not the viewport start; with a window base of 100,
	 * display row 105 gives 5.
	 */
	default int offsetOfDisplayRow(int displayRow) {
		return displayRow - getPage().windowBase();
	}

	/**
	 * Display row 0 is the viewport start. With a buffer limit of 124 and 24 rows, the start is
	 * 100, so display row 3 maps to buffer row 103; bufferRowToDisplayRow below undoes this.
	 */
	default int displayRowToBufferRow(int displayRow) {
		return displayRow + getViewportStart();
	}

	default int bufferRowToDisplayRow(int bufferRow) {
		return bufferRow - getViewportStart();
	}

	/**
	 * Caps the row count at the buffer limit, so a 24-row screen whose buffer limit is 10 shows 10
	 * rows.
	 */
	default int getDisplayRows() {
		return Math.min(getRows(), getPage().data().getLimit());
	}

	boolean isSelected();

	/**
	 * The page cursor row is held in buffer rows, while putChar(c, l, ch) takes a display row in
	 * l, so the cursor row is converted first.
	 */
	default void putChar(int ch) {
		var page = getPage();
		putChar(page.cursorX(), bufferRowToDisplayRow(page.cursorY()), ch);
	}

	default void putChar(int ch, SGRState attributes) {
		var page = getPage();
		putChar(page.cursorX(), bufferRowToDisplayRow(page.cursorY()), ch, attributes);
	}

	void putChar(int c, int l, int ch);

	int putChar(int c, int l, int ch, SGRState attributes);

	/**
	 * Writes at the cursor and then calls newline(). The String form below instead appends a "\n"
	 * to the text, so its line ending depends on how putString handles that character.
	 */
	default void appendLine(CharBuffer s) {
		putString(s);
		newline();
	}

	default void appendLine(String s) {
		putString(s + "\n");
	}

	/**
	 * Text written without attributes uses SGRState.none(). String forms are wrapped with
	 * CharBuffer.wrap, which gives a read-only view of the string.
	 */
	default void putString(int c, int l, CharBuffer s) {
		putString(c, l, s, SGRState.none());
	}

	default void putString(int c, int l, String s) {
		putString(c, l, CharBuffer.wrap(s));
	}

	default void putString(int c, int l, String s, SGRState attributes) {
		putString(c, l, CharBuffer.wrap(s), attributes);
	}

	void putString(int c, int l, CharBuffer s, SGRState attributes);

	default void putString(CharBuffer s) {
		putString(s, SGRState.none());
	}

	default void putString(String s) {
		putString(CharBuffer.wrap(s));
	}

	/**
	 * Uses the same buffer-row to display-row conversion of the cursor as putChar(int, SGRState).
	 */
	default void putString(CharBuffer s, SGRState attributes) {
		var page = getPage();
		putString(page.cursorX(), bufferRowToDisplayRow(page.cursorY()), s, attributes);
	}

	default void putString(String s, SGRState attributes) {
		putString(CharBuffer.wrap(s), attributes);
	}

	void redisplay();

	int setCursorY(int cursorY);

	int setCursorX(int cursorX);

	/**
	 * Keeps the current column count and passes remote as false to setScreenSize.
	 */
	default void setRows(int rows) {
		setScreenSize(getColumns(), rows, false);
	}

	/**
	 * Opens a view starting at the page window base and spanning the current row count.
	 */
	default Viewport<D, PAGE> viewport() {
		return viewport(getPage().windowBase(), getRows());
	}

	Viewport<D, PAGE> viewport(int row, int len);

	/**
	 * Window base, rows, buffer size, width and maximum width are read before the copy, so an
	 * IllegalArgumentException can be rethrown with them in the message and the original as its
	 * cause. MessageFormat formats these numbers for the default locale, so large values may
	 * appear with grouping separators.
	 */
	default Viewport<D, PAGE> viewportCopy() {
		int wbase = getPage().windowBase();
		int rows = getRows();
		var data = getPage().data();
		int bs = data.getSize();
		int ww = data.getWidth();
		int mw = data.getMaximumWidth();
		try {
			return viewportCopy(wbase, rows);
		} catch (IllegalArgumentException iae) {
			throw new IllegalArgumentException(
					MessageFormat.format("Failed to copy viewport from {0} to for {1} rows (buf size of {2}, width {3}, max width {4})",
							wbase, rows, bs, ww, mw), iae);
		}
	}

	Viewport<D, PAGE> viewportCopy(int row, int len);

	/**
	 * Reports pending work when the whole screen is flagged or at least one row is recorded.
	 */
	default boolean isUpdates() {
		return isFullUpdate() || !getUpdates().isEmpty();
	}

	void setWindowBase(int line);

	void setWindowTitle(String windowTitle);

	void setWindowIcon(String windowIcon);

	void addTerminalBufferListener(ViewportListener l);

	void removeTerminalBufferListener(ViewportListener l);

	boolean isFullUpdate();

	/**
	 * The row count comes from the page height, not from the buffer.
	 */
	@Override
	default int getRows() {
		return getPage().height();
	}

	default boolean getUpdate(int row) {
		return !getUpdates(row, 1).isEmpty();
	}

	Set<Integer> getUpdates();

	/**
	 * Tests each row from row up to row + len - 1 against getUpdates and returns those present as
	 * a sorted, unmodifiable set. For updates {2, 5, 9}, row 4 and len 3 give {5}. A len of zero
	 * or less gives an empty set.
	 */
	default Set<Integer> getUpdates(int row, int len) {
		var c = new TreeSet<Integer>();
		var u = getUpdates();
		for (var i = row; i < row + len; i++) {
			if (u.contains(i))
				c.add(i);
		}
		return Collections.unmodifiableSet(c);
	}

	/**
	 * Takes the larger of the window end and the buffer size; with 24 rows, a window base of 100
	 * and a buffer size of 110, the result is 124.
	 */
	default int getViewportEnd() {
		return Math.max(getRows() + getPage().windowBase(), getPage().data().getSize());
	}

	/**
	 * The first buffer row of the last full screen, clamped at zero; a buffer limit of 10 with 24
	 * rows gives 0 rather than -14.
	 */
	default int getViewportStart() {
		return Math.max(0, getPage().data().getLimit() - getRows());
	}

	/**
	 * Scrolling to the end moves the window base to the viewport start. isScrolledToEnd then holds
	 * for any base at or past that start.
	 */
	default void scrollToEnd() {
		setWindowBase(getViewportStart());
	}

	default boolean isScrolledToEnd() {
		return getPage().windowBase() >= getViewportStart();
	}

	/**
	 * Clamps value into the range lower..upper; checkBounds(-5, 0, 79) gives 0 and
	 * checkBounds(100, 0, 79) gives 79.
	 */
	static int checkBounds(int value, int lower, int upper) {
		if (value < lower)
			return lower;
		else if (value > upper)
			return upper;
		else
			return value;
	}

	Cell getSelectBegin();

	/**
	 * A single cell selection uses the same cell as begin, end and point.
	 */
	default void select(Cell point) {
		select(point, point, point);
	}

	void select(Cell selectBegin, Cell selectEnd);

	void select(Cell selectBegin, Cell selectEnd, Cell selectPoint);

	void setVerticalSelection(boolean vertical);

	boolean isVerticalSelection();

	void newline();

	void cr();

	void selectScreen();

	/**
	 * Without an argument, selection is capped at 1000 rows.
	 */
	default void selectAll() {
		selectAll(1000);
	}

	void selectAll(int maxRows);

	void selectLine(int row);

	void selectWord(int col, int row);

	void setSelectBegin(Cell selectBegin);

	Cell getSelectEnd();

	void setSelectEnd(Cell selectEnd);

	Cell getSelectPoint();

	void setSelectPoint(Cell selectPoint);

	void extendSelection(int col, int row, boolean forward);

	int adjustCursorX(int amount);

	int adjustCursorY(int amount);

	/**
	 * Rows at or past the buffer size are not looked up and count as full width. For a line with
	 * attributes, the width is halved by integer division, so a width of 81 gives 40.
	 */
	default int getColumnsForLine(int row) {
		BufferData buf = getPage().data();
		// Lines with double width/height attributes hold only half as many columns
		return ((row < buf.getSize()) && (buf.get(row).getLineAttributes() != 0))
				? buf.getWidth() / 2
				: buf.getWidth();
	}

	void flush();

	void setDisplay(D display);

	D getDisplay();

	/**
	 * Display-setting methods here have no default support for a status line; implementers that
	 * have one must override both methods.
	 */
	default void setStatusLineDisplay(D display) {
		throw new UnsupportedOperationException();
	}

	default D getStatusLineDisplay() {
		throw new UnsupportedOperationException();
	}

	void clearScreen(Optional<SGRState> attr);

	boolean isSwapColors();

	void setEnableBlinking(boolean enableBlinking);

	boolean isEnableBlinking();

	/**
	 * Only the column is clamped, with a negative x becoming 0. The row is converted from a
	 * display row to a buffer row, since setCursorPosition takes buffer rows, and is otherwise
	 * passed on unchanged.
	 */
	default void setCursorDisplayPosition(int cursorX, int cursorY) {
		setCursorPosition(cursorX < 0 ? 0 : cursorX, displayRowToBufferRow(cursorY));
	}

	void setCursorPosition(int cursorX, int cursorY);

	ScheduledExecutorService getScheduler();

	int getSelectionLength();

	void enable(Feature... features);

	void disable(Feature... features);

	Set<Feature> enabled();

	Set<Feature> disabled();

	boolean enabled(Feature feature);

	void resetFeatures();

	PointerShapes getPointerShapes();

	Page getPage();

}
