/*
 * A DEC-style terminal emulator that turns bytes from the host into screen cells and sends
 * replies, key input and pastes back to the host. Host bytes come in through write, sendData or
 * writeString and are fed one at a time. Each byte goes to an active status-line emulator, the raw
 * recording, the printer controller, or the shared DecodingManager for control sequences. Bytes
 * that are not part of a sequence are translated by a character set or the charset decoder and end
 * in putCodepoint, which resolves a pending wrap before it writes. The decoder state, SGR
 * attributes, DECModes and tab stops are shared by all these steps, and output() carries replies
 * to the host through the TerminalInput.
 */
package com.sshtools.terminal.emulation.emulator;

import com.sshtools.terminal.emulation.Buffers;
import com.sshtools.terminal.emulation.CharacterSet;
import com.sshtools.terminal.emulation.DefaultViewport;
import com.sshtools.terminal.emulation.ResizeStrategy;
import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.TerminalInput;
import com.sshtools.terminal.emulation.TerminalNotifications;
import com.sshtools.terminal.emulation.TerminalPrinter;
import com.sshtools.terminal.emulation.TerminalType;
import com.sshtools.terminal.emulation.TerminalTypes;
import com.sshtools.terminal.emulation.TerminalViewport;
import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.buffer.BufferData;
import com.sshtools.terminal.emulation.buffer.FixedSizeInMemoryBufferData;
import com.sshtools.terminal.emulation.buffer.ScrollBackBuffer;
import com.sshtools.terminal.emulation.buffer.SplitBuffer;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.DecodingManager;
import com.sshtools.terminal.emulation.decoder.DefaultDecoderState;
import com.sshtools.terminal.emulation.events.CWDChangeListener;
import com.sshtools.terminal.emulation.events.CloseListener;
import com.sshtools.terminal.emulation.events.IconChangeListener;
import com.sshtools.terminal.emulation.events.LEDListener;
import com.sshtools.terminal.emulation.events.ModeChangeListener;
import com.sshtools.terminal.emulation.events.ResizeListener;
import com.sshtools.terminal.emulation.events.TitleChangeListener;
import com.sshtools.terminal.emulation.placements.Placement;
import com.sshtools.terminal.emulation.placements.PlacementType;
import com.sshtools.terminal.emulation.transfers.TransferManager;
import com.sshtools.terminal.emulation.util.Sequence;
import com.sshtools.terminal.emulation.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DECEmulator<D extends VDUDisplay<?>> extends DefaultViewport<D, DECPage>
		implements TerminalViewport<D, DECModes, DECPage> {

	/**
	 * End-of-line codes for setInputEOL and setOutputEOL. linefeedOrNewline maps inputEOL 0 and 1
	 * to CR LF and 3 to LF CR, and sends CR alone for any other value, including 2.
	 */
	public static final int EOL_CR = 2;
	public static final int EOL_CR_LF = 1;
	public static final int EOL_DEFAULT = 0;
	public static final int EOL_LF_CR = 3;
	public static Logger log = LoggerFactory.getLogger(DECEmulator.class);
	/**
	 * Read once, when the class loads, from the "terminal.model" system property, with a fixed
	 * fallback when the property is unset.
	 */
	public static final String MODEL = System.getProperty("terminal.model", "Terminal Components");
	private static final String DEFAULT_CHARSET_NAME = "UTF-8";
	public static Collection<String> getSupportedEmulations() {
		return TerminalTypes.getInstance().getTypes();
	}

	/**
	 * Whitespace other than CR counts, and so do 32..127 and 160..255. For example LF (10) and
	 * space pass, CR (13) fails, 0x85 fails because 128..159 is excluded, and any code point above
	 * 255 passes only if it is whitespace. putCodepoint uses this to filter printable-only
	 * recordings.
	 */
	public static boolean isPrintable(int c) {
		return (Character.isWhitespace(c) && c != Sequence.CR) || (c > 31 && c < 128) || (c > 159 && c < 256);
	}
	
	/**
	 * Static, so it applies to every emulator in the JVM. When it is non-zero, write() feeds one
	 * byte at a time, sleeping this many milliseconds and flushing after each byte.
	 */
	private static long delay = 0;

	public static void setDebugDelay(long ms) {
		delay = ms;
	}

	public static long getDebugDelay() {
		return delay;
	}

	private String answerBack = "Use Terminal.setAnswerback() to set ...\n";
	private SGRState attributes = new SGRState();
	private boolean audibleBell;
	/**
	 * Maps each designator character to the sets registered under it, in insertion order.
	 * handleCharacter uses the first set whose codepoint range covers the byte.
	 */
	private Map<Character, Set<CharacterSet>> characterSets = new HashMap<>();
	/**
	 * Created by setCharacterSet. decoderIn holds the bytes of a partly received multi-byte
	 * character, and decoderOut grows when a decoded character does not fit.
	 */
	private CharsetDecoder charsetDecoder;
	private String charsetName;
	private List<CloseListener> closeListeners = new LinkedList<>();
	private int cursorStyle;
	private ByteBuffer decoderIn;
	private CharBuffer decoderOut;
	/**
	 * Shared with DecodingManager. DATA means plain text, CHARACTER_DECODING means a multi-byte
	 * character is partly received, and other states belong to escape sequences in progress.
	 */
	private DecoderState decoderState = new DefaultDecoderState();
	private char echoChar = '*';
	private int inputEOL = EOL_CR;
	private java.util.List<IconChangeListener> iconChangeListeners = new LinkedList<>();
	private List<ModeChangeListener> modeChangeListeners = new LinkedList<>();
	private List<LEDListener> ledListeners = new LinkedList<>();
	private Stack<String> icons = new Stack<>();
	private TerminalInput input;
	/**
	 * Holds the newline byte last acted on, or 0 after a printable character. handleNewline uses
	 * it to fold a CR LF or LF CR pair into one newline.
	 */
	private int lastWasLF = 0;
	/**
	 * Set on a status-line emulator when it is asked to return to the primary display while not
	 * showing a status line. The outer emulator's feed checks it after each byte and clears it.
	 */
	private boolean leaveDisplay;
	private boolean localecho = false;
	private boolean maskInput = false;
	private DECModes modes;
	/**
	 * output8bit makes reply() build eight-bit sequences, and a soft reset turns it off. input8bit
	 * makes DATA-state bytes go to the sequence decoder before they are treated as characters.
	 */
	private boolean output8bit = false;
	private boolean input8bit = true;
	private int outputEOL = EOL_DEFAULT;
	private TerminalPrinter printer;

	private TerminalNotifications notifications;
	private DECPrinterController printerController;
	/**
	 * AUTO prints each line as a newline leaves it. CONTROLLER sends every incoming byte to the
	 * printer controller instead of the screen.
	 */
	private PrintMode printMode;
	private String recordingLineSeparator = System.lineSeparator();
	private OutputStream recordingStream;
	private Writer recordingWriter;
	/**
	 * When true, only decoded printable characters and line separators are recorded. When false,
	 * every raw incoming byte is recorded.
	 */
	private boolean recordPrintableOnly;
	private java.util.List<ResizeListener> resizeListeners = new LinkedList<>();
	private java.util.List<CWDChangeListener> cwdChangeListeners = new LinkedList<>();
	private boolean reverseVideo;
	private boolean statusDisplayActive;
	private D statusLineDisplay;
	/**
	 * One byte per column, where 1 marks a tab stop. recreateTabs keeps it at least 132 entries
	 * long, so columns up to 131 always have an entry.
	 */
	private byte[] tabStops;
	private DECTerminalType terminalType;
	private List<TitleChangeListener> titleChangeListeners = new LinkedList<>();
	private Stack<String> titles = new Stack<>();
	private boolean visibleBell;
	/**
	 * The national 7-bit set that handleCharacter uses for bytes below 0x80 while national
	 * character set mode is on.
	 */
	private Optional<CharacterSet> characterSet = Optional.empty();
	private Optional<DECInput> vduInput = Optional.empty();
	private int lastMaximumSize;
	private final TransferManager transferManager = new TransferManager();
	private Optional<String> cwd = Optional.empty();
	/**
	 * Set by startLink and consumed by endLink, which adds an HREF placement only when a link was
	 * started.
	 */
	private String href;

	/**
	 * The no-argument and single-argument constructors fall back to the registry's default type
	 * and an 80 x 24 screen.
	 */
	public DECEmulator() {
		this(TerminalTypes.getInstance().getDefault());
	}

	public DECEmulator(String termType) {
		this(termType, 80, 24);
	}

	public DECEmulator(String termType, int width, int height) {
		this(TerminalTypes.getInstance().get(termType), width, height);
	}

	public DECEmulator(TerminalType termType) {
		this(termType, 80, 24);
	}

	/**
	 * The order matters. modes can only be built after the superclass holds the page, and
	 * hardReset runs last because it resets modes and sizes tab stops from the page width.
	 */
	public DECEmulator(TerminalType termType, int width, int height) {
		super(new DECPage(new FixedSizeInMemoryBufferData(), width, height));
		modes = new DECModes(this);
		setCharacterSet(DEFAULT_CHARSET_NAME);
		setAudibleBell(true);
		setTerminalType(termType);
		hardReset();
	}

	@Override
	public TransferManager getTransferManager() {
		return transferManager;
	}

	@Override
	public Optional<DECInput> getInputEvents() {
		return vduInput;
	}

	/**
	 * Listeners are called from last added to first. A listener that removes itself during the
	 * callback does not shift the ones still to be called.
	 */
	@Override
	public void fireModesChanged() {
		if (LOG.isTraceEnabled())
			LOG.trace("Firing mode change to {} listeners.", modeChangeListeners.size());
		for (int i = modeChangeListeners.size() - 1; i >= 0; i--)
			modeChangeListeners.get(i).modesChanged(getModes());
	}

	/**
	 * Every listener receives the same array object.
	 */
	@Override
	public void setLEDS(boolean[] leds) {
		for (int i = ledListeners.size() - 1; i >= 0; i--)
			ledListeners.get(i).changeLED(leds);
	}

	/**
	 * Returns -1 for unbounded scrollback (a ScrollBackBuffer), 0 when the primary page has no
	 * split buffer, and otherwise the fixed buffer's size. Any other scrollback type is cast to
	 * the fixed-size kind.
	 */
	@Override
	public int getScrollbackSize() {
		var page = getPrimaryPage();
		if (page.data() instanceof SplitBuffer) {
			var split = ((SplitBuffer) page.data());
			if (split.scrollbackBufferData() instanceof ScrollBackBuffer)
				return -1;
			else
				return ((FixedSizeInMemoryBufferData) split.scrollbackBufferData()).getSize();
		} else
			return 0;
	}

	/**
	 * Gives the on-screen part of the primary page's data: the viewport half of a split buffer, or
	 * the whole buffer when there is no scrollback.
	 */
	private BufferData getViewportBuffer() {
		var page = getPrimaryPage();
		if (page.data() instanceof SplitBuffer)
			return ((SplitBuffer) page.data()).viewportBufferData();
		else
			return page.data();
	}

	/**
	 * While the alternate screen is shown this is the page it hides. modes is still null while
	 * the superclass constructor runs, hence the check.
	 */
	private DECPage getPrimaryPage() {
		return modes != null && modes.isAlternateBuffer() ? modes.getAlternatePage().get()
				: getPage();
	}

	/**
	 * Make a page the primary one: shown, or, while the alternate screen is, the page it hides.
	 */
	private void setPrimaryPage(DECPage page) {
		if (modes != null && modes.isAlternateBuffer())
			modes.setAlternatePage(page);
		else
			setPage(page);
	}

	@Override
	public void setScrollbackSize(int scrollbackSize) {
		// Asking for the current size does nothing, so a second request for -1 keeps the existing
		// unbounded buffer.
		int currentScrollbackSize = getScrollbackSize();
		if (scrollbackSize != currentScrollbackSize) {

			var currentPage = getPrimaryPage();

			if (scrollbackSize == 0) {
				/* Now no scroll back, so put just viewport buffer at primary position */
				var page = new DECPage(getViewportBuffer(), currentPage);
				// Without scrollback the window has to start at the buffer's first row.
				page.windowBase(0);
				setPrimaryPage(page);
			} else if (scrollbackSize == -1) {
				/*
				 * Infinite scrollback size
				 */
				var scrollBackBuffer = new ScrollBackBuffer();
				// Unbounded scrollback always gets a fresh ScrollBackBuffer beside the same
				// viewport buffer on a new page built from the current one.
				var splitBuffer = new SplitBuffer(getViewportBuffer(), scrollBackBuffer);
				setPrimaryPage(new DECPage(splitBuffer, currentPage));
			} else {
				var currentBuffer = currentPage.data();
				// Only an existing fixed-size scrollback is resized in place; changing from 1000
				// to 500 keeps the same page. Going from 0 or -1 to 1000 builds a new fixed buffer
				// of 1000 rows and a new page.
				if (currentBuffer instanceof SplitBuffer
						&& ((SplitBuffer) currentBuffer).scrollbackBufferData() instanceof FixedSizeInMemoryBufferData) {
					/*
					 * Fixed scrollback size that needs to be changed (up or down)
					 */
					((SplitBuffer) currentBuffer).scrollbackBufferData().setSize(scrollbackSize);
				} else {
					/*
					 * Fixed scrollback that needs to be created
					 */
					var scrollBackBuffer = new FixedSizeInMemoryBufferData();
					scrollBackBuffer.setSize(scrollbackSize);
					var splitBuffer = new SplitBuffer(getViewportBuffer(), scrollBackBuffer);
					setPrimaryPage(new DECPage(splitBuffer, currentPage));
				}
			}

			// Each change forces a full redraw and a buffer-changed event, since rows may have
			// moved between scrollback and viewport.
			setFullUpdate();
			fireCharacterBufferChanged(true);
		}
	}

	@Override
	public void addCharacterSet(CharacterSet characterSet) {
		// Registers the set under each of its names. The LinkedHashSet ignores a duplicate add and
		// keeps registration order for lookups.
		for (char c : characterSet.names()) {
			var l = characterSets.get(c);
			if (l == null) {
				l = new LinkedHashSet<>();
				characterSets.put(c, l);
			}
			l.add(characterSet);
		}
	}

	@Override
	public void addCloseListener(CloseListener l) {
		closeListeners.add(l);
	}

	@Override
	public void addIconChangeListener(IconChangeListener l) {
		iconChangeListeners.add(l);
	}

	@Override
	public void addModeChangeListener(ModeChangeListener l) {
		modeChangeListeners.add(l);
	}

	@Override
	public void addLEDListener(LEDListener l) {
		ledListeners.add(l);
	}

	@Override
	public void addResizeListener(ResizeListener l) {
		// Resize and CWD listeners are put at the front, so the reverse loops that fire them call
		// the oldest listener first, unlike the other listener types.
		resizeListeners.add(0, l);
	}

	@Override
	public void addCWDChangeListener(CWDChangeListener l) {
		cwdChangeListeners.add(0, l);
	}

	@Override
	public void addTitleChangeListener(TitleChangeListener l) {
		titleChangeListeners.add(l);
	}

	/**
	 * Moves right one column at a time until it lands on a column marked 1 before the line's right
	 * margin, and otherwise stops at that margin. With stops every 8 and the cursor at 3, it steps
	 * through 4..8 and stops at 8.
	 */
	public void advanceTab() {
		int y = getPage().cursorY();
		int rm = getRightMarginForLine(y);
		for (int x = 0; x < rm;) {
			x = adjustCursorX(1);
			if (x < rm && tabStops[x] == 1)
				return;
		}
		setCursorX(rm);
	}

	/**
	 * The visible bell flips reverse video at once and schedules a task that restores the captured
	 * value after 100 ms. The task holds this emulator's monitor while it redraws.
	 */
	public void beep() {
		if (visibleBell) {
			// Flash
			boolean was = reverseVideo;
			reverseVideo = !was;
			setFullUpdate();
			fireCharacterBufferChanged();
			getScheduler().schedule(() -> {

				synchronized (DECEmulator.this) {
					reverseVideo = was;
					setFullUpdate();
					fireCharacterBufferChanged();
				}
			}, 100, TimeUnit.MILLISECONDS);
		}
		// The audible bell sounds only when the display supplies an audio object.
		if (audibleBell && getDisplay().getAudio() != null) {
			getDisplay().getAudio().beep();
		}
		}

	/**
	 * Runs before each character is written. A cursor at or past the line's column count, for
	 * example column 80 on an 80-column line after column 79 was filled, means the previous
	 * character closed the line.
	 */
	public void checkForWrap() {
		BufferData data = getPage().data();

		if (data.getLimit() > 0) {
			int cursorY = getPage().cursorY();
			if (cursorY < data.getLimit()) {
				int cols = getColumnsForLine(cursorY);

				if (getPage().cursorX() >= cols) {
					data.get(cursorY).mark(false);
					update(getLocalYClamped(), 1);

					if (log.isDebugEnabled())
						log.debug("Reverse wraparound = " + modes.isReverseWrapAround() + " wraparound = "
								+ modes.isWrapAround() + " cols = " + cols + " width = " + data.getWidth());

					// With wraparound on, and reverse wraparound either off or on a line of full
					// buffer width, the cursor goes to the next line. On the last row a line is
					// inserted first, so the screen scrolls.
					if (modes.isWrapAround() && (!modes.isReverseWrapAround() || cols == data.getWidth())) {
						if (getLocalYClamped() < getRows() - 1) {
							if (log.isDebugEnabled())
								log.debug("Pending wrap, go to next line");
						} else {
							if (log.isDebugEnabled())
								log.debug("Pending wrap, insert line");
							insertLine(cursorY, 1, Viewport.InsertType.NEWLINE);
						}
						adjustLocalY(1);
						cr();
					} else {
						if (log.isDebugEnabled())
							log.debug("Now pending wrap, staying on last character");
						// Without wrapping, the cursor is pulled back onto the last column, so the
						// next character overwrites it.
						setCursorX(cols - 1);
					}
				} else if (log.isTraceEnabled()) {
					log.trace("No pending wrap, not at end of line");
				}
			}
		} else {
			if (log.isTraceEnabled())
				log.trace("No pending wrap, not at end of line");
		}
	}

	/**
	 * The lower bound depends on where the cursor starts. Right of the right margin it stops at
	 * rm+1, between the margins at the left margin, and left of the margin at column 0. With
	 * margins 10..70, x=12 moved back 5 stops at 10, and x=75 moved back 10 stops at 71.
	 */
	public void decreaseCursorX(int amt) {
		int limit = 0;

		DECPage page = getPage();
		int lm = page.getLeftMargin();
		int rm = page.getRightMargin();

		int x = getPage().cursorX();
		if (x > rm) {
			limit = rm + 1;
		} else if (x >= lm) {
			limit = lm;
		}

		x -= amt;

		if (x < limit) {
			if (log.isDebugEnabled())
				log.debug("Limited from " + x + " to " + limit);
			x = limit;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Not limited.");
			}
		}
		setCursorX(x);
	}

	/**
	 * The same rule applies vertically. With margins 5..20, y=8 moved up 6 stops at 5, and y=25
	 * moved up 10 stops at 21.
	 */
	public void decreaseCursorY(int amt) {
		int limit = 0;

		DECPage page = getPage();
		int tm = page.getTopMargin();
		int bm = page.getBottomMargin();

		int y = getLocalYClamped();
		if (y > bm) {
			limit = bm + 1;
		} else if (y >= tm) {
			limit = tm;
		}

		y -= amt;

		if (y < limit) {
			if (log.isDebugEnabled())
				log.debug("Limited from " + y + " to " + limit);
			y = limit;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Not limited.");
			}
		}
		setLocalY(y);
	}

	/**
	 * Hands one byte to the shared decoding manager together with this emulator's decoder state.
	 * The result tells the caller whether the byte was used as part of a sequence.
	 */
	public DecodeResult feed(byte c) {
		return DecodingManager.getInstance().feed(decoderState, c, this);
	}

	@Override
	public void flush() {
		// While the status line is active, its viewport is the one that holds pending output.
		if (statusDisplayActive) {
			getStatusLineDisplay().getViewport().flush();
		} else
			super.flush();
	}

	@Override
	public String getAnswerBack() {
		return answerBack;
	}

	@Override
	public SGRState getAttributes() {
		return attributes;
	}

	public boolean getAudibleBell() {
		return audibleBell;
	}

	@Override
	public Collection<CharacterSet> getCharacterSets() {
		// Builds a new union on each call. A set registered under several names appears once.
		var l = new LinkedHashSet<CharacterSet>(characterSets.size());
		for (var i : characterSets.values())
			l.addAll(i);
		return l;
	}

	@Override
	public Collection<CharacterSet> getCharacterSets(char name) {
		Set<CharacterSet> list = characterSets.get(name);
		return list == null ? Collections.emptyList() : list;
	}

	@Override
	public String getCharacterSet() {
		return charsetName;
	}

	public int getCursorStyle() {
		return cursorStyle;
	}

	@Override
	public char getEchoChar() {
		return echoChar;
	}

	public Stack<String> getIcons() {
		return icons;
	}

	@Override
	public TerminalInput getInput() {
		return input;
	}

	@Override
	public int getInputEOL() {
		return inputEOL;
	}

	public int getLastWasLF() {
		return lastWasLF;
	}

	@Override
	public DECModes getModes() {
		return modes;
	}

	@Override
	public int getOutputEOL() {
		return outputEOL;
	}

	@Override
	public TerminalPrinter getPrinter() {
		return printer;
	}

	@Override
	public TerminalNotifications getNotifications() {
		return notifications;
	}

	public PrintMode getPrintMode() {
		return printMode;
	}

	@Override
	public OutputStream getRecordingStream() {
		// Returns null when not recording. It throws when recording was started with a bare
		// writer, because then no stream exists.
		if (recordingWriter != null) {
			if (recordingStream != null)
				return recordingStream;
			throw new IllegalStateException("Not started with an output stream. A writer was used.");
		} else
			return null;
	}

	@Override
	public Writer getRecordingWriter() {
		return recordingWriter;
	}

	@Override
	public D getStatusLineDisplay() {
		return statusLineDisplay;
	}

	public byte[] getTabs() {
		return tabStops;
	}

	public byte[] getTabStops() {
		return tabStops;
	}

	@Override
	public TerminalType getTerminalType() {
		return terminalType;
	}

	public Stack<String> getTitles() {
		return titles;
	}

	/**
	 * Returns true when the byte is skipped as the second half of a pair. LF first stores 10 and
	 * makes a newline. A following CR differs from 10, so it returns true and no second newline is
	 * made. Another LF matches 10, so it makes a new newline.
	 */
	public boolean handleNewline(byte c) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("handleNewline(%d)", c));
		}
		if (lastWasLF == 0 || lastWasLF == c) {
			lastWasLF = c;
		} else {
			return true;
		}

		// In printable-only recording, line breaks are written as the configured separator rather
		// than as raw bytes.
		if (recordingWriter != null && recordPrintableOnly) {
			try {
				recordingWriter.write(recordingLineSeparator);
				recordingWriter.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/* Write out the current line to auto print destination */
		TerminalPrinter printer = getPrinter();
		// AUTO print sends the text of the cursor line before newline() moves off it.
		if (getPrinter() != null && printMode == PrintMode.AUTO) {
			String s = getPage().data().get(getPage().cursorY()).asString();

			printer.println(s);
		}

		newline();
		return false;
	}

	@Override
	public void insertLine(int l, int n, Viewport.InsertType type) {
		// Inserted lines are filled with the current SGR attributes.
		insertLine(l, n, type, Optional.of(getAttributes()));
	}

	@Override
	public void hardReset() {
		// Character set designations are reset first, then the modes. Tab stops are rebuilt at
		// every 8th column and the decoder returns to plain data before the superclass clears the
		// screen.
		attributes.reset(SGRState.ResetType.CHARSET);
		modes.reset();
		recreateTabs(true);
		decoderState.state(TState.DATA);
		super.hardReset();
	}

	@Override
	public boolean hasCharacterSet(char name) {
		return characterSets.containsKey(name);
	}

	/**
	 * Inside the margins the cursor cannot pass the bottom margin, and below it the cursor cannot
	 * pass the last row. With margins 5..20, y=18 moved down 10 stops at 20.
	 */
	public void increaseCursorY(int amt) {
		int limit = 0;

		DECPage page = getPage();
		int tm = page.getTopMargin();
		int bm = page.getBottomMargin();

		if (getLocalYClamped() < tm) {
			limit = tm - 1;
		} else if (getLocalYClamped() <= bm) {
			limit = bm;
		} else {
			limit = getRows() - 1;
		}

		adjustLocalY(amt);

		if (getLocalYClamped() > limit) {
			if (log.isDebugEnabled())
				log.debug("Limited from " + getLocalYClamped() + " to " + limit);
			setLocalY(limit);
		} else if (log.isDebugEnabled()) {
			log.debug("Not limited.");
		}
	}

	/**
	 * This is the horizontal form of increaseCursorY. Between the margins the cursor stops at the
	 * right margin, and right of it at the last column.
	 */
	public void increaseCursorX(int amt) {
		int limit = 0;

		DECPage page = getPage();
		int lm = page.getLeftMargin();
		int rm = page.getRightMargin();

		if (getPage().cursorX() < lm) {
			limit = lm - 1;
		} else if (getPage().cursorX() <= rm) {
			limit = rm;
		} else {
			limit = getColumns() - 1;
		}

		adjustCursorX(amt);

		if (getPage().cursorX() > limit) {
			if (log.isDebugEnabled())
				log.debug("Limited from " + getPage().cursorX() + " to " + limit);
			setCursorX(limit);
		} else if (log.isDebugEnabled()) {
			log.debug("Not limited.");
		}
	}

	@Override
	public boolean isANSISupported() {
		return true;
	}

	@Override
	public boolean isCursorOn() {
		return getModes().isShowCursor() && getModes().isCursorOn();
	}

	@Override
	public boolean isLocalEcho() {
		return localecho;
	}

	@Override
	public boolean isMaskInput() {
		return maskInput;
	}

	public boolean isOutput8bit() {
		return output8bit;
	}

	/**
	 * Returns true only when the cursor sits at or past the line's columns and checkForWrap would
	 * clamp it back rather than wrap it to the next line.
	 */
	public boolean isPendingWrap() {

		int cols = getColumnsForLine(getPage().cursorY());

		if (getPage().cursorX() >= cols) {
			if (modes.isWrapAround() && (!modes.isReverseWrapAround() || cols == getPage().data().getWidth()))
				return false;
			else {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isSwapColors() {
		// The XOR lets the bell flash invert whatever light-background mode is set: true with
		// exactly one of the two on.
		return reverseVideo ^ getModes().isLightBackground();
	}

	public boolean isVisibleBell() {
		return visibleBell;
	}

	/**
	 * CR LF when send-CRLF mode is on or the input EOL is EOL_DEFAULT or EOL_CR_LF. LF CR for
	 * EOL_LF_CR, and CR alone otherwise, which is the initial EOL_CR.
	 */
	public Sequence linefeedOrNewline() {
		if (modes.isSendCRLF() || inputEOL == EOL_DEFAULT || inputEOL == EOL_CR_LF) {
			return reply().cr().nl();
		} else if (inputEOL == EOL_LF_CR) {
			return reply().nl().cr();
		} else {
			return reply().cr();
		}
	}

	public int mapCp850Unicode(byte x) {
		if (x >= 256)
			return x;
		// Looks the byte up by its unsigned value in the CP850 table.
		return Cp850ToUnicodeMap.unimap[Byte.toUnsignedInt(x)];
	}

	@Override
	public void output(byte[] b) {
		output(b, 0, b.length);
	}

	@Override
	public void output(byte[] b, int off, int len) {
		// Bytes reach the host only through the TerminalInput. Without one they are dropped, and
		// I/O failures are rethrown unchecked.
		if (input != null) {
			try {
				if (LOG.isDebugEnabled())
					LOG.debug("Writing back: {} - {}", HexFormat.of().formatHex(b, off, len), new String(b, off, len));
				input.input(b, off, len);
			} catch (IOException ioe) {
				throw new IllegalStateException("Failed to handle terminal input.", ioe);
			}
		}
	}

	@Override
	public void output(String string) {

		String cn = getCharacterSet();
		byte[] arr;
		// Encodes with the emulator's charset, or with the platform default when none is set.
		if (cn == null) {
			arr = string.getBytes();
		} else {
			try {
				arr = string.getBytes(cn);
			} catch (UnsupportedEncodingException uce) {
				throw new IllegalStateException("Could not decode string. ", uce);
			}
		}

		// Bracketed paste wraps the data in ESC[200~ and ESC[201~, adding 6 bytes on each side.
		// Pasting "ls" sends 14 bytes.
		if (getModes().isBracketedPaste()) {
			log.info(String.format("Pasting %d bytes in bracketed mode", arr.length));
			byte[] narr = new byte[arr.length + 12];
			narr[0] = Sequence.ESC;
			narr[1] = '[';
			narr[2] = '2';
			narr[3] = '0';
			narr[4] = '0';
			narr[5] = '~';
			System.arraycopy(arr, 0, narr, 6, arr.length);
			narr[arr.length + 6] = Sequence.ESC;
			narr[arr.length + 7] = '[';
			narr[arr.length + 8] = '2';
			narr[arr.length + 9] = '0';
			narr[arr.length + 10] = '1';
			narr[arr.length + 11] = '~';
			arr = narr;
		} else {
			log.info(String.format("Pasting %d bytes in non-bracketed mode", arr.length));
		}

		output(arr);
	}

	@Override
	public void removeCharacterSet(CharacterSet characterSet) {
		for (char n : characterSet.names()) {
			var l = characterSets.get(n);
			if (l != null) {
				l.remove(characterSet);
				// Empty entries are removed, so hasCharacterSet stops reporting that name.
				if (l.isEmpty())
					characterSets.remove(n);
			}
		}
	}

	@Override
	public void removeCloseListener(CloseListener l) {
		closeListeners.remove(l);
	}

	@Override
	public void removeIconChangeListener(IconChangeListener l) {
		iconChangeListeners.remove(l);
	}

	@Override
	public void removeModeChangeListener(ModeChangeListener l) {
		modeChangeListeners.remove(l);
	}

	@Override
	public void removeLEDListener(LEDListener l) {
		ledListeners.remove(l);
	}

	@Override
	public void removeResizeListener(ResizeListener l) {
		resizeListeners.remove(l);
	}

	@Override
	public void removeCWDChangeListener(CWDChangeListener l) {
		cwdChangeListeners.remove(l);
	}

	@Override
	public void removeTitleChangeListener(TitleChangeListener l) {
		titleChangeListeners.remove(l);
	}

	/**
	 * This method writes a subset of bytes from the <code>data</code> array to the
	 * terminal as if previously received from the terminal host. The bytes are
	 * displayed as per the applied decoder as well as the terminal emulation
	 * behaviour itself. It is well suited when decoding an already received buffer
	 * of bytes or sending characters gathered from keyboard input to locally
	 * connected components. The method waits until all bytes and all resulting
	 * output has been processed.
	 *
	 * @param data array containing byte sequence
	 * @param off  offset to start of sequence within array
	 * @param len  length of byte sequence
	 * @throws IOException
	 * @throws NullPointerException if <code>data</code> is <code>null</code>
	 */
	@Override
	public void sendData(byte[] data, int off, int len) throws IOException {
		// Unlike write(), this feeds bytes without deferRedraw and flushes once at the end.
		for (int i = off; i < off + len; i++)
			feed(data[i], false);
		flush();
	}

	@Override
	public void cwd(String cwd) {
		// Listeners run only when the directory actually changes. A null argument is rejected by
		// Optional.of.
		var ocwd = Optional.of(cwd);
		if (!Objects.equals(this.cwd, ocwd)) {
			this.cwd = ocwd;
			if (cwdChangeListeners != null) {
				for (int i = cwdChangeListeners.size() - 1; i >= 0; i--)
					cwdChangeListeners.get(i).cwdChanged(this, cwd);
			}
		}
	}

	@Override
	public Optional<String> cwd() {
		return cwd;
	}

	@Override
	public void setAnswerBack(String ab) {
		answerBack = ab;
	}

	public void setAudibleBell(boolean audibleBell) {
		this.audibleBell = audibleBell;
	}

	@Override
	public void set7BitCharacterSet(CharacterSet characterSet) {
		this.characterSet = Optional.ofNullable(characterSet);
	}

	@Override
	public CharacterSet get7BitCharacterSet() {
		return this.characterSet.orElse(null);
	}

	@Override
	public void setCharacterSet(String charsetName) {
		// An empty name means the platform default, which output() also falls back to with no
		// charset.
		charsetName = "".equals(charsetName) ? Charset.defaultCharset().name() : charsetName;
		Charset charset = null;
		if (charsetName != null) {
			try {
				charset = Charset.forName(charsetName);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.toString());
			}
		}
		this.charsetName = charsetName;
		if (charset != null) {
			charsetDecoder = charset.newDecoder();
			// Four bytes is the longest UTF-8 sequence. The one-char output buffer is grown by
			// handleUTF8Decode when needed.
			decoderIn = Buffers.allocateDefault(4);
			decoderOut = CharBuffer.allocate(1);
		} else {
			charsetDecoder = null;
		}
	}

	/**
	 * Negative rows become 0. In origin mode the row is measured from the top margin and capped at
	 * the bottom margin: with margins 5..15, row 20 becomes 25 and is then capped to 15.
	 */
	@Override
	public void setCursorDisplayPosition(int cursorX, int cursorY) {

		int maxr = getRows();
		DECPage page = getPage();
		int tm = page.getTopMargin();

		int r = cursorY < 0 ? 0 : cursorY;
		if (getModes().isOriginMode()) {
			r += tm;
			maxr = page.getBottomMargin();
		}
		if (r > maxr) {
			r = maxr;
		}

		super.setCursorDisplayPosition(cursorX, r);
	}

	@Override
	public void setEchoChar(char ch) {
		echoChar = ch;
	}

	@Override
	public TerminalInput setInput(TerminalInput input) {
		TerminalInput oldInput = this.input;
		this.input = input;
		return oldInput;
	}

	@Override
	public void setInputEOL(int eol) {
		this.inputEOL = eol;
	}

	public void setLastWasLF(int lastWasLF) {
		this.lastWasLF = lastWasLF;
	}

	@Override
	public void setLocalEcho(boolean echo) {
		localecho = echo;
	}

	@Override
	public void setMaskInput(boolean maskInput) {
		this.maskInput = maskInput;
	}

	public void endLink() {
		if (href != null) {
			LOG.info("TODO Add link " + href);
			getPage().placements()
					.addPlacement(new Placement.Builder(PlacementType.HREF).build());
			href = null;
		}
	}

	public void startLink(String href) {
		this.href = href;
	}

	public boolean isInput8bit() {
		return input8bit;
	}

	public void setInput8bit(boolean input8bit) {
		this.input8bit = input8bit;
	}

	public void setOutput8bit(boolean output8bit) {
		this.output8bit = output8bit;
	}

	@Override
	public void setOutputEOL(int outputEOL) {
		this.outputEOL = outputEOL;
	}

	/**
	 * On the outer emulator this flushes the status line and returns output to the main screen. On
	 * a status-line emulator, which is never active itself, it only raises leaveDisplay for the
	 * outer feed to act on.
	 */
	public void setPrimaryDisplayActive() {
		if (statusDisplayActive) {
			getStatusLineDisplay().getViewport().flush();
			statusDisplayActive = false;
			if (log.isInfoEnabled())
				log.info("Status line display now inactive.");
		} else {
			log.warn("Status line is not active, signalling to leave this display.");
			leaveDisplay = true;
		}
	}

	@Override
	public TerminalPrinter setPrinter(TerminalPrinter printer) {
		TerminalPrinter was = this.printer;
		this.printer = printer;
		return was;
	}

	@Override
	public TerminalNotifications setNotifications(TerminalNotifications notifications) {
		var was = this.notifications;
		this.notifications = notifications;
		return was;
	}

	public void setPrintMode(PrintMode printMode) {
		this.printMode = printMode;
	}

	public void setRecordingLineSeparator(String recordingLineSeparator) {
		this.recordingLineSeparator = recordingLineSeparator;
	}

	@Override
	public void setRecordPrintableOnly(boolean recordPrintableOnly) {
		this.recordPrintableOnly = recordPrintableOnly;
	}

	/**
	 * Sets the width of the screen (the width of the viewport on the character
	 * buffer)
	 * 
	 * @param newWidth ,newHeight new dimension in characters
	 */
	@Override
	public void setScreenSize(int newWidth, int newHeight, boolean remote) {

		/*
		 * If scrollback is not 0 and we are on the primary buffer, then use default
		 * buffer resizing (reflow). Otherwise, keep the size fix, but move the window
		 * if needed
		 */
		if (getScrollbackSize() != 0 && (getModes() == null || !getModes().isAlternateBuffer()))
			super.setScreenSize(newWidth, newHeight, remote);
		else if (newWidth < 1 || newHeight < 1
				|| (newWidth == getPage().data().getWidth() && newHeight == getRows())) {
			// Sizes below 1, or a size equal to the current buffer width and row count, are
			// ignored.
			if (log.isInfoEnabled())
				log.info("No change in viewport size {} x {}, ignoring", newWidth, newHeight);
			return;
		} else {
			// With a fixed-size buffer the window is reset to the top before the resize, so the
			// view lines up with the buffer's first row.
			setWindowBase(0);
			if (log.isInfoEnabled())
				log.info("Fix size viewport (alternate buffer) of {}", newHeight);
			super.setScreenSize(newWidth, newHeight, remote);
		}
	}

	/**
	 * With no status display registered, this falls back to setPrimaryDisplayActive, which only
	 * sets leaveDisplay here. A terminal type with no status lines still activates after a
	 * warning.
	 */
	public void setStatusDisplayActive() {
		D d = getStatusLineDisplay();
		if (d == null) {
			log.warn(String.format(
					"Request to set status line, but no %s has been registered to render it. See setgetStatusLineDisplay().",
					VDUDisplay.class.getName()));
			setPrimaryDisplayActive();
		} else if (statusDisplayActive) {
			log.warn("Status line is already active.");
		} else {
			if (terminalType.getStatusLines() == 0)
				log.warn("Request to set terminal status when this terminal type does not support it.");
			else if (log.isInfoEnabled())
				log.info("Status line display now active.");
			statusDisplayActive = true;
		}
	}

	@Override
	public void setStatusLineDisplay(D statusLineDisplay) {
		if (!Objects.equals(statusLineDisplay, this.statusLineDisplay)) {
			// A new status display is sized to the current column count and the type's number of
			// status lines before it is stored.
			if (statusLineDisplay != null)
				statusLineDisplay.getViewport().setScreenSize(getColumns(), this.terminalType.getStatusLines(), false);
			this.statusLineDisplay = statusLineDisplay;
		}
	}

	@Override
	public void setTerminalType(String termType) {
		setTerminalType(TerminalTypes.getInstance().get(termType));
	}

	@Override
	public void setTerminalType(TerminalType termType) {
		// The type must be a DECTerminalType and must supply an input handler, otherwise the cast
		// or Optional.get throws. Setting an equal type does nothing.
		if (!Objects.equals(termType, terminalType)) {
			terminalType = (DECTerminalType) termType;
			characterSets.clear();
			for (var cs : terminalType.getCharacterSets()) {
				addCharacterSet(cs);
			}
			vduInput = terminalType.createInput(this).map(i -> (DECInput) i);
			vduInput.get().setDefaultKeyCodes();
			// Walks the EXTENDS chain and copies each base keymap under the maps collected so far,
			// so derived keys win. If A extends B, the result is B's keys overlaid by A's.
			Properties p = new Properties();
			while (true) {
				Properties tp = termType.getKeymap();
				Properties np = new Properties();
				np.putAll(tp);
				np.putAll(p);
				p = np;
				String ext = tp.getProperty("EXTENDS");
				if (ext != null)
					termType = TerminalTypes.getInstance().get(ext);
				else {
					break;
				}
			}
			vduInput.get().setKeyCodes(p);
		}
	}

	public void setVisibleBell(boolean visibleBell) {
		this.visibleBell = visibleBell;
	}

	@Override
	public void setWindowIcon(String windowIcon) {
		// The superclass stores the icon first, so listeners see the new value, notified newest
		// first.
		super.setWindowIcon(windowIcon);
		if (iconChangeListeners != null) {
			for (int i = iconChangeListeners.size() - 1; i >= 0; i--) {
				iconChangeListeners.get(i).iconChanged(this, windowIcon);
			}
		}
	}

	@Override
	public void setWindowTitle(String windowTitle) {
		super.setWindowTitle(windowTitle);
		if (titleChangeListeners != null) {
			for (int i = titleChangeListeners.size() - 1; i >= 0; i--) {
				titleChangeListeners.get(i).titleChanged(this, windowTitle);
			}
		}
	}

	@Override
	protected void onSoftReset() {
		// A soft reset clears insert, wrap state, origin, application keypad and bracketed paste
		// modes, all SGR attributes and eight-bit replies. Tab stops and the character encoding
		// are left alone.
		modes.setInsertMode(false);
		modes.resetWrapState();
		modes.setOriginMode(false);
		modes.setApplicationKeypadMode(false);
		modes.setBracketedPaste(false);
		attributes.reset(SGRState.ResetType.ALL);
		output8bit = false;
	}

	@Override
	public void startRecording(OutputStream recordingStream) throws IOException {
		if (this.recordingStream != null)
			throw new IllegalStateException("Already recording. Use stopRecording() first.");
		this.recordingStream = recordingStream;
		// The writer encodes with the emulator's charset, and getRecordingStream then returns the
		// raw stream.
		recordingWriter = new OutputStreamWriter(recordingStream, getCharacterSet());
	}

	@Override
	public Sequence reply() {
		// Eight-bit mode makes replies use eight-bit control sequences.
		var seq = TerminalViewport.super.reply();
		if (isOutput8bit()) {
			seq.eightBit();
		}
		return seq;
	}

	@Override
	public void startRecording(Writer recordingWriter) throws IOException {
		if (this.recordingWriter != null)
			throw new IllegalStateException("Already recording. Use stopRecording() first.");
		this.recordingWriter = recordingWriter;
	}

	@Override
	public void stopRecording() throws IOException {
		if (recordingWriter == null)
			throw new IllegalStateException("Not recording. Use startRecording() first.");
		// The writer and stream are cleared even when close() fails, so recording can be restarted.
		try {
			// When recording to a stream, closing the OutputStreamWriter also closes that stream.
			recordingWriter.close();
		}  finally {
			recordingWriter = null;
			recordingStream = null;
		}
	}

	@Override
	public void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data, int off, int len) throws IOException {

		// With a debug delay each byte gets its own deferred redraw, then a sleep and a flush, so
		// the screen updates after every byte. The loop index is copied because the lambda needs
		// an effectively final value.
		if (delay != 0) {
			for (int i = off; i < off + len; i++) {
				int index = i;
				this.deferRedraw(() -> feed(data[index], false));
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				flush();
			}
		} else
			this.deferRedraw(() -> {
				for (int i = off; i < off + len; i++) {
					feed(data[i], false);
				}
			});
	}

	@Override
	public void write(Function<Integer, Byte> data, int off, int len) throws IOException {
		if (delay != 0) {
			for (int i = off; i < off + len; i++) {
				int index = i;
				deferRedraw(() -> feed(data.apply(index), false));
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				flush();
			}
		} else
			deferRedraw(() -> {
				for (int i = off; i < off + len; i++) {
					feed(data.apply(i), false);
				}
			});
	}

	/**
	 * The text is encoded with the emulator's charset and fed as if it came from the host. An
	 * empty string does nothing, and an unknown charset is only logged.
	 */
	@Override
	public void writeString(String s) {
		int len = s.length();
		if (len > 0) {
			try {
				byte[] b = s.getBytes(getCharacterSet());
				write(b);
			} catch (UnsupportedEncodingException e) {
				DECEmulator.log.warn("Failed to decode.", e);
			} catch (IOException e) {
				throw new IllegalStateException("I/O error.");
			}
		}
	}

	@Override
	protected void onClose() throws IOException {
		// Close listeners are notified even when closing the input throws, newest first.
		try {
			if (input != null)
				input.close();
		}  finally {
			for (int i = closeListeners.size() - 1; i >= 0; i--) {
				closeListeners.get(i).closed(this);
			}
		}
	}

	@Override
	protected void onSetScreenSize(int width, int height, boolean remote) {

		if (getDisplay() != null) {

			if (getDisplay().getScrollBar() != null && log.isDebugEnabled())
				log.debug("Setting scrollbar");

			// With the FONT resize strategy, the display recomputes its font to fit the new cell
			// grid.
			if (getDisplay().getResizeStrategy() == ResizeStrategy.FONT) {
				if (log.isDebugEnabled())
					log.debug("Recalculating font");
				getDisplay().recalculateFontAndDisplaySize();
			}
		}

		// An active status line follows the new width and keeps the type's status line count.
		if (statusDisplayActive)
			getStatusLineDisplay().getViewport().setScreenSize(width, terminalType.getStatusLines(), remote);
		// Existing tab stops are kept. Only columns added by a wider screen get default stops.
		recreateTabs(false);

		if (resizeListeners != null) {
			for (int i = resizeListeners.size() - 1; i >= 0; i--) {
				resizeListeners.get(i).bufferResized(this, width, height, remote);
			}
		}
	}

	protected void sendTelnetCommand(byte cmd) {
	}

	/**
	 * Writes a diagnostic line at the top-left with SGR 4 (underline) applied. The attributes and
	 * cursor are restored afterwards. Because the text goes through writeString, it is processed
	 * like host output.
	 */
	void dumpStatus() {
		int ox = getPage().cursorX();
		int oy = getLocalYClamped();
		setCursorDisplayPosition(0, 0);
		attributes.save();
		attributes.set(new int[] { 4 });
		writeString("   8bit:" + output8bit + " Attr:" + attributes + "  DECOM:" + modes.isOriginMode());
		attributes.restore();
		setFullUpdate();
		setCursorPosition(ox, oy);
		fireCharacterBufferChanged();
	}

	/**
	 * Bytes go, in order of priority, to the status-line emulator, the raw recording, the printer
	 * controller, and then the decoder. The status line and the printer controller divert every
	 * byte away from the main screen.
	 */
	private void feed(byte c, boolean showCursor) {

		// The byte goes to the status-line emulator. If that byte made it ask to leave, the flag
		// is cleared and this emulator returns to the main display.
		if (statusDisplayActive) {
			// The status line is active, so pass the data to its emulator
			var other = (DECEmulator<?>) getStatusLineDisplay().getViewport();
			other.deferRedraw(() -> {
				other.feed(c, showCursor);
				if (other.leaveDisplay) {
					other.leaveDisplay = false;
					setPrimaryDisplayActive();
				}
			});
			return;
		}

		if (log.isTraceEnabled())
			log.trace(String.format("Handling state: %s for character %d [%02x]. '%s'", decoderState.state(),
					Byte.toUnsignedInt(c), Byte.toUnsignedInt(c),
					Byte.toUnsignedInt(c) < 1 ? "NUL" : String.valueOf(StringUtil.byteToChar(c))));

		/*
		 * If printable only recording is disabled, send RAW data directly to the
		 * recording writer
		 */
		if (recordingWriter != null && !recordPrintableOnly) {
			// Raw recording receives each byte before any decoding, including bytes later used by
			// escape sequences.
			try {
				// A stream gets the byte as it is; a writer gets it as the char of the same value.
				if (recordingStream != null)
					recordingStream.write(c);
				else
					recordingWriter.write(Byte.toUnsignedInt(c));
				recordingWriter.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// The printer controller is created on first use and then consumes every byte while
		// CONTROLLER mode lasts.
		if (getPrinter() != null && getPrintMode() == PrintMode.CONTROLLER) {
			if (printerController == null)
				printerController = new DECPrinterController(this);
			if (log.isTraceEnabled())
				log.trace("Directing data to printer controller decoder.");
			printerController.feed(c);
			return;
		}
		/* Otherwise, we're on normal (possibly verbose) handling */
		switch (decoderState.state()) {
		// With input8bit on, the decoder gets the first chance at a byte, and only unhandled bytes
		// are treated as characters.
		case DATA:
			if (input8bit) {
				if (feed(c) != DecodeResult.HANDLED) {
					handleCharacter(c);
				}
			} else
				handleCharacter(c);
			break;
		// The middle of a multi-byte character skips the sequence decoder so the next byte goes
		// straight to the charset decoder.
		case CHARACTER_DECODING:
			handleUTF8Decode(c);
			break;
		// A byte that no sequence state accepts is dropped with a warning, and the decoder returns
		// to plain data.
		default:
			if (feed(c) != DecodeResult.HANDLED) {
				DECEmulator.log.warn(String.format("Nothing handled in state %s [%s] (%s) {%s}.", decoderState.state(),
						decoderState.variableString(), StringUtil.debugChars(decoderState.matches()), (char) Byte.toUnsignedInt(c)));
				decoderState.state(TState.DATA);
			}
		}

		if (showCursor) {
			setCursorDisplayPosition(getLocalYClamped() + 1, getPage().cursorX() + 1);
		}

	}

	private void handleCharacter(byte c) {
		char ch = StringUtil.byteToChar(c);
		{
			switch (ch) {
			default:

				/*
				 * Handle simple case first: is this a sequence, if so, we're done.
				 */
				if (feed(c) != DecodeResult.HANDLED) {
					// A printable byte resets newline pairing and takes the GL set for this
					// character from attributes.popGl().
					int thisgl = attributes.popGl();
					lastWasLF = 0;
					if (attributes.charsets()) {
						char setChar = 'B';
						// The designator comes from GL for 0x20..0x7f and from GR for 0x80..0xff,
						// and is 'B' for any other byte. The first registered set under that
						// designator whose range covers the byte translates it.
						if (ch >= 0x20 && ch <= 0x7f) {
							setChar = attributes.gx(thisgl);
						} else if (ch >= 0x80 && ch <= 0xff) {
							setChar = attributes.gx(attributes.gr());
						}

						for (var set : getCharacterSets(setChar)) {
							if (ch >= set.firstCodepoint() && ch <= set.lastCodepoint()) {
								putCodepoint(set.translate(c));
								return;
							}
						}
					}

					// National mode applies only to bytes below 0x80 and only when a 7-bit set has
					// been supplied.
					if (modes.isNationalCharacterSet() && characterSet.isPresent() && Byte.toUnsignedInt(c) < 0x80) {
						putCodepoint(characterSet.get().translate(c));
						return;
					}

					// Anything left is passed to the charset decoder as part of a possibly
					// multi-byte character.
					handleUTF8Decode(c);
				}
				break;
			}
		}
	}

	/**
	 * Collects bytes until the decoder yields a character. For UTF-8 'é' (C3 A9), C3 alone decodes
	 * as malformed because decoding treats the input as complete, so it is kept and the state
	 * becomes CHARACTER_DECODING. A9 then completes U+00E9.
	 */
	private void handleUTF8Decode(byte c) {
		if (log.isTraceEnabled())
			log.trace("Decoding character " + c + " (" + (int) c + ") [" + Integer.toHexString(c) + "]");
		try {
			decoderIn.put(c);
		} catch (BufferOverflowException boe) {
			// A fifth byte that still forms no character overflows the 4-byte input. Everything is
			// reset and U+FFFD is written in its place.
			decoderIn.clear();
			decoderOut.clear();
			charsetDecoder.reset();
			log.warn("Buffer overflow. Root cause is {} decoding error.", charsetName, boe);
			decoderState.state(TState.DATA);
			putCodepoint('\uFFFD');
			return;
		}
		decoderIn.flip();
		CoderResult cr = null;
		try {
			for (;;) {
				cr = charsetDecoder.decode(decoderIn, decoderOut, true);
				// A supplementary character needs two chars, so the one-char output grows to 2*1+1
				// = 3 and decoding is retried.
				if (cr.isOverflow()) {
					int n = 2 * decoderOut.capacity() + 1;
					CharBuffer o = CharBuffer.allocate(n);
					decoderOut.flip();
					o.put(decoderOut);
					decoderOut = o;
					decoderIn.compact();
					decoderIn.flip();
					decoderOut.clear();
					continue;
				}
				if (!cr.isMalformed()) {
					break;
				}
				/* Incomplete sequence, wait for more bytes */
				decoderIn.compact();
				// A malformed result is taken as incomplete input. The bytes stay buffered and the
				// partial output is discarded.
				decoderOut.rewind();
				decoderState.state(TState.CHARACTER_DECODING);
				return;
			}
			decoderOut.flip();
			// Only the first code point is emitted. codePointAt joins a surrogate pair into one
			// value.
			int cp = Character.codePointAt(decoderOut, 0);
			if (DECEmulator.log.isTraceEnabled())
				DECEmulator.log
						.trace(String.format("Decoded as %s [%s]", StringUtil.debugChar(cp), Character.toString(cp)));
			putCodepoint(cp);
			decoderOut.clear();
			decoderIn.flip();
			decoderState.state(TState.DATA);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to decode.", e);
		}
	}

	private void putCodepoint(int codepoint) {
		// A wrap left pending by the previous character is resolved before this one is placed.
		checkForWrap();
		/*
		 * If printable only recording is enabled, send decoded data directly to the
		 * recording writer
		 */
		if (recordingWriter != null && recordPrintableOnly) {
			if (isPrintable(codepoint)) {
				try {
					recordingWriter.write(Character.toChars(codepoint));
					recordingWriter.flush();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}

		// Insert mode shifts the rest of the line right, while overwrite replaces the cell. Either
		// way the cursor advances by the amount the call returns.
		if (modes.isInsertMode()) {
			if (log.isDebugEnabled()) {
				log.debug(String.format("Inserting character '%s' at col %d line %d. Attributes: %s",
						Character.toString(codepoint), getPage().cursorX(), getLocalYClamped(), attributes));
			}
			adjustCursorX(
					insertChar(getPage().cursorX(), getLocalYClamped(), codepoint, attributes));
		} else {
			if (log.isDebugEnabled()) {
				log.debug(String.format("Putting character '%s' at col %d line %d. Attributes: %s",
						Character.toString(codepoint), getPage().cursorX(), getLocalYClamped(), attributes));
			}
			adjustCursorX(doPutChar(getPage().cursorX(), getLocalYClamped(), codepoint,
					attributes));
		}
	}

	private void recreateTabs(boolean clear) {
		// The table is kept at least 132 columns wide even on narrower screens.
		int nw = getColumns();
		if (nw < 132)
			nw = 132;

		// Clearing, or the first call, sets stops at 0, 8, 16 and so on.
		if (clear || tabStops == null) {
			tabStops = new byte[nw];
			for (int i = 0; i < nw; i += 8) {
				tabStops[i] = 1;
			}
		} else if (tabStops.length != nw) {
			byte[] o = tabStops;
			tabStops = new byte[nw];
			System.arraycopy(o, 0, tabStops, 0, Math.min(o.length, nw));
			// On a resize, old stops are copied and new default stops start at the old length
			// rounded up to a multiple of 8. Growing from 132 to 200 adds stops at 136, 144 and on
			// to 192. Shrinking truncates the table.
			for (int i = (o.length + 7) / 8 * 8; i < nw; i += 8) {
				tabStops[i] = 1;
			}
		}
	}
}
