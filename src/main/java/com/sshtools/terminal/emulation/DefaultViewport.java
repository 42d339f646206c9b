package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.buffer.BufferData;
import com.sshtools.terminal.emulation.buffer.LineData;
import com.sshtools.terminal.emulation.buffer.LongTermBufferData;
import com.sshtools.terminal.emulation.buffer.SplitBuffer;
import com.sshtools.terminal.emulation.emulator.PointerShape;
import com.sshtools.terminal.emulation.events.ViewportListener;
import com.sshtools.terminal.emulation.placements.DefaultPlacements;
import com.sshtools.terminal.emulation.placements.Placements;
import com.sshtools.terminal.emulation.util.Cell;

import java.io.IOException;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the emulators: a {@link Viewport} over the current {@link Page}.
 * <p>
 * The page cursor row ({@link Page#cursorY()}) is a buffer row. Editing methods that take a row
 * take a display row (0 is the top of the screen), which {@link #displayRowToBufferRow(int)} maps
 * to a buffer row through the viewport start. The one exception is
 * {@link Viewport.InsertType#NEWLINE}, which scrolls the whole scroll region (and so the screen
 * into the scroll back when there are no margins) whatever row it is given.
 * <p>
 * Selections are held in buffer rows, while the select methods that take a row take a row of
 * the window, counted from the window base.
 */
public abstract class DefaultViewport<D extends VDUDisplay<?>, PAGE extends Page> implements Viewport<D, PAGE> {

	public static Logger LOG = LoggerFactory.getLogger(DefaultViewport.class);

	private final static long BLINK_INTERVAL = 500;

	private PAGE page;
	private D display;
	private final Colors colors = new Colors();
	private final PointerShapes pointerShapes = new PointerShapes();
	private final List<ViewportListener> listeners = new CopyOnWriteArrayList<>();
	private final Set<Integer> updates = new TreeSet<>();
	private final Map<Feature, Boolean> features = new HashMap<>();
	private boolean fullUpdate;
	private String windowTitle = "";
	private String windowIcon = "";
	private Cell selectBegin = Cell.ZERO;
	private Cell selectEnd = Cell.ZERO;
	private Cell selectPoint = Cell.ZERO;
	private boolean verticalSelection;
	private boolean enableBlinking;
	private boolean blinkOn;
	private ScheduledFuture<?> blinkTask;
	private ScheduledExecutorService scheduler;
	private int deferDepth;
	private boolean pendingRedraw;

	protected DefaultViewport(PAGE page) {
		setPage(page);
	}

	/*
	 * Page, display and resources
	 */

	@Override
	public PAGE getPage() {
		return page;
	}

	/**
	 * Make another page current, e.g. the alternate screen or a page over a new buffer. The
	 * pointer shapes follow the page's own stack.
	 *
	 * @param page page
	 */
	public void setPage(PAGE page) {
		this.page = page;
		pointerShapes.setShapes(page.shapes());
		setFullUpdate();
	}

	@Override
	@Deprecated
	public BufferData getBufferData() {
		return getPage().data();
	}

	@Override
	public Colors getColors() {
		return colors;
	}

	@Override
	public PointerShapes getPointerShapes() {
		return pointerShapes;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setDisplay(D display) {
		this.display = display;
		if (display != null && display.getViewport() != this)
			((VDUDisplay) display).init(this);
	}

	@Override
	public D getDisplay() {
		return display;
	}

	@Override
	public int getPixelWidth() {
		return display == null ? 0 : display.getDisplayWidth();
	}

	@Override
	public int getPixelHeight() {
		return display == null ? 0 : display.getDisplayHeight();
	}

	/**
	 * The object every change to the buffer is made under.
	 *
	 * @return lock
	 */
	public Object getBufferLock() {
		return this;
	}

	/**
	 * A single scheduler thread, started on first use. It is a daemon, so it does not keep the
	 * JVM alive.
	 */
	@Override
	public synchronized ScheduledExecutorService getScheduler() {
		if (scheduler == null) {
			var exec = new ScheduledThreadPoolExecutor(1, r -> {
				var t = new Thread(r, "Viewport-" + Integer.toHexString(hashCode()));
				t.setDaemon(true);
				return t;
			});
			exec.setRemoveOnCancelPolicy(true);
			scheduler = exec;
		}
		return scheduler;
	}

	@Override
	public final void close() throws IOException {
		try {
			onClose();
		} finally {
			synchronized (this) {
				if (scheduler != null) {
					scheduler.shutdownNow();
					scheduler = null;
				}
			}
		}
	}

	/*
	 * Hooks
	 */

	protected void onClose() throws IOException {
	}

	protected void onSoftReset() {
	}

	protected void onSetScreenSize(int width, int height, boolean remote) {
	}

	/*
	 * Resets
	 */

	@Override
	public void hardReset() {
		synchronized (getBufferLock()) {
			var page = getPage();
			page.hardReset(this);
			page.cursorX(0);
			page.cursorY(0);
			selectBegin = selectEnd = selectPoint = Cell.ZERO;
			colors.reset();
			softReset();
		}
		fireWindowBaseChanged(getPage().windowBase());
	}

	@Override
	public void softReset() {
		synchronized (getBufferLock()) {
			getPage().softReset(this);
			onSoftReset();
			setFullUpdate();
		}
		fireCharacterBufferChanged();
	}

	/*
	 * Cursor
	 */

	/**
	 * The cursor row as a display row, kept inside the screen.
	 *
	 * @return display row of the cursor
	 */
	public int getLocalYClamped() {
		return Viewport.checkBounds(bufferRowToDisplayRow(getPage().cursorY()), 0, getRows() - 1);
	}

	/**
	 * Move the cursor to a display row, kept inside the screen.
	 *
	 * @param y display row
	 */
	public void setLocalY(int y) {
		getPage().cursorY(displayRowToBufferRow(Viewport.checkBounds(y, 0, getRows() - 1)));
	}

	public void adjustLocalY(int amount) {
		setLocalY(getLocalYClamped() + amount);
	}

	/**
	 * The last column the cursor may be moved to on a line, the right margin or the last column
	 * of a double width line.
	 *
	 * @param row buffer row
	 * @return right margin
	 */
	public int getRightMarginForLine(int row) {
		return Math.min(getPage().getRightMargin(), getColumnsForLine(row) - 1);
	}

	/**
	 * The column may reach the column count itself, which is the pending wrap position.
	 */
	@Override
	public int setCursorX(int cursorX) {
		var x = Viewport.checkBounds(cursorX, 0, getColumns());
		getPage().cursorX(x);
		return x;
	}

	@Override
	public int adjustCursorX(int amount) {
		return setCursorX(getPage().cursorX() + amount);
	}

	/**
	 * @param cursorY buffer row, kept on the screen
	 */
	@Override
	public int setCursorY(int cursorY) {
		var vs = getViewportStart();
		var y = Viewport.checkBounds(cursorY, vs, vs + getRows() - 1);
		getPage().cursorY(y);
		return y;
	}

	@Override
	public int adjustCursorY(int amount) {
		return setCursorY(getPage().cursorY() + amount);
	}

	/**
	 * @param cursorX column
	 * @param cursorY buffer row
	 */
	@Override
	public void setCursorPosition(int cursorX, int cursorY) {
		getPage().cursorX(Viewport.checkBounds(cursorX, 0, getColumns() - 1));
		setCursorY(cursorY);
	}

	@Override
	public void cr() {
		var page = getPage();
		var lm = page.getLeftMargin();
		setCursorX(page.cursorX() >= lm ? lm : 0);
	}

	/**
	 * Moves the cursor down a row; on the bottom margin the scroll region scrolls up instead. The
	 * row left is marked as ending a line, which is how a resize tells it from a wrapped one.
	 */
	@Override
	public void newline() {
		synchronized (getBufferLock()) {
			var page = getPage();
			var data = page.data();
			if (page.cursorY() < data.getLimit())
				data.get(page.cursorY()).mark(true);
			var y = getLocalYClamped();
			if (y == page.getBottomMargin()) {
				insertLine(page.cursorY(), 1, InsertType.NEWLINE);
				setLocalY(y);
			} else if (y < getRows() - 1) {
				setLocalY(y + 1);
			}
		}
	}

	/*
	 * Characters
	 */

	@Override
	public void putChar(int c, int l, int ch) {
		putChar(c, l, ch, SGRState.none());
	}

	@Override
	public int putChar(int c, int l, int ch, SGRState attributes) {
		return doPutChar(c, l, ch, attributes);
	}

	/**
	 * Put one code point at a cell, leaving the cursor where it is.
	 *
	 * @param col        column
	 * @param row        display row
	 * @param cp         code point
	 * @param attributes attributes
	 * @return number of columns the character takes
	 */
	public int doPutChar(int col, int row, int cp, SGRState attributes) {
		var cols = columnsFor(cp);
		synchronized (getBufferLock()) {
			var data = getPage().data();
			if (col < 0 || col >= data.getWidth() || row < 0 || row >= getRows())
				return cols;
			var line = data.get(displayRowToBufferRow(row));
			line.set(col, cp, attributes.attributes(), attributes.rgbForeground(), attributes.rgbBackground(),
					attributes.rgbUnderline());
			update(row);
		}
		fireCharacterBufferChanged();
		return cols;
	}

	/**
	 * Writes from the given cell on, moving the cursor as it goes. A line feed starts a new line
	 * and a carriage return goes back to the margin; text reaching the end of a line wraps.
	 */
	@Override
	public void putString(int c, int l, CharBuffer s, SGRState attributes) {
		synchronized (getBufferLock()) {
			var page = getPage();
			page.cursorX(c);
			setLocalY(l);
			s.codePoints().forEach(cp -> {
				if (cp == '\n') {
					newline();
					cr();
				} else if (cp == '\r') {
					cr();
				} else {
					if (page.cursorX() >= getColumnsForLine(page.cursorY())) {
						data().get(page.cursorY()).mark(false);
						newline();
						cr();
					}
					adjustCursorX(doPutChar(page.cursorX(), getLocalYClamped(), cp, attributes));
				}
			});
		}
	}

	/**
	 * Inserts at a cell, moving the rest of the line up to the right margin along. What passes
	 * the margin is lost.
	 *
	 * @return number of columns the character takes
	 */
	@Override
	public int insertChar(int c, int l, int ch, SGRState attributes) {
		var cols = columnsFor(ch);
		synchronized (getBufferLock()) {
			var rm = getPage().getRightMargin();
			if (c > rm || l < 0 || l >= getRows())
				return cols;
			var line = data().get(displayRowToBufferRow(l));
			var cells = cells(line, c, rm + 1 - cols);
			for (var x = c + cols; x <= rm; x++)
				cells[x - c - cols].set(line, x);
			line.set(c, ch, attributes.attributes(), attributes.rgbForeground(), attributes.rgbBackground(),
					attributes.rgbUnderline());
			update(l);
		}
		fireCharacterBufferChanged();
		return cols;
	}

	/**
	 * Deletes the character at a cell, moving the rest of the line up to the right margin back.
	 * The cell freed at the margin is blanked with the attributes.
	 */
	@Override
	public void deleteChar(int c, int l, SGRState attributes) {
		synchronized (getBufferLock()) {
			var rm = getPage().getRightMargin();
			if (c > rm || l < 0 || l >= getRows())
				return;
			var line = data().get(displayRowToBufferRow(l));
			var cells = cells(line, c + 1, rm + 1);
			for (var x = c; x < rm; x++)
				cells[x - c].set(line, x);
			blankCell(line, rm, attributes);
			update(l);
		}
		fireCharacterBufferChanged();
	}

	/*
	 * Lines
	 */

	/**
	 * SCROLL_UP scrolls the rows from the top margin to the display row l up by n, SCROLL_DOWN
	 * moves the rows from l to the bottom margin down by n, leaving blank rows at l. NEWLINE
	 * scrolls the scroll region up by n; without margins the top rows go into the scroll back, if
	 * there is one. With left and right margins only the columns between them move.
	 */
	@Override
	public void insertLine(int l, int n, InsertType type, Optional<SGRState> attr) {
		if (n < 1)
			return;
		synchronized (getBufferLock()) {
			var page = getPage();
			var tm = page.getTopMargin();
			var bm = page.getBottomMargin();
			switch (type) {
			case NEWLINE:
				scrollUp(n, attr);
				break;
			case SCROLL_UP:
				if (l >= tm && l < getRows())
					scrollRegionUp(tm, l, n, attr);
				break;
			default:
				if (l >= tm && l <= bm) {
					var lb = displayRowToBufferRow(l);
					var bb = displayRowToBufferRow(bm);
					n = Math.min(n, bm - l + 1);
					if (page.isHorizontalMarginSet()) {
						scrollColumns(l, bm, n, false, attr);
						break;
					}
					data().insertDown(lb, n, lb, bb + 1, attr);
					var p = page.placements();
					p.deleteIntersects(bb + 1 - n, n);
					p.shift(this, InsertType.SCROLL_DOWN, lb, n, lb, bb + 1 - n);
				}
				break;
			}
			setFullUpdate();
		}
		fireCharacterBufferChanged();
	}

	/**
	 * Deletes n rows at display row l, when l is inside the vertical margins. The rows below, up
	 * to the bottom margin, move up and blank rows with the attributes come in at the bottom.
	 */
	@Override
	public void deleteLines(int l, int n, SGRState attributes) {
		synchronized (getBufferLock()) {
			var page = getPage();
			var bm = page.getBottomMargin();
			if (n < 1 || l < page.getTopMargin() || l > bm)
				return;
			scrollRegionUp(l, bm, Math.min(n, bm - l + 1), Optional.ofNullable(attributes));
			setFullUpdate();
		}
		fireCharacterBufferChanged();
	}

	/**
	 * Clears the scroll back and the screen; the cursor stays where it is.
	 */
	@Override
	public void clearScreen(Optional<SGRState> attr) {
		synchronized (getBufferLock()) {
			var data = data();
			var y = getLocalYClamped();
			if (data instanceof SplitBuffer) {
				((SplitBuffer) data).scrollbackBufferData().setLimit(0);
			}
			setLocalY(y);
			var vs = getViewportStart();
			data.clear(vs, getRows(), 0, data.getWidth(), true, vs, vs + getRows(), attr);
			getPage().windowBase(getViewportStart());
			setFullUpdate();
		}
		fireWindowBaseChanged(getPage().windowBase());
		fireCharacterBufferChanged();
	}

	/*
	 * Areas (all rows are display rows)
	 */

	/**
	 * Erases a rectangle. Selective erase keeps protected cells; when attributes are not
	 * affected the cells keep theirs.
	 */
	@Override
	public void deleteArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
			boolean affectLineAttributes) {
		synchronized (getBufferLock()) {
			var data = data();
			var cols = data.getWidth();
			var c0 = Math.max(0, c);
			var c1 = Math.min(cols, c + w);
			var r0 = Math.max(0, l);
			var r1 = Math.min(getRows(), l + h);
			for (var r = r0; r < r1; r++) {
				var line = data.get(displayRowToBufferRow(r));
				for (var x = c0; x < c1; x++) {
					var a = line.getAttribute(x);
					if (selective && (a & SGRState.PROTECTED) != 0)
						continue;
					if (affectAttributes)
						blankCell(line, x, curAttr);
					else
						line.set(x, ' ', a, line.getRGBForeground().get(x), line.getRGBBackground().get(x),
								line.getRGBUnderline().get(x));
				}
				if (affectLineAttributes && c0 == 0 && c1 == cols)
					line.setLineAttributes(NORMAL_WIDTH_HEIGHT);
				update(r);
			}
		}
		fireCharacterBufferChanged();
	}

	/**
	 * Inserts w blank columns at column c on the rows of the rectangle, moving what is right of
	 * them along up to the right margin.
	 */
	@Override
	public void insertArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
			boolean affectLineAttributes) {
		shiftArea(c, l, w, h, curAttr, true);
	}

	/**
	 * Removes w columns at column c on the rows of the rectangle, moving what is right of them
	 * back; blank columns come in at the right margin.
	 */
	@Override
	public void cutArea(int c, int l, int w, int h, SGRState curAttr, boolean affectAttributes, boolean selective,
			boolean affectLineAttributes) {
		shiftArea(c, l, w, h, curAttr, false);
	}

	/*
	 * Window base and updates
	 */

	/**
	 * Scroll the window to a buffer row, between 0 and the viewport start.
	 */
	@Override
	public void setWindowBase(int line) {
		int base;
		synchronized (getBufferLock()) {
			base = Viewport.checkBounds(line, 0, getViewportStart());
			if (base == getPage().windowBase())
				return;
			getPage().windowBase(base);
			setFullUpdate();
		}
		fireWindowBaseChanged(base);
		fireCharacterBufferChanged();
	}

	@Override
	public void update(int row, int len) {
		synchronized (updates) {
			for (var i = row; i < row + len; i++)
				updates.add(i);
		}
	}

	@Override
	public void setFullUpdate() {
		fullUpdate = true;
	}

	@Override
	public boolean isFullUpdate() {
		return fullUpdate;
	}

	@Override
	public void clearUpdates() {
		synchronized (updates) {
			updates.clear();
			fullUpdate = false;
		}
	}

	@Override
	public Set<Integer> getUpdates() {
		synchronized (updates) {
			return Collections.unmodifiableSet(new TreeSet<>(updates));
		}
	}

	@Override
	public void redisplay() {
		setFullUpdate();
		fireCharacterBufferChanged();
	}

	@Override
	public void flush() {
		boolean fire;
		synchronized (getBufferLock()) {
			fire = pendingRedraw;
			pendingRedraw = false;
		}
		if (fire)
			notifyCharacterBufferChanged();
	}

	/**
	 * Run a task under the buffer lock, telling the listeners of the changes it makes only once,
	 * when it is done.
	 *
	 * @param task task
	 */
	public void deferRedraw(Runnable task) {
		synchronized (getBufferLock()) {
			deferDepth++;
			try {
				task.run();
			} finally {
				deferDepth--;
			}
			if (deferDepth > 0)
				return;
		}
		flush();
	}

	public void fireCharacterBufferChanged() {
		fireCharacterBufferChanged(false);
	}

	/**
	 * Tell the listeners the characters changed. Inside {@link #deferRedraw(Runnable)} this waits
	 * until the task is done, unless now is set.
	 *
	 * @param now tell the listeners at once
	 */
	public void fireCharacterBufferChanged(boolean now) {
		synchronized (getBufferLock()) {
			if (deferDepth > 0 && !now) {
				pendingRedraw = true;
				return;
			}
			pendingRedraw = false;
		}
		notifyCharacterBufferChanged();
	}

	@Override
	public void addTerminalBufferListener(ViewportListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTerminalBufferListener(ViewportListener l) {
		listeners.remove(l);
	}

	/*
	 * Size
	 */

	/**
	 * With scroll back (a {@link SplitBuffer}) the lines on the screen reflow to the new width,
	 * lines that no longer fit going into the scroll back. Otherwise the buffer keeps its rows,
	 * losing, when it gets shorter, the top ones only as far as the cursor's row needs.
	 */
	@Override
	public void setScreenSize(int w, int h, boolean remote) {
		if (w < 1 || h < 1)
			return;
		synchronized (getBufferLock()) {
			var page = getPage();
			if (w == page.data().getWidth() && h == getRows())
				return;
			if (page.data() instanceof SplitBuffer)
				reflow((SplitBuffer) page.data(), w, h);
			else
				resize(page.data(), w, h);
			if (page.cursorX() >= w)
				page.cursorX(w - 1);
			page.windowBase(getViewportStart());
			setFullUpdate();
		}
		onSetScreenSize(w, h, remote);
		for (var l : listeners)
			l.screenResize(w, h, remote);
		fireWindowBaseChanged(getPage().windowBase());
		fireCharacterBufferChanged();
	}

	/*
	 * Views
	 */

	@Override
	public Viewport<D, PAGE> viewport(int row, int len) {
		return view(getPage().data().viewport(row, len), row);
	}

	@Override
	public Viewport<D, PAGE> viewportCopy(int row, int len) {
		return view(getPage().data().viewportCopy(row, len), row);
	}

	/*
	 * Selection
	 */

	@Override
	public boolean isSelected() {
		return !selectBegin.equals(selectEnd);
	}

	@Override
	public void clearSelection() {
		select(Cell.ZERO);
	}

	@Override
	public void select(Cell selectBegin, Cell selectEnd) {
		select(selectBegin, selectEnd, selectBegin);
	}

	/**
	 * The cells are columns and buffer rows, the end cell not included.
	 */
	@Override
	public void select(Cell selectBegin, Cell selectEnd, Cell selectPoint) {
		this.selectBegin = selectBegin;
		this.selectEnd = selectEnd;
		this.selectPoint = selectPoint;
		setFullUpdate();
		fireCharacterBufferChanged();
	}

	@Override
	public Cell getSelectBegin() {
		return selectBegin;
	}

	@Override
	public void setSelectBegin(Cell selectBegin) {
		select(selectBegin, selectEnd, selectPoint);
	}

	@Override
	public Cell getSelectEnd() {
		return selectEnd;
	}

	@Override
	public void setSelectEnd(Cell selectEnd) {
		select(selectBegin, selectEnd, selectPoint);
	}

	@Override
	public Cell getSelectPoint() {
		return selectPoint;
	}

	@Override
	public void setSelectPoint(Cell selectPoint) {
		select(selectBegin, selectEnd, selectPoint);
	}

	@Override
	public void setVerticalSelection(boolean vertical) {
		verticalSelection = vertical;
		setFullUpdate();
		fireCharacterBufferChanged();
	}

	@Override
	public boolean isVerticalSelection() {
		return verticalSelection;
	}

	@Override
	public void selectScreen() {
		var base = getPage().windowBase();
		var rows = Math.min(getRows(), data().getLimit() - base);
		select(new Cell(0, base), new Cell(getColumns(), base + Math.max(0, rows - 1)));
	}

	/**
	 * Selects the last maxRows rows of the buffer.
	 */
	@Override
	public void selectAll(int maxRows) {
		var limit = data().getLimit();
		if (limit == 0)
			clearSelection();
		else
			select(new Cell(0, Math.max(0, limit - maxRows)), new Cell(getColumns(), limit - 1));
	}

	/**
	 * @param row row of the window
	 */
	@Override
	public void selectLine(int row) {
		var r = getPage().windowBase() + row;
		select(new Cell(0, r), new Cell(getColumns(), r));
	}

	/**
	 * Selects the run of cells of the same class around a cell: word characters (letters, digits
	 * and _-.~/:@), blanks, or other characters.
	 *
	 * @param col column
	 * @param row row of the window
	 */
	@Override
	public void selectWord(int col, int row) {
		var r = getPage().windowBase() + row;
		var data = data();
		if (r < 0 || r >= data.getLimit())
			return;
		var line = data.get(r);
		var cols = getColumnsForLine(r);
		col = Viewport.checkBounds(col, 0, cols - 1);
		var cls = charClass(line.getCodepoint(col));
		var start = col;
		while (start > 0 && charClass(line.getCodepoint(start - 1)) == cls)
			start--;
		var end = col + 1;
		while (end < cols && charClass(line.getCodepoint(end)) == cls)
			end++;
		select(new Cell(start, r), new Cell(end, r), new Cell(col, r));
	}

	/**
	 * Extends the selection to a cell of the window: the end when going forward, otherwise the
	 * beginning.
	 */
	@Override
	public void extendSelection(int col, int row, boolean forward) {
		var c = new Cell(col, getPage().windowBase() + row);
		if (forward)
			select(selectBegin, new Cell(c.x + 1, c.y), selectPoint);
		else
			select(c, selectEnd, selectPoint);
	}

	@Override
	public String getSelection() {
		return selectionText(data(), selectBegin, selectEnd, verticalSelection);
	}

	@Override
	public int getSelectionLength() {
		return getSelection().length();
	}

	/*
	 * Title and icon
	 */

	@Override
	public String getWindowTitle() {
		return windowTitle;
	}

	@Override
	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	@Override
	public String getWindowIcon() {
		return windowIcon;
	}

	@Override
	public void setWindowIcon(String windowIcon) {
		this.windowIcon = windowIcon;
	}

	/*
	 * Blinking
	 */

	@Override
	public boolean isBlinkOn() {
		return blinkOn;
	}

	@Override
	public boolean isEnableBlinking() {
		return enableBlinking;
	}

	/**
	 * While enabled, the blink phase changes on the scheduler every half second.
	 */
	@Override
	public synchronized void setEnableBlinking(boolean enableBlinking) {
		if (this.enableBlinking != enableBlinking) {
			this.enableBlinking = enableBlinking;
			if (enableBlinking) {
				blinkTask = getScheduler().scheduleAtFixedRate(() -> {
					blinkOn = !blinkOn;
					setFullUpdate();
					fireCharacterBufferChanged();
				}, BLINK_INTERVAL, BLINK_INTERVAL, TimeUnit.MILLISECONDS);
			} else {
				if (blinkTask != null)
					blinkTask.cancel(false);
				blinkTask = null;
				blinkOn = false;
			}
		}
	}

	/*
	 * Features
	 */

	@Override
	public void enable(Feature... features) {
		for (var f : features)
			this.features.put(f, true);
	}

	@Override
	public void disable(Feature... features) {
		for (var f : features)
			this.features.put(f, false);
	}

	@Override
	public boolean enabled(Feature feature) {
		return features.getOrDefault(feature, feature.defaultState());
	}

	@Override
	public Set<Feature> enabled() {
		return featuresIn(true);
	}

	@Override
	public Set<Feature> disabled() {
		return featuresIn(false);
	}

	/**
	 * Every feature goes back to its default state.
	 */
	@Override
	public void resetFeatures() {
		features.clear();
	}

	/*
	 * Internals
	 */

	private BufferData data() {
		return getPage().data();
	}

	private Set<Feature> featuresIn(boolean state) {
		var all = new LinkedHashSet<Feature>(Feature.Registry.get().features());
		all.addAll(features.keySet());
		var l = new LinkedHashSet<Feature>();
		for (var f : all) {
			if (enabled(f) == state)
				l.add(f);
		}
		return Collections.unmodifiableSet(l);
	}

	private int columnsFor(int cp) {
		return display == null ? 1 : display.getCharacterColumns(cp);
	}

	private void fireWindowBaseChanged(int base) {
		for (var l : listeners)
			l.windowBaseChanged(base);
	}

	private void notifyCharacterBufferChanged() {
		for (var l : listeners)
			l.characterBufferChanged();
	}

	/**
	 * The cells from column from up to to (not included), read before any is written back.
	 */
	private static CellData[] cells(LineData line, int from, int to) {
		var cells = new CellData[Math.max(0, to - from)];
		for (var x = from; x < to; x++)
			cells[x - from] = CellData.of(line, x);
		return cells;
	}

	private static void blankCell(LineData line, int x, SGRState attr) {
		if (attr == null)
			line.set(x, ' ', 0, 0, 0, 0);
		else
			line.set(x, ' ', attr.attributes(), attr.rgbForeground(), attr.rgbBackground(), attr.rgbUnderline());
	}

	private static int charClass(int cp) {
		if (Character.isWhitespace(cp) || cp == 0)
			return 0;
		if (Character.isLetterOrDigit(cp) || "_-.~/:@".indexOf(cp) != -1)
			return 1;
		return 2;
	}

	/**
	 * Text between two cells (end excluded) of a buffer, rows separated by new lines and trailing
	 * blanks dropped. A vertical selection takes the same columns from every row.
	 */
	static String selectionText(BufferData data, Cell begin, Cell end, boolean vertical) {
		if (begin.equals(end))
			return "";
		var b = begin;
		var e = end;
		if (b.y > e.y || (b.y == e.y && b.x > e.x)) {
			b = end;
			e = begin;
		}
		var width = data.getWidth();
		var buf = new StringBuilder();
		for (var r = Math.max(0, b.y); r <= e.y && r < data.getLimit(); r++) {
			int from, to;
			if (vertical) {
				from = Math.min(b.x, e.x);
				to = Math.max(b.x, e.x);
			} else {
				from = r == b.y ? b.x : 0;
				to = r == e.y ? e.x : width;
			}
			from = Viewport.checkBounds(from, 0, width);
			to = Viewport.checkBounds(to, from, width);
			var line = data.get(r);
			var text = new StringBuilder();
			for (var x = from; x < to; x++) {
				var cp = line.getCodepoint(x);
				text.appendCodePoint(cp == 0 ? ' ' : cp);
			}
			if (buf.length() > 0 || r > Math.max(0, b.y))
				buf.append('\n');
			buf.append(text.toString().stripTrailing());
		}
		return buf.toString();
	}

	/**
	 * Scrolls the display rows top to bottom (inclusive) up by n, blank rows coming in at the
	 * bottom. With left and right margins only the columns between them move.
	 */
	private void scrollRegionUp(int top, int bottom, int n, Optional<SGRState> attr) {
		n = Math.min(n, bottom - top + 1);
		if (getPage().isHorizontalMarginSet()) {
			scrollColumns(top, bottom, n, true, attr);
			return;
		}
		var tb = displayRowToBufferRow(top);
		var bb = displayRowToBufferRow(bottom);
		data().insertUp(bb, n, tb, bb + 1, attr);
		var p = getPage().placements();
		p.deleteIntersects(tb, n);
		p.shift(this, InsertType.SCROLL_UP, tb + n, n, tb, bb + 1);
	}

	/**
	 * Scrolls the scroll region up by n. Without margins and with a scroll back, the top rows go
	 * into it: a bounded one drops its oldest row when full. The window follows if it was showing
	 * the end.
	 */
	private void scrollUp(int n, Optional<SGRState> attr) {
		var page = getPage();
		var data = page.data();
		var follow = isScrolledToEnd();
		if (page.isVerticalMarginSet() || page.isHorizontalMarginSet() || !(data instanceof SplitBuffer)) {
			scrollRegionUp(page.getTopMargin(), page.getBottomMargin(), n, attr);
		} else {
			var sb = ((SplitBuffer) data).scrollbackBufferData();
			var rows = getRows();
			data.increaseLimitTo(getViewportStart() + rows - 1);
			for (var i = 0; i < n; i++) {
				if (!(sb instanceof LongTermBufferData) && sb.getLimit() >= sb.getSize()) {
					if (sb.getSize() == 0) {
						scrollRegionUp(0, rows - 1, 1, attr);
						continue;
					}
					data.deleteLines(0, 1);
					page.placements().shift(this, InsertType.SCROLL_UP, 1, 1, 0, data.getLimit() + 1);
				}
				data.get(data.getLimit());
				if (attr.isPresent()) {
					var last = data.getLimit() - 1;
					data.clear(last, 1, 0, data.getWidth(), true, last, last + 1, attr);
				}
			}
		}
		if (follow && page.windowBase() != getViewportStart()) {
			page.windowBase(getViewportStart());
			fireWindowBaseChanged(page.windowBase());
		}
	}

	/**
	 * Moves the cells between the left and right margins of the display rows top to bottom
	 * (inclusive) up (or down) by n rows, blank cells with the attributes coming in.
	 */
	private void scrollColumns(int top, int bottom, int n, boolean up, Optional<SGRState> attr) {
		var lm = getPage().getLeftMargin();
		var rm = getPage().getRightMargin();
		for (var i = 0; i <= bottom - top; i++) {
			var r = up ? top + i : bottom - i;
			var from = up ? r + n : r - n;
			var line = data().get(displayRowToBufferRow(r));
			var cells = from < top || from > bottom ? null
					: cells(data().get(displayRowToBufferRow(from)), lm, rm + 1);
			for (var x = lm; x <= rm; x++) {
				if (cells == null)
					blankCell(line, x, attr.orElse(null));
				else
					cells[x - lm].set(line, x);
			}
		}
	}

	private void shiftArea(int c, int l, int w, int h, SGRState attr, boolean right) {
		synchronized (getBufferLock()) {
			var rm = getPage().getRightMargin();
			if (w < 1 || c > rm)
				return;
			w = Math.min(w, rm - c + 1);
			var r1 = Math.min(getRows(), l + h);
			for (var r = Math.max(0, l); r < r1; r++) {
				var line = data().get(displayRowToBufferRow(r));
				if (right) {
					var cells = cells(line, c, rm + 1 - w);
					for (var x = c + w; x <= rm; x++)
						cells[x - c - w].set(line, x);
					for (var x = c; x < c + w; x++)
						blankCell(line, x, attr);
				} else {
					var cells = cells(line, c + w, rm + 1);
					for (var x = c; x <= rm - w; x++)
						cells[x - c].set(line, x);
					for (var x = rm - w + 1; x <= rm; x++)
						blankCell(line, x, attr);
				}
				update(r);
			}
		}
		fireCharacterBufferChanged();
	}

	/**
	 * Fixed size: when it gets shorter, the top rows are dropped only as far as needed to keep
	 * the cursor's row on the screen, the cursor moving up with them; rows below are lost.
	 */
	private void resize(BufferData data, int w, int h) {
		var page = getPage();
		var dropped = Math.max(0, page.cursorY() - h + 1);
		data.setWidth(w);
		if (dropped > 0)
			data.deleteLines(0, Math.min(dropped, data.getLimit()));
		if (data.getLimit() > h)
			data.setLimit(h);
		data.setSize(h);
		page.height(h);
		page.cursorY(Math.max(0, page.cursorY() - dropped));
	}

	/**
	 * One cell of a row, kept while the screen is laid out again.
	 */
	private record CellData(int cp, int attr, int fg, int bg, int ul) {
		static CellData of(LineData line, int x) {
			var cp = line.getCodepoint(x);
			return new CellData(cp == 0 ? ' ' : cp, line.getAttribute(x), line.getRGBForeground().get(x),
					line.getRGBBackground().get(x), line.getRGBUnderline().get(x));
		}

		void set(LineData line, int x) {
			line.set(x, cp, attr, fg, bg, ul);
		}

		boolean blank() {
			return (cp == ' ' || cp == 0) && attr == 0 && bg == 0;
		}
	}

	/**
	 * Lays the rows of the screen out again at the new width. Rows joined by a wrap (not marked
	 * as ending a line and filled to the last column) form one line. The scroll back keeps its
	 * rows.
	 */
	private void reflow(SplitBuffer split, int w, int h) {
		var page = getPage();
		var vp = split.viewportBufferData();
		var sbLimit = split.scrollbackBufferData().getLimit();
		var oldWidth = split.getWidth();
		var cursorRow = page.cursorY() - sbLimit;
		var cursorX = page.cursorX();

		/* Gather the logical lines and where the cursor is in them */
		var lines = new ArrayList<List<CellData>>();
		var ends = new ArrayList<Boolean>();
		var current = new ArrayList<CellData>();
		var cursorLine = -1;
		var cursorOffset = 0;
		var vpLimit = vp.getLimit();
		for (var r = 0; r < Math.max(vpLimit, cursorRow + 1); r++) {
			if (r == cursorRow) {
				cursorLine = lines.size();
				cursorOffset = current.size() + cursorX;
			}
			if (r < vpLimit) {
				var line = vp.get(r);
				var cells = new ArrayList<CellData>(oldWidth);
				for (var x = 0; x < oldWidth; x++)
					cells.add(CellData.of(line, x));
				var wrapped = !line.mark() && !cells.get(oldWidth - 1).blank();
				current.addAll(cells);
				if (wrapped && r < vpLimit - 1)
					continue;
				ends.add(line.mark());
			} else
				ends.add(false);
			while (!current.isEmpty() && current.get(current.size() - 1).blank())
				current.remove(current.size() - 1);
			lines.add(current);
			current = new ArrayList<>();
		}

		/* Blank lines below the cursor are not kept */
		while (lines.size() > cursorLine + 1 && lines.get(lines.size() - 1).isEmpty()) {
			lines.remove(lines.size() - 1);
			ends.remove(ends.size() - 1);
		}

		/* Clear the screen at the new size */
		split.setWidth(w);
		vp.clear(0, vp.getSize());
		vp.setSize(h);
		vp.setLimit(0);
		page.height(h);

		/* Write the lines back, scrolling into the scroll back as the screen fills */
		var row = 0;
		var newCursorRow = 0;
		var newCursorX = 0;
		for (var i = 0; i < lines.size(); i++) {
			var cells = lines.get(i);
			var rowsOfLine = Math.max(1, (cells.size() + w - 1) / w);
			if (i == cursorLine) {
				var cr = cursorOffset / w;
				var cx = cursorOffset % w;
				if (cx == 0 && cr > 0 && cursorOffset >= cells.size() && cursorOffset > 0 && cr == rowsOfLine) {
					cr--;
					cx = w;
				}
				rowsOfLine = Math.max(rowsOfLine, cr + 1);
				newCursorRow = row + cr;
				newCursorX = cx;
			}
			for (var j = 0; j < rowsOfLine; j++) {
				if (row >= h) {
					scrollUp(1, Optional.empty());
					row--;
					newCursorRow--;
				}
				var line = split.get(split.scrollbackBufferData().getLimit() + row);
				for (var x = 0; x < w && j * w + x < cells.size(); x++) {
					cells.get(j * w + x).set(line, x);
				}
				line.mark(j == rowsOfLine - 1 && ends.get(i));
				row++;
			}
		}
		var sbNow = split.scrollbackBufferData().getLimit();
		if (sbNow > 0)
			split.increaseLimitTo(sbNow + h - 1);
		page.cursorX(newCursorX);
		page.cursorY(sbNow + Math.max(0, newCursorRow));
	}

	private Viewport<D, PAGE> view(BufferData data, int top) {
		if (data.getSize() == 0) {
			return new EmptyViewport<D, PAGE>() {
				@Override
				public D getDisplay() {
					return DefaultViewport.this.getDisplay();
				}

				@Override
				public Colors getColors() {
					return DefaultViewport.this.getColors();
				}

				@Override
				public ScheduledExecutorService getScheduler() {
					return DefaultViewport.this.getScheduler();
				}

				@Override
				public Set<Feature> enabled() {
					return DefaultViewport.this.enabled();
				}

				@Override
				public Set<Feature> disabled() {
					return DefaultViewport.this.disabled();
				}

				@Override
				public boolean enabled(Feature feature) {
					return DefaultViewport.this.enabled(feature);
				}

				@Override
				public void resetFeatures() {
					throw new UnsupportedOperationException();
				}

				@Override
				public void close() {
				}
			};
		}
		return new ReadOnlyView(data, top);
	}

	/**
	 * A read-only view over some rows of the buffer. Its row 0 is the buffer row it starts at;
	 * cursor and selection are moved to match.
	 */
	private final class ReadOnlyView implements ReadOnlyViewport<D, PAGE> {
		private final BufferData data;
		private final int top;
		private final Page viewPage;
		private final Placements placements;

		private ReadOnlyView(BufferData data, int top) {
			this.data = data;
			this.top = top;
			var parent = DefaultViewport.this.getPage();
			placements = new DefaultPlacements(parent.placements(), top, data.getSize(), DefaultViewport.this);
			viewPage = new Page() {

				@Override
				public String name() {
					return parent.name();
				}

				@Override
				public int cursorY() {
					return parent.cursorY() - top;
				}

				@Override
				public int cursorX() {
					return parent.cursorX();
				}

				@Override
				public int windowBase() {
					return 0;
				}

				@Override
				public int height() {
					return data.getSize();
				}

				@Override
				public Placements placements() {
					return placements;
				}

				@Override
				public Stack<PointerShape> shapes() {
					return parent.shapes();
				}

				@Override
				public BufferData data() {
					return data;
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
					return columns() - 1;
				}

				@Override
				public int getBottomMargin() {
					return height() - 1;
				}

				@Override
				public int columns() {
					return data.getWidth();
				}
			};
		}

		private Cell shift(Cell c) {
			return new Cell(c.x, c.y - top);
		}

		@Override
		public Page getPage() {
			return viewPage;
		}

		@Override
		public BufferData getBufferData() {
			return data;
		}

		@Override
		public boolean isBlinkOn() {
			return DefaultViewport.this.isBlinkOn();
		}

		@Override
		public boolean isCursorOn() {
			return DefaultViewport.this.isCursorOn();
		}

		@Override
		public String getSelection() {
			return selectionText(data, getSelectBegin(), getSelectEnd(), isVerticalSelection());
		}

		@Override
		public String getWindowTitle() {
			return DefaultViewport.this.getWindowTitle();
		}

		@Override
		public String getWindowIcon() {
			return DefaultViewport.this.getWindowIcon();
		}

		@Override
		public boolean isSelected() {
			return DefaultViewport.this.isSelected();
		}

		@Override
		public boolean isFullUpdate() {
			return false;
		}

		@Override
		public Set<Integer> getUpdates() {
			return Collections.emptySet();
		}

		@Override
		public Cell getSelectBegin() {
			return shift(DefaultViewport.this.getSelectBegin());
		}

		@Override
		public Cell getSelectEnd() {
			return shift(DefaultViewport.this.getSelectEnd());
		}

		@Override
		public Cell getSelectPoint() {
			return shift(DefaultViewport.this.getSelectPoint());
		}

		@Override
		public boolean isVerticalSelection() {
			return DefaultViewport.this.isVerticalSelection();
		}

		@Override
		public boolean isSwapColors() {
			return DefaultViewport.this.isSwapColors();
		}

		@Override
		public boolean isEnableBlinking() {
			return DefaultViewport.this.isEnableBlinking();
		}

		@Override
		public int getSelectionLength() {
			return getSelection().length();
		}

		@Override
		public D getDisplay() {
			return DefaultViewport.this.getDisplay();
		}

		@Override
		public ScheduledExecutorService getScheduler() {
			return DefaultViewport.this.getScheduler();
		}

		@Override
		public Set<Feature> enabled() {
			return DefaultViewport.this.enabled();
		}

		@Override
		public Set<Feature> disabled() {
			return DefaultViewport.this.disabled();
		}

		@Override
		public boolean enabled(Feature feature) {
			return DefaultViewport.this.enabled(feature);
		}

		@Override
		public void resetFeatures() {
			throw new UnsupportedOperationException();
		}

		@Override
		public PointerShapes getPointerShapes() {
			return DefaultViewport.this.getPointerShapes();
		}

		@Override
		public int getPixelWidth() {
			return DefaultViewport.this.getPixelWidth();
		}

		@Override
		public int getPixelHeight() {
			return DefaultViewport.this.getPixelHeight();
		}

		@Override
		public Colors getColors() {
			return DefaultViewport.this.getColors();
		}

		@Override
		public void close() {
		}
	}
}
