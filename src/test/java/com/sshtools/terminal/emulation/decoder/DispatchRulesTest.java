/*
 * Checks decoder rules through a DECEmulator: where control strings end, the length cap on a
 * string, that prefixed or intermediate finals do not fall back to plain ones, empty parameters,
 * 8-bit C1 controls and the kitty keyboard flag stack.
 */
package com.sshtools.terminal.emulation.decoder;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sshtools.terminal.emulation.emulator.DECEmulator;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The rules the decoding manager and the parameter parser follow.
 */
public class DispatchRulesTest {

	static final String E = "\033", C = "\033[";

	final DECEmulator<?> emu = new DECEmulator<>();
	final StringBuilder replies = new StringBuilder();

	{
		emu.setInput((b, o, l) -> replies.append(new String(b, o, l, ISO_8859_1).replace(E, "E")));
	}

	void w(String s) throws IOException {
		emu.write(s.getBytes(ISO_8859_1));
	}

	String row(int r) {
		return emu.getPage().data().get(r).asString().stripTrailing();
	}

	@Test
	void stringsEndAtTheirTerminatorAndKeepTheNextByte() throws IOException {
		// Each string ends at its own terminator (ESC backslash, BEL, 8-bit ST 0x9c) and the next
		// letter prints; the final ESC backslash is stray, and only the second OSC 2 sets the
		// title.
		w(E + "]2;a" + E + "\\A" + E + "]2;b\007B" + E + "^private\u009cC" + E + "PZdcs" + E + "\\D" + E + "\\E");
		assertEquals("b", emu.getWindowTitle());
		assertEquals("ABCDE", row(0));
		// A stray ST leaves nothing behind for the next string
		w(E + "]2;c\007");
		assertEquals("c", emu.getWindowTitle());
		// A string is cut at the 5 MiB cap
		w(E + "]2;" + "a".repeat(5 << 20 | 1) + "\007F");
		// 5 << 20 | 1 is 5,242,881 chars; 5,242,880 are kept and F still prints after the BEL.
		assertEquals(5 << 20, emu.getWindowTitle().length());
		assertEquals("ABCDEF", row(0));
	}

	@Test
	void prefixedFinalsDoNotFallBackToThePlainOne() throws IOException {
		w(C + ">c" + C + "?6n" + "A");
		// Neither sequence is known, so no reply is sent and the A after them prints.
		assertEquals("", replies.toString());
		assertEquals("A", row(0));
		// '#' and '$' are intermediates after the parameters
		w(C + "#P" + C + "88;2;1;2;3$xB");
		// DECFRA with 88, the code of 'X', fills row 2 columns 1 to 3.
		assertEquals("AB", row(0));
		assertEquals("XXX", row(1));
	}

	@Test
	void emptyParametersKeepTheirPlace() throws IOException {
		w(C + ";5H");
		// The empty first parameter takes its default, so the 5 still counts as the column: x 4, y
		// 0.
		assertEquals(4, emu.getPage().cursorX());
		assertEquals(0, emu.getPage().cursorY());
	}

	@Test
	void eightBitControlsOnlyWhenEnabled() throws IOException {
		emu.setOutput8bit(true);
		w(C + "5n");
		// With 8-bit output the DSR reply starts with the C1 CSI 0x9b instead of ESC [.
		assertEquals("\u009b0n", replies.toString());
		emu.setInput8bit(true);
		emu.write(new byte[] { (byte) 0x9b, '2', ';', '3', 'H' });
		// Once 8-bit input is on, 0x9b opens a CSI, so 2;3H puts the cursor at x 2, y 1.
		assertEquals(2, emu.getPage().cursorX());
		assertEquals(1, emu.getPage().cursorY());
	}

	@Test
	void kittyKeyboardFlagsPushPopSetAndQuery() throws IOException {
		w(C + ">1u" + C + ">8u" + C + "=3;2u" + C + "?u" + C + "<u" + C + "?u" + C + "<u" + C + "?u");
		// Push 1, push 8, then =3;2 ORs 3 in, 8 | 3 = 11; popping gives 1, then 0.
		assertEquals("E[?11uE[?1uE[?0u", replies.toString());
	}
}
