/*
 * Checks where TerminalUtil.getRunWidth ends a run of characters that are drawn together, using a
 * display on which only 'W' takes two columns.
 */
package com.sshtools.terminal.emulation.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.terminal.emulation.fonts.FontManager;
import com.sshtools.terminal.emulation.fonts.FontSpec;

import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TerminalUtilTest {

	/** A run ends before a wide character, and where the characters cross minCharValue. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	void runEndsAtWidthOrRepresentationChange() {
		VDUDisplay display = new NullDisplay() {
			@Override
			public int getCharacterColumns(int codePoint) {
				return codePoint == 'W' ? 2 : 1;
			}
		};
		// The array-based form starts at column 0 over "abW\0cd" and returns 2, stopping before
		// the wide W.
		assertEquals(2, com.sshtools.terminal.emulation.TerminalUtil.getRunWidth(null, display, 6, new int[1][6],
				new char[][] { "abW\0cd".toCharArray() }, 0, 0, 0, -1, -1, false, false, -1, -1, 0x100));

		var fonts = new FontManager<Object>() {
			public ResolvedFont<Object> getDefault() {
				return new ResolvedFont<>(new FontSpec("Mono"), null, false);
			}

			public ResolvedFont<Object> resolve(int codepoint) {
				return getDefault();
			}

			public int getCharacterPoints(int codepoint) {
				return 1;
			}

			public FontSpec[] getFontSpecs() {
				return new FontSpec[0];
			}
		};
		var attrs = IntBuffer.allocate(4);
		var columns = new AtomicInteger();
		TerminalUtil.getRunWidth(fonts, display, 4, attrs, attrs, attrs, attrs, CharBuffer.wrap("ab\ue0b0c"), 0, 0, 0,
				0, 0, 0, -1, -1, false, false, -1, -1, 0xe000, new AtomicInteger(), columns);
		assertEquals(2, columns.get());
	}
}
