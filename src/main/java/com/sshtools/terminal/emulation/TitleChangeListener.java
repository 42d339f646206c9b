package com.sshtools.terminal.emulation;

public interface TitleChangeListener {
	/**
	 * The terminal is passed in so one listener can serve several terminals.
	 */
	public void titleChanged(Terminal terminal, String title);
}
