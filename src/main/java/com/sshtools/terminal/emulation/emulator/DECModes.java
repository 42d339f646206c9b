package com.sshtools.terminal.emulation.emulator;

import com.sshtools.terminal.emulation.DefaultModes;
import com.sshtools.terminal.emulation.buffer.FixedSizeInMemoryBufferData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The modes of a DEC terminal: the ANSI modes of {@link DefaultModes} plus the DEC private
 * modes ({@code CSI ? Pm h/l}). Each private mode may also be saved and restored (XTSAVE
 * {@code CSI ? Pm s} and XTRESTORE {@code CSI ? Pm r}); one value is kept per mode, and
 * restoring a mode that was never saved changes nothing. Setters act and notify mode listeners
 * only when the value changes.
 */
public class DECModes extends DefaultModes {

	/**
	 * Which mouse events are reported to the host. The DEC values are the locator modes set by
	 * DECELR, the rest the xterm tracking modes 9 and 1000 to 1003.
	 */
	public enum MouseReport {
		/** No reports */
		OFF,
		/** Mode 9, presses only */
		X10,
		/** Mode 1000, presses and releases */
		NORMAL,
		/** Mode 1001, highlight tracking */
		HILITE,
		/** Mode 1002, presses, releases and motion with a button down */
		BUTTON_EVENT,
		/** Mode 1003, all events including motion */
		ANY_EVENT,
		/** DECELR 2, one locator report */
		DEC_ONE_SHOT,
		/** DECELR 1, locator reports until disabled */
		DEC_REPEATED;

		/**
		 * Whether this is a DEC locator mode rather than xterm mouse tracking.
		 *
		 * @return DEC locator mode
		 */
		public boolean isDEC() {
			return this == DEC_ONE_SHOT || this == DEC_REPEATED;
		}
	}

	/**
	 * What a print screen (MC {@code CSI i} or {@code CSI ? 10 i}) prints, mode 19 (DECPEX).
	 */
	public enum PrintScreenRegion {
		/** The scrolling region between the margins (mode 19 reset) */
		SCROLLING_REGION,
		/** The whole screen (mode 19 set) */
		FULL
	}

	private final DECEmulator<?> terminal;
	private final Map<String, Object> saved = new HashMap<>();

	private Optional<DECPage> alternatePage = Optional.empty();
	private boolean applicationCursorKeys;
	private boolean vt52Mode;
	private boolean wideMode;
	private boolean originMode;
	private boolean wrapAround;
	private MouseReport mouseReport;
	private boolean printFormFeed;
	private PrintScreenRegion printScreenRegion;
	private boolean showCursor;
	private boolean allowWideMode;
	private boolean reverseWrapAround;
	private boolean alternateBuffer;
	private boolean applicationKeypadMode;
	private boolean backspaceSendsBackspace;
	private boolean leftRightMarginMode;
	private boolean sixelScrolling;
	private boolean clearScreenOnModeChange;
	private boolean focusInFocusOutEvents;
	private MouseCoords mouseCoords;
	private boolean alternateScrollMode;
	private boolean scrollToBottomOnKeyPress;
	private boolean specialModifiers;
	private boolean altKeySendsEscapePrefix;
	private boolean titeInhibit;
	private boolean privateColorRegisters;
	private boolean bracketedPaste;
	private boolean sixelScrollCursorRight;
	private boolean nationalCharacterSet;
	private boolean selectRectangularArea;

	public DECModes(DECEmulator<?> terminal) {
		super(terminal);
		this.terminal = terminal;
		initDefaults();
	}

	/**
	 * Put every mode back to its power-on value (hard reset). The alternate screen, if shown, is
	 * left for the primary one, and saved mode values are forgotten.
	 */
	public void reset() {
		if (alternateBuffer)
			setAlternateBuffer(false);
		setCursorBlink(false);
		lightBackground = false;
		cursorOn = true;
		autoRepeat = false;
		insertMode = false;
		keyboardAction = true;
		localecho = false;
		sendCRLF = false;
		saved.clear();
		initDefaults();
		terminal.fireModesChanged();
	}

	/**
	 * Put the wrap modes (auto wrap and reverse wrap) back to their power-on values.
	 */
	public void resetWrapState() {
		setWrapAround(true);
		setReverseWrapAround(false);
	}

	/**
	 * While the alternate screen is shown, the page it replaced (the primary page), else empty.
	 *
	 * @return page not shown
	 */
	public Optional<DECPage> getAlternatePage() {
		return alternatePage;
	}

