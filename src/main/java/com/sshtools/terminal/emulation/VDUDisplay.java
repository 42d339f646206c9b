/*
 * Declares what a UI toolkit must provide to show a terminal viewport: cursor, font, scroll bar,
 * background image, resize, focus and audio, plus mapping pixel positions to rows and columns.
 * Several default methods hand work to other members. Cursor colors and color printing go to
 * getViewport().getColors(), and the terminal font and character widths go to getFontManager(). An
 * implementation must therefore return a usable viewport and font manager before those defaults
 * are called.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.fonts.FontManager;
import com.sshtools.terminal.emulation.fonts.FontSpec;
import com.sshtools.terminal.emulation.images.ImageSupport;

import java.io.Closeable;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * UI abstraction for a terminal display.
 */
public interface VDUDisplay<V extends Viewport<?, ?>> extends Closeable {

	/**
	 * Auto-scroll mode values: none, forward and reverse.
	 */
	public final static int NO_AUTO_SCROLL = 0;
	public final static int FORWARD_AUTO_SCROLL = 1;
	public final static int REVERSE_AUTO_SCROLL = 2;

	public enum LockKey {
		NUM_LOCK, SCROLL_LOCK, CAPS_LOC
	}

	/**
	 * Type of background image.
	 */
	public enum BackgroundImageType {
		NONE, CENTERED, FILL, SCALED, TILED
	}

	/**
	 * Throws UnsupportedOperationException unless an implementation overrides it, so only call it
	 * on displays known to support images.
	 */
	public default ImageSupport<?> getImageSupport() {
		throw new UnsupportedOperationException();
	}

	public void setSetClipboardOnSelect(boolean setClipboardOnSelect);

	boolean isFocused();

	public void setCursorStyle(CursorStyle cursorStyle);

	public CursorStyle getCursorStyle();

	/**
	 * Fails if getViewport() returns null, for example before the viewport is set.
	 */
	public default void setCursorColors(VDUColor foreground, VDUColor background) {
		getViewport().getColors().setCursorColors(foreground, background);
	}

	public void setResizeStrategy(ResizeStrategy resizeStrategy);

	public default void setColorPrinting(boolean colorPrinting) {
		getViewport().getColors().setColorPrinting(colorPrinting);
	}

	public V getViewport();

	@Deprecated
	public void init(V viewport);

	public VDUScrollBar<?> getScrollBar();

	public void setScrollBar(VDUScrollBar<?> scrollBar);

	ResizeStrategy getResizeStrategy();

	public void setMouseWheelIncrement(int mouseWheelIncrement);

	public void setTerminalFont(FontSpec fontSpec);

	/**
	 * By default this returns the spec of the font manager's default font, not a value kept by
	 * setTerminalFont.
	 */
	default FontSpec getTerminalFont() {
		return getFontManager().getDefault().spec();
	}

	public void focusTerminal();

	public void recalculateFontAndDisplaySize();

	public void setBackgroundImageType(BackgroundImageType backgroundImageType);

	public void setBackgroundImage(URL backgroundImage);

	public default boolean isUseSystemColors() {
		return false;
	}

	/**
	 * Does nothing by default, so isUseSystemColors stays false unless both methods are
	 * overridden.
	 */
	public default void setUseSystemColors(boolean useSystemColors) {
	}

	public AudioSystem getAudio();

	public int getRowForY(int y);

	public int getColumnForX(int x);

	public List<LockKey> getLockKeys();

	UIToolkit<?, ?> getUIToolkit();

	/**
	 * Get increment to scroll display when scrolling mouse wheel
	 *
	 * @return the mouse wheel increment
	 */
	public int getMouseWheelIncrement();

	public Locale getKeyboardLanguage();

	public FontManager<?> getFontManager();

	public WindowManager getWindowManager();

	int getCharacterHeight();

	int getCharacterWidth();

	int getDisplayHeight();

	int getDisplayWidth();

	/**
	 * How many cells a code point takes comes from the font manager's getCharacterPoints.
	 */
	default int getCharacterColumns(int ch) {
		return getFontManager().getCharacterPoints(ch);
	}

	/**
	 * Narrows Closeable.close so that it throws no IOException and callers need no catch.
	 */
	@Override
	public void close();
}
