/*
 * Callback given a terminal viewport and the new title string.
 */
package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.TerminalViewport;

public interface TitleChangeListener {
	public void titleChanged(TerminalViewport<?, ?, ?> terminal, String title);
}