	/**
	 * Replace the page the alternate screen hides, e.g. by one over a new scrollback.
	 *
	 * @param page primary page
	 */
	void setAlternatePage(DECPage page) {
		alternatePage = Optional.of(page);
	}

	public boolean isApplicationCursorKeys() {
		return applicationCursorKeys;
	}

	public void setApplicationCursorKeys(boolean applicationCursorKeys) {
		if (this.applicationCursorKeys != applicationCursorKeys) {
			this.applicationCursorKeys = applicationCursorKeys;
			changed("Application cursor keys", applicationCursorKeys);
		}
	}

	public void saveApplicationCursorKeys() {
		save("applicationCursorKeys", applicationCursorKeys);
	}

	public void restoreApplicationCursorKeys() {
		restore("applicationCursorKeys", this::setApplicationCursorKeys);
	}

	public boolean isVT52Mode() {
		return vt52Mode;
	}

	public void setVT52Mode(boolean vt52Mode) {
		if (this.vt52Mode != vt52Mode) {
			this.vt52Mode = vt52Mode;
			changed("VT52 mode", vt52Mode);
		}
	}

	public void saveVT52Mode() {
		save("vt52Mode", vt52Mode);
	}

	public void restoreVT52Mode() {
		restore("vt52Mode", this::setVT52Mode);
	}

	/**
	 * Whether 132 column mode (DECCOLM) is set.
	 *
	 * @return 132 column mode
	 */
	public boolean isWideMode() {
		return wideMode;
	}

	/**
	 * Select 132 (or 80) columns (DECCOLM) and resize the screen. It is ignored unless
	 * {@link #isAllowWideMode()} (mode 40). The margins are reset, the cursor goes home, and
	 * the screen is cleared when {@link #isClearScreenOnModeChange()}.
	 *
	 * @param wideMode 132 column mode
	 */
	public void setWideMode(boolean wideMode) {
		if (this.wideMode != wideMode && allowWideMode) {
			this.wideMode = wideMode;
			terminal.setScreenSize(wideMode ? 132 : 80, terminal.getRows(), true);
			var page = terminal.getPage();
			page.setVerticalMargin(0, 0);
			page.setHorizontalMargin(0, 0);
			if (clearScreenOnModeChange)
				terminal.clearScreen();
			terminal.setCursorPosition(0, terminal.displayRowToBufferRow(0));
			changed("Wide mode", wideMode);
		}
	}

	public void saveWideMode() {
		save("wideMode", wideMode);
	}

	public void restoreWideMode() {
		restore("wideMode", this::setWideMode);
	}

	public void saveLightBackground() {
		save("lightBackground", lightBackground);
	}

	public void restoreLightBackground() {
		restore("lightBackground", this::setLightBackground);
	}

	public boolean isOriginMode() {
		return originMode;
	}

	public void setOriginMode(boolean originMode) {
		if (this.originMode != originMode) {
			this.originMode = originMode;
			changed("Origin mode", originMode);
		}
	}

	public void saveOriginMode() {
		save("originMode", originMode);
	}

	public void restoreOriginMode() {
		restore("originMode", this::setOriginMode);
	}

	public boolean isWrapAround() {
		return wrapAround;
	}

	public void setWrapAround(boolean wrapAround) {
		if (this.wrapAround != wrapAround) {
			this.wrapAround = wrapAround;
			changed("Wrap around", wrapAround);
		}
	}

	public void saveWrapAround() {
		save("wrapAround", wrapAround);
	}

	public void restoreWrapAround() {
		restore("wrapAround", this::setWrapAround);
	}

	public void saveAutoRepeat() {
		save("autoRepeat", autoRepeat);
	}

	public void restoreAutoRepeat() {
		restore("autoRepeat", this::setAutoRepeat);
	}

	public MouseReport getMouseReport() {
		return mouseReport;
	}

	public void setMouseReport(MouseReport mouseReport) {
		if (this.mouseReport != mouseReport) {
			this.mouseReport = mouseReport;
			changed("Mouse report", mouseReport);
		}
	}

	public void saveMouseReport() {
		save("mouseReport", mouseReport);
	}

	public void restoreMouseReport() {
		restore("mouseReport", this::setMouseReport);
	}

	public void saveCursorBlink() {
		save("cursorBlink", cursorBlink);
	}

