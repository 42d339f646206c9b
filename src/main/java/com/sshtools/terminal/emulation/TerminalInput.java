/*
 * Sink for byte ranges handed to a terminal as input.
 */
package com.sshtools.terminal.emulation;

import java.io.Closeable;
import java.io.IOException;

public interface TerminalInput extends Closeable {
	void input(byte[] buf, int off, int len) throws IOException;

	/**
	 * Does nothing unless an implementation overrides it.
	 */
	@Override
	default void close() throws IOException {
	}
}
