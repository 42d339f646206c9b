package com.sshtools.terminal.emulation.emulator;

/**
 * Where received data goes besides the screen. {@link #AUTO} prints each line as the cursor
 * leaves it, {@link #CONTROLLER} sends every byte to the printer and none to the screen.
 */
public enum PrintMode {
	OFF, AUTO, CONTROLLER
}