	public void restoreCursorBlink() {
		restore("cursorBlink", this::setCursorBlink);
	}

	/**
	 * Whether a form feed follows a full screen print (mode 18, DECPFF).
	 *
	 * @return form feed after print screen
	 */
	public boolean isPrintFormFeed() {
		return printFormFeed;
	}

	public void setPrintFormFeed(boolean printFormFeed) {
		if (this.printFormFeed != printFormFeed) {
			this.printFormFeed = printFormFeed;
			changed("Print form feed", printFormFeed);
		}
	}

	public void savePrintFormFeed() {
		save("printFormFeed", printFormFeed);
	}

	public void restorePrintFormFeed() {
		restore("printFormFeed", this::setPrintFormFeed);
	}

	public PrintScreenRegion getPrintScreenRegion() {
		return printScreenRegion;
	}

	public void setPrintScreenRegion(PrintScreenRegion printScreenRegion) {
		if (this.printScreenRegion != printScreenRegion) {
			this.printScreenRegion = printScreenRegion;
			changed("Print screen region", printScreenRegion);
		}
	}

	public void savePrintScreenRegion() {
		save("printScreenRegion", printScreenRegion);
	}

	public void restorePrintScreenRegion() {
		restore("printScreenRegion", this::setPrintScreenRegion);
	}

	/**
	 * Whether the cursor is shown (mode 25, DECTCEM).
	 *
	 * @return cursor shown
	 */
	public boolean isShowCursor() {
		return showCursor;
	}

	public void setShowCursor(boolean showCursor) {
		if (this.showCursor != showCursor) {
			this.showCursor = showCursor;
			terminal.update(terminal.getLocalYClamped());
			terminal.fireCharacterBufferChanged();
			changed("Show cursor", showCursor);
		}
	}

	public void saveShowCursor() {
		save("showCursor", showCursor);
	}

	public void restoreShowCursor() {
		restore("showCursor", this::setShowCursor);
	}

	/**
	 * Whether DECCOLM may switch between 80 and 132 columns (mode 40).
	 *
	 * @return 80/132 switching allowed
	 */
	public boolean isAllowWideMode() {
		return allowWideMode;
	}

	public void setAllowWideMode(boolean allowWideMode) {
		if (this.allowWideMode != allowWideMode) {
			this.allowWideMode = allowWideMode;
			changed("Allow wide mode", allowWideMode);
		}
	}

	public void saveAllowWideMode() {
		save("allowWideMode", allowWideMode);
	}

	public void restoreAllowWideMode() {
		restore("allowWideMode", this::setAllowWideMode);
	}

	public boolean isReverseWrapAround() {
		return reverseWrapAround;
	}

	public void setReverseWrapAround(boolean reverseWrapAround) {
		if (this.reverseWrapAround != reverseWrapAround) {
			this.reverseWrapAround = reverseWrapAround;
			changed("Reverse wrap around", reverseWrapAround);
		}
	}

	public void saveReverseWrapAround() {
		save("reverseWrapAround", reverseWrapAround);
	}

	public void restoreReverseWrapAround() {
		restore("reverseWrapAround", this::setReverseWrapAround);
	}

	/**
	 * Whether the alternate screen is shown.
	 *
	 * @return alternate screen shown
	 */
	public boolean isAlternateBuffer() {
		return alternateBuffer;
	}

	/**
	 * Show the alternate screen (a blank page of the same size, with no scrollback, carrying on
	 * the cursor and margins) or go back to the primary page. The alternate screen's buffer is
	 * dropped when it is left.
	 *
	 * @param alternateBuffer show alternate screen
	 */
	public void setAlternateBuffer(boolean alternateBuffer) {
		if (this.alternateBuffer != alternateBuffer) {
			if (alternateBuffer) {
				var current = terminal.getPage();
				var data = new FixedSizeInMemoryBufferData();
				data.setWidth(current.columns());
				data.setSize(current.height());
				data.clear(0, current.height());
				var page = new DECPage(data, current);
				page.windowBase(0);
				alternatePage = Optional.of(current);
				this.alternateBuffer = true;
				terminal.setPage(page);
			} else {
				var primary = alternatePage.get();
				var alternate = terminal.getPage();
				alternatePage = Optional.empty();
				this.alternateBuffer = false;
				terminal.setPage(primary);
				terminal.setScreenSize(alternate.columns(), alternate.height(), false);
			}
			terminal.setFullUpdate();
			terminal.fireCharacterBufferChanged();
			changed("Alternate buffer", alternateBuffer);
		}
	}

