package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.TerminalViewport;

/**
 * Receives the terminal and its new current working directory, as reported by the host.
 */
public interface CWDChangeListener {

	void cwdChanged(TerminalViewport<?, ?, ?> terminal, String cwd);
}
