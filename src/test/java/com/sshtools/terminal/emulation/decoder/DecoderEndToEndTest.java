/*
 * Writes host byte sequences into a DECEmulator and checks the page cells, cursor, modes,
 * attributes, colours, character sets, replies and window manager calls that follow. Cursor
 * positions read as zero-based x,y, so CSI 5;10H gives "9,4". Replies reach the input sink set on
 * the emulator, which the replies test swaps for a TerminalInputStream, and several tests install
 * a NullDisplay whose WindowManager is a dynamic Proxy that answers or records calls.
 */
package com.sshtools.terminal.emulation.decoder;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.emulation.Colors.Size;
import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.TerminalInputStream;
import com.sshtools.terminal.emulation.WindowManager;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Host bytes through a whole emulator.
 */
public class DecoderEndToEndTest {

	/**
	 * E is ESC alone and C is the CSI prefix ESC [.
	 */
	static final String E = "\033", C = "\033[";

	/**
	 * JUnit makes a new instance per test by default, so each test gets a fresh emulator and reply
	 * log.
	 */
	final DECEmulator<NullDisplay> emu = new DECEmulator<>();
	final StringBuilder replies = new StringBuilder();

	{
		// Reply bytes are decoded as ISO-8859-1, the charset w encodes with, so each byte maps to
		// one char.
		emu.setInput((b, o, l) -> replies.append(new String(b, o, l, ISO_8859_1)));
	}

	void w(String s) throws IOException {
		emu.write(s.getBytes(ISO_8859_1));
	}

	/**
	 * Trailing blanks are stripped, so a cleared row reads as an empty string.
	 */
	String row(int r) {
		return emu.getPage().data().get(r).asString().stripTrailing();
	}

	String cursor() {
		return emu.getPage().cursorX() + "," + emu.getPage().cursorY();
	}

	@Test
	void cursorAndEditing() throws IOException {
		w(C + "5;10H");
		assertEquals("9,4", cursor());
		// From 9,4: up 2 to y 2, right 3 to x 12, down 1 to y 3, left 2 to x 10.
		w(C + "2A" + C + "3C" + C + "1B" + C + "2D");
		assertEquals("10,3", cursor());
		// Inserting two blanks at column 2 pushes "cdef" right.
		w(C + "1;1Habcdef" + C + "1;3H" + C + "2@");
		assertEquals("ab  cdef", row(0));
		// CSI K from the last column erases the X there, and the row keeps its 80 cells.
		w(C + "1;80HX" + C + "1;80H" + C + "K");
		assertEquals(80, emu.getPage().data().get(0).asString().length());
		assertEquals("ab  cdef", row(0));
		// With margins 2 to 5 and the cursor on the top margin, reverse index scrolls the region
		// and the cursor stays at 0,1.
		w(C + "2;5r" + C + "2;1H" + E + "M");
		assertEquals("0,1", cursor());
		w(C + "r" + C + "2J");
		assertEquals("", row(0));
		// VT52 mode: ESC D / ESC H are cursor left / home, ESC Y addresses from space
		w(C + "?2l" + E + "Y" + (char) (32 + 3) + (char) (32 + 7) + E + "D");
		// ESC Y takes row then column, each as 32 plus a zero-based index, so 3 and 7 put the
		// cursor at 7,3 and ESC D moves it left to 6,3.
		assertEquals("6,3", cursor());
		w(E + "H");
		assertEquals("0,0", cursor());
		w(E + "<" + C + "3;1H" + E + "D");
		// ESC < returns to ANSI mode, where ESC D is index and moves the cursor down from row 2 to
		// row 3.
		assertEquals("0,3", cursor());
	}