	public void saveAlternateBuffer() {
		save("alternateBuffer", alternateBuffer);
	}

	public void restoreAlternateBuffer() {
		restore("alternateBuffer", this::setAlternateBuffer);
	}

	public boolean isApplicationKeypadMode() {
		return applicationKeypadMode;
	}

	public void setApplicationKeypadMode(boolean applicationKeypadMode) {
		if (this.applicationKeypadMode != applicationKeypadMode) {
			this.applicationKeypadMode = applicationKeypadMode;
			changed("Application keypad mode", applicationKeypadMode);
		}
	}

	public void saveApplicationKeypadMode() {
		save("applicationKeypadMode", applicationKeypadMode);
	}

	public void restoreApplicationKeypadMode() {
		restore("applicationKeypadMode", this::setApplicationKeypadMode);
	}

	/**
	 * Whether the backspace key sends BS rather than DEL (mode 67, DECBKM).
	 *
	 * @return backspace sends BS
	 */
	public boolean isBackspaceSendsBackspace() {
		return backspaceSendsBackspace;
	}

	public void setBackspaceSendsBackspace(boolean backspaceSendsBackspace) {
		if (this.backspaceSendsBackspace != backspaceSendsBackspace) {
			this.backspaceSendsBackspace = backspaceSendsBackspace;
			changed("Backspace sends backspace", backspaceSendsBackspace);
		}
	}

	public void saveBackspaceSendsBackspace() {
		save("backspaceSendsBackspace", backspaceSendsBackspace);
	}

	public void restoreBackspaceSendsBackspace() {
		restore("backspaceSendsBackspace", this::setBackspaceSendsBackspace);
	}

	/**
	 * Whether left and right margins may be set (mode 69, DECLRMM). Turning it off clears
	 * the left and right margins.
	 *
	 * @return left/right margin mode
	 */
	public boolean isLeftRightMarginMode() {
		return leftRightMarginMode;
	}

	public void setLeftRightMarginMode(boolean leftRightMarginMode) {
		if (this.leftRightMarginMode != leftRightMarginMode) {
			this.leftRightMarginMode = leftRightMarginMode;
			if (!leftRightMarginMode)
				terminal.getPage().setHorizontalMargin(0, 0);
			changed("Left/right margin mode", leftRightMarginMode);
		}
	}

	public void saveLeftRightMarginMode() {
		save("leftRightMarginMode", leftRightMarginMode);
	}

	public void restoreLeftRightMarginMode() {
		restore("leftRightMarginMode", this::setLeftRightMarginMode);
	}

	/**
	 * Whether sixel images scroll the screen (on at power-on). Mode 80 (DECSDM) set turns
	 * scrolling off.
	 *
	 * @return sixel scrolling
	 */
	public boolean isSixelScrolling() {
		return sixelScrolling;
	}

	public void setSixelScrolling(boolean sixelScrolling) {
		if (this.sixelScrolling != sixelScrolling) {
			this.sixelScrolling = sixelScrolling;
			changed("Sixel scrolling", sixelScrolling);
		}
	}

	public void saveSixelScrolling() {
		save("sixelScrolling", sixelScrolling);
	}

	public void restoreSixelScrolling() {
		restore("sixelScrolling", this::setSixelScrolling);
	}

	/**
	 * Whether the screen is cleared when DECCOLM changes the columns (on at power-on). Mode 95
	 * (DECNCSM) set turns clearing off.
	 *
	 * @return clear screen on column change
	 */
	public boolean isClearScreenOnModeChange() {
		return clearScreenOnModeChange;
	}

	public void setClearScreenOnModeChange(boolean clearScreenOnModeChange) {
		if (this.clearScreenOnModeChange != clearScreenOnModeChange) {
			this.clearScreenOnModeChange = clearScreenOnModeChange;
			changed("Clear screen on mode change", clearScreenOnModeChange);
		}
	}

	public void saveClearScreenOnModeChange() {
		save("clearScreenOnModeChange", clearScreenOnModeChange);
	}

	public void restoreClearScreenOnModeChange() {
		restore("clearScreenOnModeChange", this::setClearScreenOnModeChange);
	}

	public boolean isFocusInFocusOutEvents() {
		return focusInFocusOutEvents;
	}

