/*
 * Three resize strategies; NullDisplay always reports NONE.
 */
package com.sshtools.terminal.emulation;

public enum ResizeStrategy {
	NONE, FONT, SCREEN
}
