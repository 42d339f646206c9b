/*
 * Drives a DECEmulator with byte strings written as if from a host, then checks the screen rows,
 * the cursor position, the recorded output and the replies sent back as input. Each test builds
 * its own emulator through terminal, which attaches a NullDisplay so writes have a display to act
 * on. Rows are read back through row, which maps a display row to its buffer row, so scrolled text
 * is found where it is shown.
 */
package com.sshtools.terminal.emulation.emulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.emulation.CharacterSet;
import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.TerminalTypes;
import com.sshtools.terminal.emulation.VDUInput;
import com.sshtools.terminal.emulation.events.VDUKeyEvent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DECEmulatorTest {

	private static DECEmulator<NullDisplay> terminal(int cols, int rows) {
		var t = new DECEmulator<NullDisplay>(TerminalTypes.getInstance().getDefault(), cols, rows);
		t.setDisplay(new NullDisplay());
		return t;
	}

	private static String row(DECEmulator<?> t, int row) {
		// Blank cells hold NUL, so they become spaces and trailing space is stripped; a row with
		// no text therefore equals the empty string.
		return t.getPage().data().get(t.displayRowToBufferRow(row)).asString().replace('\0', ' ').stripTrailing();
	}

	private static void write(DECEmulator<?> t, String s) throws Exception {
		t.write(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Text, wrap at the width, scroll at the bottom, UTF-8 split over two writes. */
	@Test
	void textWrapsScrollsAndDecodesSplitUtf8() throws Exception {
		var t = terminal(5, 3);
		write(t, "ab\r\ncd");
		assertEquals("ab", row(t, 0));
		assertEquals("cd", row(t, 1));
		// After "cd" the cursor sits at column 2, one past the last written cell, counting from
		// zero.
		assertEquals(2, t.getPage().cursorX());
		// The newline reaches the last row; "6" wraps past the fifth column and scrolls "ab" off
		// the top, leaving "cd", "12345" and "6é".
		write(t, "\r\n123456");
		// The two bytes of one UTF-8 character arrive in separate writes, so the decoder must hold
		// the first until the second comes to yield é.
		t.write(new byte[] { (byte) 0xc3 });
		t.write(new byte[] { (byte) 0xa9 });
		assertEquals("cd", row(t, 0));
		assertEquals("12345", row(t, 1));
		assertEquals("6\u00e9", row(t, 2));
		// getLocalYClamped reports the cursor on the last of the three rows.
		assertEquals(2, t.getLocalYClamped());
		// An empty charset name takes the platform default
		t.setCharacterSet("");
		// Text written after the charset change is still appended at the cursor, so the change
		// does not reset the row.
		write(t, "x");
		assertEquals("6\u00e9x", row(t, 2));
	}

	/** Raw and printable-only recording, stopped and started again. */
	@Test
	void recordingRawThenPrintableOnlyAfterRestart() throws Exception {
		var t = terminal(20, 3);
		var raw = new ByteArrayOutputStream();
		t.startRecording(raw);
		write(t, "a\u001b[1mb\u00e9");
		t.stopRecording();
		// Raw recording keeps the bytes as written, with the escape sequence and the multi-byte
		// character included.
		assertEquals("a\u001b[1mb\u00e9", raw.toString(StandardCharsets.UTF_8));

		var text = new ByteArrayOutputStream();
		// Printable-only mode drops the SGR sequence and writes the CR LF pair as the separator
		// given here.
		t.setRecordPrintableOnly(true);
		t.setRecordingLineSeparator("\n");
		t.startRecording(text);
		write(t, "x\u001b[0my\r\nz");
		t.stopRecording();
		assertEquals("xy\nz", text.toString(StandardCharsets.UTF_8));
	}

	/** Bytes go to the status line emulator while it is active, then to the main one. */
	@Test
	void statusLineTakesBytesWhileActive() throws Exception {
		var t = terminal(20, 3);
		var status = terminal(20, 1);
		// The status emulator's display becomes a second target, and bytes go to whichever display
		// is active.
		t.setStatusLineDisplay(status.getDisplay());
		t.setStatusDisplayActive();
		write(t, "busy");
		assertEquals("busy", row(status, 0));
		assertEquals("", row(t, 0));
		t.setPrimaryDisplayActive();
		write(t, "main");
		assertEquals("main", row(t, 0));
		// Switching back leaves the status line's text in place.
		assertEquals("busy", row(status, 0));
	}

	/** DECSASD: the host shows the status line and leaves it; with none set, text stays on the main screen. */
	@Test
	void decsasdShowsAndLeavesTheStatusLine() throws Exception {
		var t = terminal(20, 3);
		var status = terminal(20, 1);
		t.setStatusLineDisplay(status.getDisplay());
		// CSI 1 $ } sends the text that follows to the status line and CSI 0 $ } returns to the
		// main screen, so "main" and "back" join on row 0.
		write(t, "main\u001b[1$}status\u001b[0$}back");
		assertEquals("mainback", row(t, 0));
		assertEquals("status", row(status, 0));
		var alone = terminal(20, 3);
		// With no status line display set, the switch is ignored and the text lands on the main
		// screen.
		write(alone, "\u001b[1$}text");
		assertEquals("text", row(alone, 0));
	}

	/** The registered types, and the DA reply and key map following the type. */
	@Test
	void terminalTypesSwitchDAAndKeymap() throws Exception {
		var types = TerminalTypes.getInstance().getTypes();
		assertTrue(types.containsAll(java.util.List.of("vt100", "vt220", "vt320", "vt420", "vt510", "xterm-256color")));
		assertEquals("xterm-256color", TerminalTypes.getInstance().getDefault().getId());

		var t = terminal(20, 3);
		var sent = new ByteArrayOutputStream();
		// Replies and key bytes that the emulator sends toward the host are collected here.
		t.setInput((b, o, l) -> sent.write(b, o, l));
		var backspace = new VDUInput.VDUInputEvent(VDUKeyEvent.BACK_SPACE, VDUInput.CHAR_UNDEFINED, 0);

		t.setTerminalType("vt100");
		write(t, "\u001b[c");
		t.getInputEvents().get().keyPressed(backspace, false);
		// As vt100, the emulator answers the device attributes request with the vt100 reply and
		// sends BS for backspace.
		assertEquals("\u001b[?1;2c\b", sent.toString(StandardCharsets.US_ASCII));

		sent.reset();
		t.setTerminalType("vt220");
		write(t, "\u001b[c");
		t.getInputEvents().get().keyPressed(backspace, false);
		// After switching to vt220, the same request gets a longer attribute list and backspace
		// sends DEL.
		assertEquals("\u001b[?62;1;2;6;7;8;9c\u007f", sent.toString(StandardCharsets.US_ASCII));
	}

	@Test
	void autoWrapOffOverwritesTheLastColumn() throws Exception {
		var t = terminal(5, 2);
		// CSI ? 7 l turns auto-wrap off; with five columns, each character after "e" overwrites
		// the last cell, so "g" remains there and row 1 stays empty.
		write(t, "\u001b[?7labcdefg");
		assertEquals("abcdg", row(t, 0));
		assertEquals("", row(t, 1));
	}

	@Test
	void tabStopsAddedByWideningStayEveryEighthColumn() throws Exception {
		var t = terminal(80, 2);
		// Widening from 80 to 200 columns must add tab stops for the new columns.
		t.setScreenSize(200, 2, false);
		// CSI 1;133H puts the cursor at column 133, index 132, and the tab moves it to index 136,
		// the next multiple of 8.
		write(t, "\u001b[1;133H\t");
		assertEquals(136, t.getPage().cursorX());
	}

	@Test
	void nationalCharacterSetLeavesEightBitBytesToTheDecoder() throws Exception {
		var t = terminal(5, 2);
		// The UK national set maps '#' to the pound sign.
		t.set7BitCharacterSet(CharacterSet.UK);
		t.getModes().setNationalCharacterSet(true);
		// é arrives as two UTF-8 bytes, and these go to the decoder rather than through the 7-bit
		// national mapping.
		write(t, "#\u00e9");
		assertEquals("\u00a3\u00e9", row(t, 0));
		// A separate code page 850 lookup maps byte 0x80 to Ç.
		assertEquals('\u00c7', t.mapCp850Unicode((byte) 0x80));
	}
}
