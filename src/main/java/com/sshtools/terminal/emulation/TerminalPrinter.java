/*
 * Receives the terminal's print output and reports whether the printer is online, offline or in
 * error.
 */
package com.sshtools.terminal.emulation;

public interface TerminalPrinter {

	public enum State {
		ONLINE, OFFLINE, ERROR
	}

	State getState();

	void print(byte value);

	void print(String text);

	void println(String text);

	void newline();

	void formFeed();

}
