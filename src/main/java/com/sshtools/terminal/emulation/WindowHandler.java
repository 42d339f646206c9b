package com.sshtools.terminal.emulation;

/**
 * Methods that need to be applied to the terminal window itself such as
 * deiconify, raise, etc.
 */
public interface WindowHandler {
	/**
	 * De-iconify the host window (not the terminal display)
	 */
	public void deiconify();

	/**
	 * Iconify (minimize) the host window (not the terminal display)
	 */
	public void iconify();

	/**
	 * Raise the host window (not the terminal display)
	 */
	public void raise();

	/**
	 * Lower the host window (not the terminal display)
	 */
	public void lower();

	/**
	 * Refresh the host window content
	 */
	public void refresh();

	/**
	 * Size the host window to the specified number of character cells
	 * 
	 * @param columns number of character columns
	 * @param rows    number of character rows
	 */
	public void resizeText(int columns, int rows);

	/**
	 * Restore the host window
	 */
	public void restore();

	/**
	 * Maximize the host window
	 * 
	 * @param horizontally horizontally
	 * @param vertically   vertically
	 */
	public void maximize(boolean horizontally, boolean vertically);

	/**
	 * Enter or leave full screen
	 * 
	 * @param fullScreen enter full screen
	 */
	public void setFullScreen(boolean fullScreen);

	/**
	 * Return whether the screen is in full screen
	 * 
	 * @return full screen
	 */
	public boolean isFullScreen();

	/**
	 * Return whether the host window is currently iconified (minimized)
	 * 
	 * @return is iconified
	 */
	public boolean isIconified();

	/**
	 * Return the position of the host window
	 * 
	 * @return x and y positions
	 */
	public int[] getWindowPosition();

	/**
	 * Return the dimensions of the host window
	 * 
	 * @return width and height
	 */
	public int[] getWindowSize();

	/**
	 * Return the text dimensions of the host window
	 * 
	 * @return columns rows
	 */
	public int[] getTextSize();

	/**
	 * Return the dimensions of the screen upon which the host window is located
	 * 
	 * @return width and height
	 */
	public int[] getScreenSize();

	/**
	 * Return title of host window
	 * 
	 * @return title
	 */
	public String getWindowTitle();

	/**
	 * @return icon title
	 */
	public String getWindowIcon();

	/**
	 * Move the host window to the specified position
	 * 
	 * @param dx move by <i>dx</i>
	 * @param dy move by <i>dy</i>
	 */
	public void move(int dx, int dy);

	/**
	 * Resize the host window, the <em>drawing area</em> (not the border) will be
	 * sized to the specified number of pixels
	 * 
	 * @param height height
	 * @param width  width
	 */
	public void resize(int width, int height);

	/**
	 * @param s title
	 */
	public void setWindowIcon(String s);
}
