/*
 * Lists the three cursor shapes a view can draw: block, line and bar.
 */
package com.sshtools.terminal.emulation;

public enum CursorStyle {
	BLOCK, LINE, BAR;
}
