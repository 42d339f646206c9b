/*
 * Checks the bytes the emulator sends to the host for key presses, pasted text, and mouse and
 * locator events, and how host mode changes alter them. In each test one emulator sends its output
 * into out. host writes a sequence in which E stands for ESC, and sent drains out with ESC shown
 * as E. key presses and releases one event and returns what it produced, so each assertion sees
 * only the bytes of its own step.
 */
package com.sshtools.terminal.emulation.emulator;

import static com.sshtools.terminal.emulation.VDUInput.KEY_ALT;
import static com.sshtools.terminal.emulation.VDUInput.KEY_CONTROL;
import static com.sshtools.terminal.emulation.VDUInput.KEY_META;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sshtools.terminal.emulation.TerminalInputStream;
import com.sshtools.terminal.emulation.VDUInput;
import com.sshtools.terminal.emulation.VDUInput.VDUInputEvent;
import com.sshtools.terminal.emulation.events.VDUKeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DECInputTest {
	private final DECEmulator<?> emu = new DECEmulator<>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	{
		// This runs once per test instance, so each test starts with an empty capture buffer.
		emu.setInput((b, o, l) -> out.write(b, o, l));
	}

	private void host(String s) throws IOException {
		emu.write(s.replace("E", "\033").getBytes(StandardCharsets.UTF_8));
	}

	private String sent() {
		// ISO-8859-1 maps each byte to one char, so any byte sequence reads back unchanged.
		var s = out.toString(StandardCharsets.ISO_8859_1).replace("\033", "E");
		out.reset();
		return s;
	}

	private String key(VDUKeyEvent code, char ch, int mods) {
		var e = new VDUInputEvent(code, ch, mods);
		emu.getInputEvents().get().keyPressed(e, false);
		emu.getInputEvents().get().keyReleased(e);
		return sent();
	}

	private String key(VDUKeyEvent code) {
		return key(code, VDUInput.CHAR_UNDEFINED, 0);
	}

	@Test
	void keyboard() throws IOException {
		assertEquals("a", key(null, 'a', 0));
		// Control with a letter gives its control code, and Alt puts ESC in front of the
		// character.
		assertEquals("\001", key(null, 'a', KEY_CONTROL));
		assertEquals("Ex", key(null, 'x', KEY_ALT));
		assertEquals("\r", key(VDUKeyEvent.ENTER, '\r', 0));
		assertEquals("E[A", key(VDUKeyEvent.UP));
		assertEquals("EOP", key(VDUKeyEvent.F1));
		assertEquals("E[24~", key(VDUKeyEvent.F12));
		// Modified cursor keys carry a modifier parameter, and here 5 stands for Control.
		assertEquals("E[1;5D", key(VDUKeyEvent.LEFT, VDUInput.CHAR_UNDEFINED, KEY_CONTROL));
		assertEquals("5", key(VDUKeyEvent.NUMPAD_5, '5', 0));
		// CSI ? 1 h selects application cursor keys and ESC = selects the application keypad, so
		// arrows and keypad digits switch to SS3 forms.
		host("E[?1hE=");
		assertEquals("EOA", key(VDUKeyEvent.UP));
		assertEquals("EOu", key(VDUKeyEvent.NUMPAD_5, '5', 0));
		emu.output("ab");
		assertEquals("ab", sent());
		// Bracketed paste mode wraps the output in 200~ and 201~ markers.
		host("E[?2004h");
		emu.output("ab");
		assertEquals("E[200~abE[201~", sent());
		emu.setTerminalType("vt220");
		// Under vt220, Home sends an editing-key sequence, and backspace sends DEL even though the
		// event carries BS.
		assertEquals("E[1~\u007f", key(VDUKeyEvent.HOME) + key(VDUKeyEvent.BACK_SPACE, (char) 8, 0));
	}

	@Test
	void localEchoAndMask() throws IOException {
		emu.setLocalEcho(true);
		emu.setMaskInput(true);
		key(null, 'x', 0);
		key(null, 'y', 0);
		// With local echo and masking on, the typed characters are drawn on screen as asterisks.
		assertEquals("**", emu.getPage().data().get(0).asString().trim());
	}

	@Test
	void kittyKeyboard() throws IOException {
		// Pushes keyboard flags 1: control-left keeps its usual form, while Escape becomes a CSI u
		// code.
		host("E[>1u");
		assertEquals("E[1;5D", key(VDUKeyEvent.LEFT, VDUInput.CHAR_UNDEFINED, KEY_CONTROL));
		assertEquals("E[27;1u", key(VDUKeyEvent.ESCAPE, (char) 27, 0));
		// The query returns the current flags; popping them makes Escape send a bare ESC again.
		host("E[?u");
		assertEquals("E[?1u", sent());
		host("E[<u");
		assertEquals("E", key(VDUKeyEvent.ESCAPE, (char) 27, 0));
	}

	@Test
	void kittyF3IsNotACursorReport() throws IOException {
		host("E[>1u");
		// F3 is sent as 13~ rather than a form ending in R, which the host could read as a cursor
		// position report.
		assertEquals("E[13;1~", key(VDUKeyEvent.F3));
	}

	@Test
	void kittyAssociatedTextOnce() throws IOException {
		// With flags 24, 'a' is reported by its code 97, and the associated text 97 follows the
		// modifier field only once.
		host("E[>24u");
		assertEquals("E[97;1;97u", key(null, 'a', 0));
	}

	@Test
	void mouseAndLocator() throws IOException {
		try (var in = new TerminalInputStream(emu)) {
			var ie = emu.getInputEvents().get();
			host("E[?1000hE[?1006h");
			ie.mousePressed(4, 2, 0, 1, 1);
			ie.mouseReleased(4, 2, 0, 1, 1);
			// With button tracking and SGR encoding on, the zero-based cell (4,2) is reported
			// one-based as 5;3, with M for press and m for release.
			assertEquals("\033[<0;5;3M\033[<0;5;3m", new String(in.readNBytes(in.available()), StandardCharsets.US_ASCII));
			// Enables locator reporting, selects button-down and button-up events, and then
			// requests the locator position.
			host("E[1;1'zE[1;3'{E['|");
			assertEquals(Set.of(DECLocatorEvents.BUTTON_DOWN, DECLocatorEvents.BUTTON_UP), ie.getLocatorEvents());
			ie.mousePressed(4, 2, 0, 1, 1);
			// The first reply answers the position request, and the second reports the button-down
			// at the same cell.
			assertEquals("\033[1;0;3;5;1&w\033[2;4;3;5;1&w", new String(in.readNBytes(in.available()), StandardCharsets.US_ASCII));
		}
	}

	@Test
	void metaMotionIsNotADrag() throws IOException {
		host("E[?1002hE[?1006h");
		// Motion with only Meta held must not be reported as a drag under button-event tracking.
		emu.getInputEvents().get().mouseMoved(1, 1, KEY_META, 0, 0);
		assertEquals("", sent());
	}
}
