package com.sshtools.terminal.emulation.emulator;

import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.terminal.emulation.VDUInput;
import com.sshtools.terminal.emulation.events.VDUKeyEvent;
import com.sshtools.terminal.emulation.util.Sequence;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the user's key presses and mouse actions into the bytes a DEC (VT100 to
 * VT520, xterm) terminal sends to the host.
 * <p>
 * Keys that carry a {@link VDUKeyEvent} code are looked up in the key map. Its
 * keys are a key code name (e.g. <code>F1</code>, <code>UP</code>,
 * <code>PAGE_UP</code>), optionally preceded by the modifier prefixes of
 * {@link VDUInput.Modifier#prefix()} in the order Shift, Ctrl, Alt, Meta (e.g.
 * <code>SF1</code>, <code>CUP</code>). Its values are the characters sent in
 * normal mode. {@link #setDefaultKeyCodes()} fills in xterm style defaults, and
 * {@link #setKeyCodes(Properties)} overlays the terminal type's key map. The
 * application cursor and keypad modes and VT52 mode are applied on top, and
 * modifiers without their own entry are added xterm style as a parameter
 * (Ctrl+Left gives <code>CSI 1;5D</code>). Keys that only type text send their
 * characters, prefixed with ESC when Alt or Meta is held.
 * <p>
 * Mouse positions are 0-based display columns and rows. Buttons are numbered
 * from 1 (left), 2 (middle), 3 (right), 4 and 5 (wheel up and down), 0 meaning
 * none.
 */
public class DECInput implements VDUInput {
	public static Logger LOG = LoggerFactory.getLogger(DECInput.class);

	private final static String ESC = String.valueOf(Sequence.ESC);
	private final static String CSI = ESC + "[";
	private final static String SS3 = ESC + "O";

	private final DECEmulator<?> terminal;
	private final Map<String, String> keyCodes = new HashMap<>();
	private final Set<Object> keysDown = new HashSet<>();
	private final Set<DECLocatorEvents> locatorEvents = EnumSet.noneOf(DECLocatorEvents.class);
	private int[] locatorFilterRectangle = new int[4];
	private int mouseColumn = -1;
	private int mouseRow = -1;
	private int buttonsDown;

	public DECInput(DECEmulator<?> terminal) {
		this.terminal = terminal;
	}

	/**
	 * Get the terminal this input sends to.
	 *
	 * @return terminal
	 */
	public DECEmulator<?> terminal() {
		return terminal;
	}

	/**
	 * Reset the key map to the built-in xterm style sequences.
	 */
	public void setDefaultKeyCodes() {
		keyCodes.clear();
		keyCodes.put("ESCAPE", ESC);
		keyCodes.put("TAB", "\t");
		keyCodes.put("STAB", CSI + "Z");
		keyCodes.put("BACK_SPACE", "\u007f");
		for (var pfx : new String[] { "", "NUMPAD_" }) {
			keyCodes.put(pfx + "INSERT", CSI + "2~");
			keyCodes.put(pfx + "DELETE", CSI + "3~");
			keyCodes.put(pfx + "PAGE_UP", CSI + "5~");
			keyCodes.put(pfx + "PAGE_DOWN", CSI + "6~");
			keyCodes.put(pfx + "HOME", CSI + "H");
			keyCodes.put(pfx + "END", CSI + "F");
			keyCodes.put(pfx + "UP", CSI + "A");
			keyCodes.put(pfx + "DOWN", CSI + "B");
			keyCodes.put(pfx + "RIGHT", CSI + "C");
			keyCodes.put(pfx + "LEFT", CSI + "D");
		}
		keyCodes.put("NUMPAD_BEGIN", CSI + "E");
		keyCodes.put("F1", SS3 + "P");
		keyCodes.put("F2", SS3 + "Q");
		keyCodes.put("F3", SS3 + "R");
		keyCodes.put("F4", SS3 + "S");
		var fn = new int[] { 15, 17, 18, 19, 20, 21, 23, 24, 25, 26, 28, 29, 31, 32, 33, 34 };
		for (int i = 0; i < fn.length; i++)
			keyCodes.put("F" + (i + 5), CSI + fn[i] + "~");
		for (int i = 0; i < 10; i++)
			keyCodes.put("NUMPAD_" + i, String.valueOf(i));
		keyCodes.put("NUMPAD_DECIMAL", ".");
		keyCodes.put("NUMPAD_DIVIDE", "/");
		keyCodes.put("NUMPAD_MULTIPLY", "*");
		keyCodes.put("NUMPAD_SUBTRACT", "-");
		keyCodes.put("NUMPAD_ADD", "+");
		keyCodes.put("NUMPAD_EQUAL", "=");
		keyCodes.put("NUMPAD_SEPARATOR", ",");
	}

	/**
	 * Overlay the given key map on the current one. <code>EXTENDS</code>, which
	 * names the parent terminal type, is skipped.
	 */
	@Override
	public void setKeyCodes(Properties keyCodes) {
		for (var k : keyCodes.stringPropertyNames()) {
			if (!k.equals("EXTENDS"))
				this.keyCodes.put(k, keyCodes.getProperty(k));
		}
	}

	@Override
	public void keyPressed(VDUInputEvent event, boolean lockFlagsChanged) {
		var repeat = !keysDown.add(keyOf(event));
		if (event.isModifier())
			/* Types nothing, only an encoding that reports every key sends it */
			writeTextKeyEvent(event, "", true, repeat);
		else if (event.code().isPresent())
			writeKeyCodeEvent(event, true, repeat);
		else if (event.characters().isPresent())
			writeTextKeyEvent(event, event.characters().get(), true, repeat);
	}

	@Override
	public void keyReleased(VDUInputEvent event) {
		/* The legacy encodings send nothing on release */
		keysDown.remove(keyOf(event));
	}

	/**
	 * Send the text a key types. Nothing is sent on release. Alt or Meta prefix it
	 * with ESC.
	 *
	 * @param keyEvent event
	 * @param chr      text of the key
	 * @param press    press (or release)
	 * @param repeat   repeated press of a key held down
	 */
	protected void writeTextKeyEvent(VDUInputEvent keyEvent, String chr, boolean press, boolean repeat) {
		if (press && !chr.isEmpty())
			sendText(keyEvent, chr);
	}

	/**
	 * Send the sequence for a key with a key code. Nothing is sent on release. Keys
	 * with no sequence send their characters, if any.
	 *
	 * @param keyEvent event
	 * @param press    press (or release)
	 * @param repeat   repeated press of a key held down
	 */
	protected void writeKeyCodeEvent(VDUInputEvent keyEvent, boolean press, boolean repeat) {
		if (!press)
			return;
		var seq = keySequence(keyEvent, keyEvent.code().get());
		if (seq == null) {
			if (keyEvent.characters().isPresent())
				sendText(keyEvent, keyEvent.characters().get());
			else if (LOG.isDebugEnabled())
				LOG.debug("No sequence for {}", keyEvent);
		} else
			send(seq);
	}

	@Override
	public boolean focused() {
		return focus('I');
	}

	@Override
	public boolean blurred() {
		return focus('O');
	}

	@Override
	public boolean mouseMoved(int column, int row, int modifiers, int clicks, int button) {
		mouseColumn = column;
		mouseRow = row;
		var report = terminal.getModes().getMouseReport();
		if (report.isDEC()) {
			var f = locatorFilterRectangle;
			if (f[0] != 0 || f[1] != 0 || f[2] != 0 || f[3] != 0) {
				int y = locatorY(), x = locatorX();
				if (y < f[0] || x < f[1] || y > f[2] || x > f[3]) {
					locatorFilterRectangle = new int[4];
					locatorReport(10);
					return true;
				}
			}
			return false;
		}
		var held = (modifiers & (MOUSE_1 | MOUSE_2 | MOUSE_3 | MOUSE_4 | MOUSE_5)) != 0 || buttonsDown != 0;
		if (report == DECModes.MouseReport.ANY_EVENT || (report == DECModes.MouseReport.BUTTON_EVENT && (button != 0 || held))) {
			if (button == 0)
				button = firstButton(modifiers | buttonsDown);
			return mouseReport(button == 0 ? 3 : buttonCode(button), 32, column, row, modifiers, true);
		}
		return false;
	}

	@Override
	public boolean mouseEntered(int column, int row, int modifiers, int clicks, int button) {
		mouseColumn = column;
		mouseRow = row;
		return false;
	}

	@Override
	public boolean mouseExited(int column, int row, int modifiers, int clicks, int button) {
		mouseColumn = -1;
		mouseRow = -1;
		return false;
	}

	@Override
	public boolean mousePressed(int column, int row, int modifiers, int clicks, int button) {
		mouseColumn = column;
		mouseRow = row;
		buttonsDown |= buttonBit(button);
		var report = terminal.getModes().getMouseReport();
		if (report.isDEC()) {
			if (locatorEvents.contains(DECLocatorEvents.BUTTON_DOWN) && button > 0 && button < 4) {
				locatorReport(button * 2);
				return true;
			}
			return false;
		} else if (report == DECModes.MouseReport.OFF)
			return false;
		return mouseReport(buttonCode(button), 0, column, row, report == DECModes.MouseReport.X10 ? 0 : modifiers,
				true);
	}

	@Override
	public boolean mouseReleased(int column, int row, int modifiers, int clicks, int button) {
		mouseColumn = column;
		mouseRow = row;
		buttonsDown &= ~buttonBit(button);
		var report = terminal.getModes().getMouseReport();
		if (report.isDEC()) {
			if (locatorEvents.contains(DECLocatorEvents.BUTTON_UP) && button > 0 && button < 4) {
				locatorReport(button * 2 + 1);
				return true;
			}
			return false;
		} else if (report == DECModes.MouseReport.OFF || report == DECModes.MouseReport.X10 || button > 3)
			return false;
		return mouseReport(buttonCode(button), 0, column, row, modifiers, false);
	}

	/**
	 * The locator events the host selected (DECSLE) to be reported unrequested.
	 * The set is live, so changes to it take effect.
	 *
	 * @return locator events
	 */
	public Set<DECLocatorEvents> getLocatorEvents() {
		return locatorEvents;
	}

	/**
	 * The filter rectangle (DECEFR) as top, left, bottom and right. Leaving it
	 * sends one report and clears it. All zero means no filter.
	 *
	 * @return filter rectangle
	 */
	public int[] getLocatorFilterRectangle() {
		return locatorFilterRectangle;
	}

	/**
	 * Set the filter rectangle (DECEFR) as top, left, bottom and right, all zero
	 * for none.
	 *
	 * @param locatorFilterRectangle filter rectangle
	 */
	public void setLocatorFilterRectangle(int[] locatorFilterRectangle) {
		this.locatorFilterRectangle = locatorFilterRectangle;
	}

	/**
	 * Answer the host's request for the locator position (DECRQLP) with a DECLRP
	 * report, <code>CSI 0&amp;w</code> when the position is not known.
	 */
	public void requestLocatorPosition() {
		locatorReport(1);
	}

	private void locatorReport(int event) {
		var seq = terminal.reply().csi();
		if (mouseColumn < 0 || mouseRow < 0)
			seq.num(0);
		else {
			int mask = ((buttonsDown & MOUSE_1) != 0 ? 4 : 0) | ((buttonsDown & MOUSE_2) != 0 ? 2 : 0)
					| ((buttonsDown & MOUSE_3) != 0 ? 1 : 0);
			seq.num(event).sep().num(mask).sep().num(locatorY()).sep().num(locatorX()).sep().num(1);
		}
		seq.ch('&').ch('w').write();
		if (terminal.getModes().getMouseReport() == DECModes.MouseReport.DEC_ONE_SHOT)
			terminal.getModes().setMouseReport(DECModes.MouseReport.OFF);
	}

	private int locatorX() {
		return terminal.getModes().getMouseCoords() == MouseCoords.PIXELS ? mouseColumn * cellSize(true) + 1
				: mouseColumn + 1;
	}

	private int locatorY() {
		return terminal.getModes().getMouseCoords() == MouseCoords.PIXELS ? mouseRow * cellSize(false) + 1
				: mouseRow + 1;
	}

	private int cellSize(boolean width) {
		VDUDisplay<?> d = terminal.getDisplay();
		return d == null ? 1 : Math.max(1, width ? d.getCharacterWidth() : d.getCharacterHeight());
	}

	private boolean mouseReport(int code, int motion, int column, int row, int modifiers, boolean press) {
		if ((modifiers & KEY_SHIFT) != 0)
			code += 4;
		if ((modifiers & (KEY_ALT | KEY_META)) != 0)
			code += 8;
		if ((modifiers & KEY_CONTROL) != 0)
			code += 16;
		code += motion;
		var coords = terminal.getModes().getMouseCoords();
		int x = column + 1, y = row + 1;
		var seq = terminal.reply().csi();
		switch (coords) {
		case PIXELS:
			x = column * cellSize(true) + 1;
			y = row * cellSize(false) + 1;
			/* Pixels are sent in the SGR form */
		case SGR:
			seq.ch('<').num(code).sep().num(x).sep().num(y).ch(press ? 'M' : 'm');
			break;
		case URXVT:
			seq.num((press ? code : 3 + motion + (code & 28)) + 32).sep().num(x).sep().num(y).ch('M');
			break;
		case UTF8:
			seq.ch('M').cp((press ? code : 3 + motion + (code & 28)) + 32).cp(Math.min(x + 32, 2047))
					.cp(Math.min(y + 32, 2047));
			break;
		default:
			if (x > 223 || y > 223)
				return false;
			seq.ch('M').b((press ? code : 3 + motion + (code & 28)) + 32).b(x + 32).b(y + 32);
			break;
		}
		seq.write();
		return true;
	}

	private boolean focus(char ch) {
		if (terminal.getModes().isFocusInFocusOutEvents()) {
			terminal.reply().csi().ch(ch).write();
			return true;
		}
		return false;
	}

	private String keySequence(VDUInputEvent keyEvent, VDUKeyEvent code) {
		var modes = terminal.getModes();
		var name = code.name();
		var prefix = new StringBuilder();
		for (var m : keyEvent.modifiers())
			prefix.append(m.prefix());
		var mods = prefix.length() > 0;
		if (mods && keyCodes.containsKey(prefix + name))
			return keyCodes.get(prefix + name);

		/* Keypad in application mode */
		var app = modes.isApplicationKeypadMode() ? applicationKeypad(code) : 0;
		if (app != 0 && !mods && keyCodes.containsKey(name + ".app"))
			return keyCodes.get(name + ".app");
		if (app != 0)
			return (modes.isVT52Mode() ? ESC + "?" : SS3) + app;

		if (code == VDUKeyEvent.ENTER || code == VDUKeyEvent.NUMPAD_ENTER) {
			if (keyCodes.containsKey(name))
				return keyCodes.get(name);
			var nl = terminal.linefeedOrNewline().toString();
			return keyEvent.isModifiers(Modifier.ALT) ? ESC + nl : nl;
		}
		if (code == VDUKeyEvent.BACK_SPACE && modes.isBackspaceSendsBackspace())
			return mods ? (keyEvent.isModifiers(Modifier.ALT) ? ESC + "\b" : "\b") : "\b";

		var seq = keyCodes.get(name);
		if (seq == null)
			return null;

		var cursor = isCursorKey(code);
		if (modes.isVT52Mode()) {
			/* VT52 has no CSI, its cursor and PF keys are ESC and a letter */
			if (seq.length() == 3 && (seq.startsWith(CSI) || seq.startsWith(SS3)) && (cursor || seq.startsWith(SS3)))
				return ESC + seq.charAt(2);
			return seq;
		}
		if (mods) {
			int mv = keyEvent.modifiersValue();
			if (seq.length() == 3 && (seq.startsWith(CSI) || seq.startsWith(SS3)))
				return CSI + "1;" + mv + seq.charAt(2);
			else if (seq.startsWith(CSI) && seq.endsWith("~"))
				return seq.substring(0, seq.length() - 1) + ";" + mv + "~";
			else if (keyEvent.isModifiers(Modifier.ALT) || keyEvent.isModifiers(Modifier.META))
				return ESC + seq;
			return seq;
		}
		if (cursor && modes.isApplicationCursorKeys() && keyCodes.containsKey(name + ".app"))
			return keyCodes.get(name + ".app");
		if (cursor && modes.isApplicationCursorKeys() && seq.length() == 3 && seq.startsWith(CSI))
			return SS3 + seq.charAt(2);
		return seq;
	}

	private static boolean isCursorKey(VDUKeyEvent code) {
		switch (code) {
		case UP:
		case DOWN:
		case LEFT:
		case RIGHT:
		case HOME:
		case END:
		case NUMPAD_UP:
		case NUMPAD_DOWN:
		case NUMPAD_LEFT:
		case NUMPAD_RIGHT:
		case NUMPAD_HOME:
		case NUMPAD_END:
			return true;
		default:
			return false;
		}
	}

	private static char applicationKeypad(VDUKeyEvent code) {
		switch (code) {
		case NUMPAD_0:
		case NUMPAD_1:
		case NUMPAD_2:
		case NUMPAD_3:
		case NUMPAD_4:
		case NUMPAD_5:
		case NUMPAD_6:
		case NUMPAD_7:
		case NUMPAD_8:
		case NUMPAD_9:
			return (char) ('p' + code.ordinal() - VDUKeyEvent.NUMPAD_0.ordinal());
		case NUMPAD_DECIMAL:
			return 'n';
		case NUMPAD_DIVIDE:
			return 'o';
		case NUMPAD_MULTIPLY:
			return 'j';
		case NUMPAD_SUBTRACT:
			return 'm';
		case NUMPAD_ADD:
			return 'k';
		case NUMPAD_SEPARATOR:
			return 'l';
		case NUMPAD_ENTER:
			return 'M';
		case NUMPAD_EQUAL:
			return 'X';
		default:
			return 0;
		}
	}

	private void sendText(VDUInputEvent keyEvent, String text) {
		for (var m : keyEvent.modifiers()) {
			if (m == Modifier.ALT || m == Modifier.META) {
				text = ESC + text;
				break;
			}
		}
		send(text);
	}

	private void send(String text) {
		var cs = Charset.forName(terminal.getCharacterSet());
		try {
			terminal.reply(text.getBytes(cs), (terminal.isLocalEcho() || terminal.getModes().isLocalEcho()),
					cs);
		} catch (IOException e) {
			LOG.error("Failed to send key.", e);
		}
	}

	private static Object keyOf(VDUInputEvent event) {
		return event.code().isPresent() ? event.code().get() : event.pressedCharacters().orElse("");
	}

	private static int buttonBit(int button) {
		switch (button) {
		case 1:
			return MOUSE_1;
		case 2:
			return MOUSE_2;
		case 3:
			return MOUSE_3;
		default:
			return 0;
		}
	}

	private static int firstButton(int modifiers) {
		if ((modifiers & MOUSE_1) != 0)
			return 1;
		if ((modifiers & MOUSE_2) != 0)
			return 2;
		if ((modifiers & MOUSE_3) != 0)
			return 3;
		return 0;
	}

	private static int buttonCode(int button) {
		return button > 3 ? 64 + button - 4 : Math.max(0, button - 1);
	}
}
