package com.sshtools.terminal.emulation;

/**
 * Receives the terminal together with its new column and row counts.
 */
public interface ResizeListener {
	/**
	 * Invoked when the buffer size has changed.
	 *
	 */
	public void bufferResized(Terminal term, int columns, int rows, boolean sendNotification);
}
