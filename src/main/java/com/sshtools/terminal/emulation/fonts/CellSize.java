package com.sshtools.terminal.emulation.fonts;

/**
 * DECDLD text or full cell (Pt). The ordinal is the value sent: 0 is the device default, 1 a text
 * cell and 2 a full cell, so constants must not be reordered.
 */
public enum CellSize {
	DEFAULT, TEXT, FULL
}
