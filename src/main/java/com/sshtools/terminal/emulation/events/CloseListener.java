/*
 * Callback that receives the terminal viewport which has just closed.
 */
package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.TerminalViewport;

public interface CloseListener {
	void closed(TerminalViewport<?, ?, ?> closedterminal);
}