	@Test
	void erasesTakeTheCursorCell() throws IOException {
		// CSI J from the last column wipes the X, then CSI 1K at column 0 erases through the
		// cursor cell, leaving " b".
		w("ab" + C + "1;80HX" + C + "1;80H" + C + "J" + C + "1;1H" + C + "1K");
		assertEquals(" b", row(0));
		// CSI 1J clears the rows above and the cursor row through the cursor cell, so 'e' goes and
		// 'f' stays.
		w(C + "2;1Hef" + C + "2;1H" + C + "1J");
		assertEquals("", row(0));
		assertEquals(" f", row(1));
	}

	@Test
	void modes() throws IOException {
		// Insert mode, 4h, shifts "abc" right to make room for the X.
		w("abc" + C + "1;1H" + C + "4hX");
		assertEquals("Xabc", row(0));
		// Turns insert mode off, hides the cursor, disables autowrap and enables application
		// cursor keys and bracketed paste.
		w(C + "4l" + C + "?25l" + C + "?7l" + C + "?1h" + C + "?2004h");
		var m = emu.getModes();
		assertFalse(m.isShowCursor());
		assertFalse(m.isWrapAround());
		assertTrue(m.isApplicationCursorKeys());
		assertTrue(m.isBracketedPaste());
		// The mode is saved while on, reset, then restored, so it ends on.
		w(C + "?2004s" + C + "?2004l" + C + "?2004r");
		assertTrue(m.isBracketedPaste());
		w(C + "?1049h");
		assertTrue(m.isAlternateBuffer());
		// The alternate buffer starts blank; leaving it brings the main screen text back.
		assertEquals("", row(0));
		w("alt" + C + "?1049l");
		assertFalse(m.isAlternateBuffer());
		assertEquals("Xabc", row(0));
		w(E + "c");
		assertTrue(m.isShowCursor());
		// DECOM homes the cursor to the top margin, and rows count from there
		w(C + "3;5r" + C + "?6h");
		// With margins 3 to 5, origin mode puts the cursor on the top margin, row index 2.
		assertEquals("0,2", cursor());
		w(C + "2;4H" + C + "?6l");
		// Turning origin mode off homes the cursor to 0,0; row 0 is blank because ESC c cleared
		// the screen.
		assertEquals("0,0", cursor());
		assertEquals("", row(0));
	}

	@Test
	void attributesAndColours() throws IOException {
		w(C + "1;31mA" + C + "38;2;1;2;3;4mB");
		var cell = new SGRState(emu.getAttributes());
		// 38;2 takes the next three parameters, so the 4 after them is underline
		assertEquals(SGRState.BOLD | SGRState.UNDERLINE, cell.attributes() & (SGRState.BOLD | SGRState.UNDERLINE));
		// The three values after 38;2 make the low 24 bits 0x010203.
		assertEquals(0x010203, cell.rgbForeground() & 0xffffff);
		// DECRARA reverses only the attributes after its four coordinates
		w(C + "2;1;2;4;7$t");
		// The coordinates are one-based, so row 2 column 1 is buffer row 1 cell 0, whose
		// attributes must be exactly INVERT.
		assertEquals(SGRState.INVERT, emu.getPage().data().get(1).getAttributes().get(0));
		// 8 conceals, and the parameters after it still apply
		w(C + "8;9m");
		assertEquals(SGRState.CONCEAL | SGRState.STRIKTHROUGH,
				emu.getAttributes().attributes() & (SGRState.CONCEAL | SGRState.STRIKTHROUGH));
		// OSC 4 sets palette entry 1 and the two queries each add a reply; replies end with ESC
		// backslash although the requests ended with BEL.
		w(E + "]4;1;rgb:12/34/56\007" + E + "]4;1;?\007" + E + "]10;?\007");
		assertEquals("rgb:12/34/56", emu.getColors().getPaletteColor(Size.PAL256, 1));
		// XTPUSHCOLORS, a change, XTPOPCOLORS
		w(C + "#P" + E + "]4;1;rgb:ff/00/00\007" + C + "#Q");
		assertEquals("rgb:12/34/56", emu.getColors().getPaletteColor(Size.PAL256, 1));
		assertEquals(E + "]4;1;rgb:12/34/56" + E + "\\" + E + "]10;" + emu.getColors().getFGColor() + E + "\\",
				replies.toString());
		w(E + "]10;rgb:ff/00/00\007" + E + "]11;rgb:00/00/ff\007");
		assertEquals("rgb:ff/00/00 rgb:00/00/ff", emu.getColors().getFGColor() + " " + emu.getColors().getBGColor());
	}

