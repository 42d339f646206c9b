/*
 * Checks Colors: a fresh instance gives the standard 16 and 256 colour palette values; setting a
 * palette entry changes only that instance, fires one listener event, and is undone by reset; null
 * cursor colours fall back to the defaults; and palette data of any size but 16 or 256 is refused.
 */
package com.sshtools.terminal.emulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.sshtools.terminal.emulation.events.ColorChangeListener;

public class ColorsTest {

	@Test
	void freshColorsGivePaletteAndKeepSetColour() {
		var colors = new Colors();
		assertEquals("rgb:cd/00/00", colors.getPaletteColor(Colors.Size.PAL16, 1));
		// 16 system colours, then the 6x6x6 cube (196 is pure red), then 24 greys.
		assertEquals("rgb:ff/00/00", colors.getPaletteColor(Colors.Size.PAL256, 196));
		assertEquals("rgb:ee/ee/ee", colors.getPaletteColor(Colors.Size.PAL256, 255));
		assertEquals("#e5e5e5", colors.getFG().toHTMLColor());

		var events = new ArrayList<ColorChangeListener.Type>();
		colors.addListener((type, c) -> events.add(type));
		// One event for one set, while a fresh Colors still gives the default red, so the change
		// belongs to this instance only.
		colors.setPaletteColor(Colors.Size.PAL256, 1, "rgb:12/34/56");
		assertEquals("rgb:12/34/56", colors.getPaletteColor(Colors.Size.PAL256, 1));
		assertEquals(1, events.size());
		assertEquals("rgb:cd/00/00", new Colors().getPaletteColor(Colors.Size.PAL256, 1));
		colors.reset();
		assertEquals("rgb:cd/00/00", colors.getPaletteColor(Colors.Size.PAL256, 1));
	}

	@Test
	void defaultCursorColoursMatchTheGetters() {
		var colors = new Colors();
		var bg = colors.getCursorBG();
		var fg = colors.getCursorFG();
		// Passing null for both must leave the getters returning the values read before the call.
		colors.setCursorColors(null, null);
		assertEquals(bg, colors.getCursorBG());
		assertEquals(fg, colors.getCursorFG());
	}

	@Test
	void paletteOfOtherSizeIsRefused() {
		// Seventeen entries, one more than the small palette, so the constructor must throw with
		// the count in its message.
		var data = "#000000\n".repeat(17).getBytes();
		var e = assertThrows(IllegalArgumentException.class,
				() -> new Colors.Palette(new ByteArrayInputStream(data)));
		assertEquals("Palette data must either have 16 elements or 256. This has 17.", e.getMessage());
	}
}
