/*
 * Declares the window actions a terminal host supports, such as iconify, raise, move, resize,
 * maximize and full screen, along with title and icon access and queries that return positions and
 * sizes as int arrays.
 */
package com.sshtools.terminal.emulation;

public interface WindowManager {

	void deiconify();

	void iconify();

	void raise();

	void lower();

	void refresh();

	void resizeText(int columns, int rows);

	void restore();

	void maximize(boolean horizontal, boolean vertical);

	void setFullScreen(boolean fullScreen);

	boolean isFullScreen();

	boolean isIconified();

	int[] getWindowPosition();

	int[] getWindowSize();

	int[] getTextSize();

	int[] getScreenSizePixel();

	int[] getScreenSize();

	String getWindowTitle();

	String getWindowIcon();

	void move(int x, int y);

	void resize(int width, int height);

	void setWindowIcon(String windowIcon);
}
