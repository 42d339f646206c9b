package com.sshtools.terminal.emulation.fonts;

/**
 * DECDLD erase control (Pe). The ordinal is the value sent, so constants must not be reordered.
 * <ul>
 * <li>{@link #ERASE_SAME} (0) erases every character of the font buffer with the same width and
 * rendition.</li>
 * <li>{@link #ERASE_LOADED} (1) erases only the characters being loaded.</li>
 * <li>{@link #ERASE_ALL} (2) erases every rendition of the soft character set.</li>
 * </ul>
 */
public enum EraseControl {
	ERASE_SAME, ERASE_LOADED, ERASE_ALL
}