	public void setFocusInFocusOutEvents(boolean focusInFocusOutEvents) {
		if (this.focusInFocusOutEvents != focusInFocusOutEvents) {
			this.focusInFocusOutEvents = focusInFocusOutEvents;
			changed("Focus in/out events", focusInFocusOutEvents);
		}
	}

	public void saveFocusInFocusOutEvents() {
		save("focusInFocusOutEvents", focusInFocusOutEvents);
	}

	public void restoreFocusInFocusOutEvents() {
		restore("focusInFocusOutEvents", this::setFocusInFocusOutEvents);
	}

	public MouseCoords getMouseCoords() {
		return mouseCoords;
	}

	public void setMouseCoords(MouseCoords mouseCoords) {
		if (this.mouseCoords != mouseCoords) {
			this.mouseCoords = mouseCoords;
			changed("Mouse coordinates", mouseCoords);
		}
	}

	public void saveMouseCoords() {
		save("mouseCoords", mouseCoords);
	}

	public void restoreMouseCoords() {
		restore("mouseCoords", this::setMouseCoords);
	}

	public boolean isAlternateScrollMode() {
		return alternateScrollMode;
	}

	public void setAlternateScrollMode(boolean alternateScrollMode) {
		if (this.alternateScrollMode != alternateScrollMode) {
			this.alternateScrollMode = alternateScrollMode;
			changed("Alternate scroll mode", alternateScrollMode);
		}
	}

	public void saveAlternateScrollMode() {
		save("alternateScrollMode", alternateScrollMode);
	}

	public void restoreAlternateScrollMode() {
		restore("alternateScrollMode", this::setAlternateScrollMode);
	}

	public boolean isScrollToBottomOnKeyPress() {
		return scrollToBottomOnKeyPress;
	}

	public void setScrollToBottomOnKeyPress(boolean scrollToBottomOnKeyPress) {
		if (this.scrollToBottomOnKeyPress != scrollToBottomOnKeyPress) {
			this.scrollToBottomOnKeyPress = scrollToBottomOnKeyPress;
			changed("Scroll to bottom on key press", scrollToBottomOnKeyPress);
		}
	}

	public void saveScrollToBottomOnKeyPress() {
		save("scrollToBottomOnKeyPress", scrollToBottomOnKeyPress);
	}

	public void restoreScrollToBottomOnKeyPress() {
		restore("scrollToBottomOnKeyPress", this::setScrollToBottomOnKeyPress);
	}

	public boolean isSpecialModifiers() {
		return specialModifiers;
	}

	public void setSpecialModifiers(boolean specialModifiers) {
		if (this.specialModifiers != specialModifiers) {
			this.specialModifiers = specialModifiers;
			changed("Special modifiers", specialModifiers);
		}
	}

	public void saveSpecialModifiers() {
		save("specialModifiers", specialModifiers);
	}

	public void restoreSpecialModifiers() {
		restore("specialModifiers", this::setSpecialModifiers);
	}

	public boolean isAltKeySendsEscapePrefix() {
		return altKeySendsEscapePrefix;
	}

	public void setAltKeySendsEscapePrefix(boolean altKeySendsEscapePrefix) {
		if (this.altKeySendsEscapePrefix != altKeySendsEscapePrefix) {
			this.altKeySendsEscapePrefix = altKeySendsEscapePrefix;
			changed("Alt key sends escape prefix", altKeySendsEscapePrefix);
		}
	}

	public void saveAltKeySendsEscapePrefix() {
		save("altKeySendsEscapePrefix", altKeySendsEscapePrefix);
	}

	public void restoreAltKeySendsEscapePrefix() {
		restore("altKeySendsEscapePrefix", this::setAltKeySendsEscapePrefix);
	}

	public boolean isTiteInhibit() {
		return titeInhibit;
	}

	public void setTiteInhibit(boolean titeInhibit) {
		if (this.titeInhibit != titeInhibit) {
			this.titeInhibit = titeInhibit;
			changed("Tite inhibit", titeInhibit);
		}
	}

	public void saveTiteInhibit() {
		save("titeInhibit", titeInhibit);
	}

	public void restoreTiteInhibit() {
		restore("titeInhibit", this::setTiteInhibit);
	}

	/**
	 * Whether each sixel image gets its own colour registers (mode 1070, on at power-on).
	 *
	 * @return private colour registers
	 */
	public boolean isPrivateColorRegisters() {
		return privateColorRegisters;
	}

