package com.sshtools.terminal.emulation;

/**
 * Receives the terminal that was closed.
 */
public interface CloseListener {
	void closed(Terminal closedterminal);
}
