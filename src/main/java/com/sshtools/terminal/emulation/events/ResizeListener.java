package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.TerminalViewport;

/**
 * Receives the terminal together with its new column and row counts.
 */
public interface ResizeListener {
	/**
	 * Invoked when the buffer size has changed.
	 *
	 */
	public void bufferResized(TerminalViewport<?, ?, ?> term, int columns, int rows, boolean sendNotification);
}