	@Test
	void characterSets() throws IOException {
		// G0 takes line drawing then ASCII, G1 line drawing is shifted in by SO and out by SI, G2
		// line drawing is invoked by ESC n and G3 ASCII by ESC o, giving line, line, q, line, q.
		w(E + "(0q" + E + "(B" + E + ")0\016q\017q" + E + "*0" + E + "nq" + E + "+B" + E + "oq");
		assertEquals("\u2500\u2500q\u2500q", row(0));
		// After the character set changes, the single byte 0xe9 decodes to é.
		emu.setCharacterSet("ISO-8859-1");
		emu.write(new byte[] { '\r', '\n', (byte) 0xe9 });
		assertEquals("\u00e9", row(1));
	}

	@Test
	void replies() throws IOException {
		// The Proxy answers getTextSize with 80 columns by 24 rows and null for any other call.
		var display = new NullDisplay() {
			@Override
			public WindowManager getWindowManager() {
				return (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { WindowManager.class },
						(p, m, a) -> m.getName().equals("getTextSize") ? new int[] { 80, 24 } : null);
			}
		};
		emu.setDisplay(display);
		try (var in = new TerminalInputStream()) {
			emu.setInput(in);
			emu.setAnswerBack("hello");
			w(C + "c" + C + ">c" + C + "5n" + C + "3;7H" + C + "6n" + C + "0x\005" + C + "18t" + C + "=c" + C + ">q");
			// ESC is shown as E so the pattern stays readable.
			var got = new String(in.readNBytes(in.available()), ISO_8859_1).replace(E, "E");
			// DA1, nothing for the unknown C>c, DSR, CPR, DECREPTPARM, ENQ, CSI 18 t, DA3, XTVERSION
			assertTrue(got.matches("E\\[\\?[\\d;]+cE\\[0nE\\[3;7RE\\[2;1;1;[\\d;]+xhelloE\\[8;24;80tEP!\\|\\w+E\\\\EP>\\|.+E\\\\"), got);
		}
	}

	@Test
	void windowResizeTakesRowsThenColumns() throws IOException {
		var calls = new StringBuilder();
		emu.setDisplay(new NullDisplay() {
			@Override
			public WindowManager getWindowManager() {
				return (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { WindowManager.class },
						(p, m, a) -> calls.append(m.getName()).append(Arrays.toString(a)));
			}
		});
		// CSI 8 sends rows then columns, yet resizeText receives 40 columns then 10 rows; CSI 4
		// sends height then width, passed to resize as 600 by 300.
		w(C + "8;10;40t" + C + "4;300;600t");
		assertEquals("resizeText[40, 10]resize[600, 300]", calls.toString());
	}

	@Test
	void titleAndIconStacks() throws IOException {
		emu.setDisplay(new NullDisplay() {
			@Override
			public WindowManager getWindowManager() {
				return (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { WindowManager.class }, (p, m, a) -> m.getName().startsWith("get") ? m.getName() : null);
			}
		});
		// 1 is the icon, 2 the title
		w(C + "22;1t" + C + "22;2t" + C + "22;2t" + C + "23;1t");
		// Each get call returns its method name, so pushed titles read "getWindowTitle"; the icon
		// stack is empty after its one push and pop, and both title pushes remain.
		assertEquals("[][getWindowTitle, getWindowTitle]", emu.getIcons() + "" + emu.getTitles());
	}
}
