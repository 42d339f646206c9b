/*
 * Callback that gets the viewport and the new name whenever a terminal's icon name changes.
 */
package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.TerminalViewport;

public interface IconChangeListener {

	public void iconChanged(TerminalViewport<?, ?, ?> terminal, String iconName);
}
