/*
 * Checks OSC 50 font selection and queries against a DECEmulator whose display offers a fixed list
 * of three font specs. The anonymous FontManager resolves every code point to the first spec and
 * exposes the array that the sequences index into. After each write the test reads the display's
 * terminal font, and it reads query replies from a TerminalInputStream on the emulator.
 */
package com.sshtools.terminal.emulation.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.TerminalInputStream;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class OSC50FontTest {

	@Test
	void osc50SetsAndQueriesFont() throws IOException {
		var specs = new FontSpec[] { new FontSpec("Mono"), new FontSpec("Retro"), new FontSpec("Wide") };
		var mgr = new FontManager<Object>() {
			public ResolvedFont<Object> getDefault() {
				return new ResolvedFont<>(specs[0], null, false);
			}

			public ResolvedFont<Object> resolve(int codepoint) {
				return getDefault();
			}

			public int getCharacterPoints(int codepoint) {
				return 1;
			}

			public FontSpec[] getFontSpecs() {
				return specs;
			}
		};
		var display = new NullDisplay() {
			@Override
			public FontManager<?> getFontManager() {
				return mgr;
			}
		};
		display.setTerminalFont(specs[0]);
		var emu = new DECEmulator<NullDisplay>();
		emu.setDisplay(display);
		try (var in = new TerminalInputStream(emu)) {
			// #2 selects the spec at index 2 of the list.
			emu.write("\033]50;#2\007".getBytes(StandardCharsets.US_ASCII));
			assertEquals(specs[2], display.getTerminalFont());
			// -1 steps one entry back from the current font, from index 2 to index 1.
			emu.write("\033]50;-1\007".getBytes(StandardCharsets.US_ASCII));
			assertEquals(specs[1], display.getTerminalFont());
			// A name selects the spec that matches it; this sequence ends with ESC backslash
			// rather than BEL.
			emu.write("\033]50;Mono\033\\".getBytes(StandardCharsets.US_ASCII));
			assertEquals(specs[0], display.getTerminalFont());
			emu.write("\033]50;?\007".getBytes(StandardCharsets.US_ASCII));
			var reply = new byte[in.available()];
			in.read(reply);
			// The reply to ? names the current font and ends with ESC backslash.
			assertEquals("\033]50;Mono\033\\", new String(reply, StandardCharsets.US_ASCII));
		}
	}

	@Test
	void osc50IgnoredWithoutFontManager() throws IOException {
		var emu = new DECEmulator<NullDisplay>();
		emu.setDisplay(new NullDisplay());
		// Without a font manager, the sequence is consumed with no effect and only x is drawn.
		emu.write("\033]50;#1\007x".getBytes(StandardCharsets.US_ASCII));
		assertEquals("x", emu.getPage().data().get(0).asString().trim());
	}

	@Test
	void osc50QueryReportsNothingWithoutTerminalFont() throws IOException {
		var emu = new DECEmulator<NullDisplay>();
		emu.setDisplay(new NullDisplay());
		emu.write("\033]50;?\007".getBytes(StandardCharsets.US_ASCII));
		emu.write("x".getBytes(StandardCharsets.US_ASCII));
		// With no terminal font set, the query leaves nothing on screen before the x.
		assertEquals("x", emu.getPage().data().get(0).asString().trim());
	}
}