	public void setPrivateColorRegisters(boolean privateColorRegisters) {
		if (this.privateColorRegisters != privateColorRegisters) {
			this.privateColorRegisters = privateColorRegisters;
			changed("Private color registers", privateColorRegisters);
		}
	}

	public void savePrivateColorRegisters() {
		save("privateColorRegisters", privateColorRegisters);
	}

	public void restorePrivateColorRegisters() {
		restore("privateColorRegisters", this::setPrivateColorRegisters);
	}

	public boolean isBracketedPaste() {
		return bracketedPaste;
	}

	public void setBracketedPaste(boolean bracketedPaste) {
		if (this.bracketedPaste != bracketedPaste) {
			this.bracketedPaste = bracketedPaste;
			changed("Bracketed paste", bracketedPaste);
		}
	}

	public void saveBracketedPaste() {
		save("bracketedPaste", bracketedPaste);
	}

	public void restoreBracketedPaste() {
		restore("bracketedPaste", this::setBracketedPaste);
	}

	/**
	 * Whether the cursor is left to the right of a sixel image rather than below it (mode
	 * 8452).
	 *
	 * @return cursor right of sixel image
	 */
	public boolean isSixelScrollCursorRight() {
		return sixelScrollCursorRight;
	}

	public void setSixelScrollCursorRight(boolean sixelScrollCursorRight) {
		if (this.sixelScrollCursorRight != sixelScrollCursorRight) {
			this.sixelScrollCursorRight = sixelScrollCursorRight;
			changed("Sixel scroll cursor right", sixelScrollCursorRight);
		}
	}

	public void saveSixelScrollCursorRight() {
		save("sixelScrollCursorRight", sixelScrollCursorRight);
	}

	public void restoreSixelScrollCursorRight() {
		restore("sixelScrollCursorRight", this::setSixelScrollCursorRight);
	}

	/**
	 * Whether 7-bit bytes are drawn through the national replacement character set (mode 42,
	 * DECNRCM).
	 *
	 * @return national character set mode
	 */
	public boolean isNationalCharacterSet() {
		return nationalCharacterSet;
	}

	public void setNationalCharacterSet(boolean nationalCharacterSet) {
		if (this.nationalCharacterSet != nationalCharacterSet) {
			this.nationalCharacterSet = nationalCharacterSet;
			changed("National character set", nationalCharacterSet);
		}
	}

	/**
	 * Whether DECCARA and DECRARA act on a rectangle rather than a stream of characters
	 * (DECSACE).
	 *
	 * @return rectangular area
	 */
	public boolean isSelectRectangularArea() {
		return selectRectangularArea;
	}

	public void setSelectRectangularArea(boolean selectRectangularArea) {
		if (this.selectRectangularArea != selectRectangularArea) {
			this.selectRectangularArea = selectRectangularArea;
			changed("Select rectangular area", selectRectangularArea);
		}
	}

	private void initDefaults() {
		applicationCursorKeys = false;
		vt52Mode = false;
		wideMode = false;
		originMode = false;
		wrapAround = true;
		mouseReport = MouseReport.OFF;
		printFormFeed = false;
		printScreenRegion = PrintScreenRegion.SCROLLING_REGION;
		showCursor = true;
		allowWideMode = false;
		reverseWrapAround = false;
		alternateBuffer = false;
		applicationKeypadMode = false;
		backspaceSendsBackspace = false;
		leftRightMarginMode = false;
		sixelScrolling = true;
		clearScreenOnModeChange = true;
		focusInFocusOutEvents = false;
		mouseCoords = MouseCoords.NORMAL;
		alternateScrollMode = false;
		scrollToBottomOnKeyPress = false;
		specialModifiers = false;
		altKeySendsEscapePrefix = false;
		titeInhibit = false;
		privateColorRegisters = true;
		bracketedPaste = false;
		sixelScrollCursorRight = false;
		nationalCharacterSet = false;
		selectRectangularArea = false;
	}

	private void changed(String name, Object value) {
		if (LOG.isDebugEnabled())
			LOG.debug("{} changed to {}", name, value);
		terminal.fireModesChanged();
	}

	private void save(String name, Object value) {
		saved.put(name, value);
	}

	@SuppressWarnings("unchecked")
	private <T> void restore(String name, Consumer<T> setter) {
		if (saved.containsKey(name))
			setter.accept((T) saved.get(name));
	}
}
