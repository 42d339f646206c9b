/*
 * Display that draws nothing. It keeps only the viewport, font, scroll bar and cursor style it is
 * given, ignores the other setters, and answers every query with a fixed value: null, zero, false,
 * an empty list or ResizeStrategy.NONE. With it, a Viewport can be initialised and driven without
 * any screen.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.fonts.FontManager;
import com.sshtools.terminal.emulation.fonts.FontSpec;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NullDisplay implements VDUDisplay<Viewport<NullDisplay,?>> {

	/**
	 * Set by init and returned by getViewport, so it stays null until init is called.
	 */
	protected Viewport<NullDisplay,?> buffer;
	protected FontSpec font;
	protected VDUScrollBar<?> scrollBar;
	protected CursorStyle cursorStyle;

	@Override
	public void setSetClipboardOnSelect(boolean setClipboardOnSelect) {
		// Do nothing
	}

	@Override
	public void setCursorStyle(CursorStyle cursorStyle) {
		this.cursorStyle = cursorStyle;
	}

	@Override
	public FontManager<?> getFontManager() {
		// No font manager exists here, so callers get null.
		return null;
	}

	@Override
	public CursorStyle getCursorStyle() {
		return cursorStyle;
	}

	@Override
	public void setCursorColors(VDUColor foreground, VDUColor background) {
	}

	@Override
	public void setResizeStrategy(ResizeStrategy resizeStrategy) throws IllegalArgumentException {
	}

	@Override
	public void setColorPrinting(boolean colorPrinting) {
	}

	@Override
	public Viewport<NullDisplay,?> getViewport() {
		// This returns null if init has not yet been called.
		return buffer;
	}

	@Override
	public void init(Viewport<NullDisplay,?> viewport) {
		this.buffer = viewport;
	}

	@Override
	public VDUScrollBar<?> getScrollBar() {
		return scrollBar;
	}

	@Override
	public void setScrollBar(VDUScrollBar<?> scrollBar) {
		this.scrollBar = scrollBar;
	}

	@Override
	public ResizeStrategy getResizeStrategy() {
		// This is fixed at NONE, because setResizeStrategy ignores its argument.
		return ResizeStrategy.NONE;
	}

	@Override
	public void setMouseWheelIncrement(int i) {
	}

	@Override
	public void setTerminalFont(FontSpec font) {
		this.font = font;
	}

	@Override
	public FontSpec getTerminalFont() {
		return font;
	}

	@Override
	public void focusTerminal() {
	}

	@Override
	public void recalculateFontAndDisplaySize() {
	}

	@Override
	public int getCharacterColumns(int codePoint) {
		// Every code point takes one column here.
		return 1;
	}

	@Override
	public AudioSystem getAudio() {
		return null;
	}

	@Override
	public int getRowForY(int y) {
		// Any pixel position maps to row 0, and getColumnForX likewise maps it to column 0.
		return 0;
	}

	@Override
	public int getColumnForX(int x) {
		return 0;
	}

	@Override
	public List<LockKey> getLockKeys() {
		// Collections.emptyList is immutable, so callers cannot add lock keys to it.
		return Collections.emptyList();
	}

	@Override
	public void close() {		
	}

	@Override
	public UIToolkit<?, ?> getUIToolkit() {
		return null;
	}

	@Override
	public WindowManager getWindowManager() {
		return null;
	}

	@Override
	public int getMouseWheelIncrement() {
		return 0;
	}

	@Override
	public boolean isUseSystemColors() {
		return false;
	}

	@Override
	public void setUseSystemColors(boolean useSystemColors) {
	}

	@Override
	public Locale getKeyboardLanguage() {
		return null;
	}

	@Override
	public int getCharacterHeight() {
		// Character and display sizes are all zero because nothing is measured.
		return 0;
	}

	@Override
	public int getCharacterWidth() {
		return 0;
	}

	@Override
	public int getDisplayHeight() {
		return 0;
	}

	@Override
	public int getDisplayWidth() {
		return 0;
	}

	@Override
	public boolean isFocused() {
		return false;
	}

	@Override
	public void setBackgroundImageType(BackgroundImageType type) {
	}

	@Override
	public void setBackgroundImage(URL backgroundImage) {
	}

}
