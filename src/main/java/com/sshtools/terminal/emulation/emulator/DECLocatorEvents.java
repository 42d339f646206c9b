package com.sshtools.terminal.emulation.emulator;

/**
 * The locator events a host may select with DECSLE to be reported unrequested.
 */
public enum DECLocatorEvents {
	BUTTON_DOWN, BUTTON_UP
}
