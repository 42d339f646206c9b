package com.sshtools.terminal.emulation;

/**
 * Receives the terminal and its new icon name when the name changes.
 */
public interface IconChangeListener {

	public void iconChanged(Terminal terminal, String iconName);
}
