/*
 * Turns bytes passed to input() into a readable stream: each call writes them to a pipe joined to
 * this stream and flushes. When built with a viewport, it takes that viewport's input and puts the
 * one it replaced back on close().
 */
package com.sshtools.terminal.emulation;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class TerminalInputStream extends PipedInputStream implements TerminalInput {

	private PipedOutputStream pout = new PipedOutputStream(this);
	private TerminalInput previousInput;
	private TerminalViewport terminal;
	
	public TerminalInputStream(TerminalViewport terminal) throws IOException {
		this();
		this.terminal = terminal;
		previousInput = terminal.setInput(this);
	}

	public TerminalInputStream() throws IOException {
	}

	@Override
	public void input(byte[] data, int offset, int len) throws IOException {
		pout.write(data, offset, len);
		pout.flush();
	}

	@Override
	public void close() throws IOException {
		// The previous input is restored in finally, so it comes back even if closing the pipe
		// throws.
		try {
			super.close();
		}
		finally {
			if(terminal != null)
				terminal.setInput(previousInput);
		}
	}
}
