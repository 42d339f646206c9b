/*
 * Turns key events into Kitty keyboard protocol escape sequences when the page's Kitty keyboard
 * modes ask for them, and otherwise hands them to the DEC input handling it extends. Text keys,
 * key-code keys and key releases each check the mode set on the terminal's page, which is read
 * again on every call, so a mode change applies from the next key. The Kitty path opens a reply
 * with CSI and appends either a key number and final byte from writeNonTextKeySequence or the
 * pressed character with final 'u'. writeKittyModifiers fills in the modifiers, the optional event
 * type and the optional text, and the reply is then sent. The class keeps no fields of its own.
 */
package com.sshtools.terminal.emulation.decoder.kitty;

import com.sshtools.terminal.emulation.VDUInput;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECInput;
import com.sshtools.terminal.emulation.util.Sequence;

/**
 * Extends standard input with Kitty keyboard model support.
 * 
 */
public class KittyInput extends DECInput {

	/**
	 * Only passes the terminal on; every later mode lookup and reply goes through terminal().
	 */
	public KittyInput(DECEmulator<?> terminal) {
		super(terminal);
	}

	/**
	 * Text keys become Kitty sequences only under FLAG_REPORT_ALL_KEYS_AS_ESCAPE_CODES; the chr
	 * argument is not used on that path, since writeKittyEvent takes its data from the event.
	 */
	@Override
	protected void writeTextKeyEvent(VDUInput.VDUInputEvent keyEvent, String chr, boolean press, boolean repeat) {
		if (terminal().getPage().keyboardModes().contains(KittyKeyboardMode.FLAG_REPORT_ALL_KEYS_AS_ESCAPE_CODES)) {
			writeKittyEvent(keyEvent, press, repeat);
		} else {
			super.writeTextKeyEvent(keyEvent, chr, press, repeat);
		}
	}

	/**
	 * Under DISAMBIGUATE_ESCAPE_CODES, non-text keys are written as Kitty sequences, except Enter,
	 * Tab and Backspace, which keep the inherited encoding.
	 */
	@Override
	protected void writeKeyCodeEvent(VDUInput.VDUInputEvent keyEvent, boolean press, boolean repeat) {
		if (terminal().getPage().keyboardModes().contains(KittyKeyboardMode.DISAMBIGUATE_ESCAPE_CODES)) {
			// code() must hold a value here, or get() throws NoSuchElementException.
			switch (keyEvent.code().get()) {
			case ENTER:
			case TAB:
			case BACK_SPACE:
				/* These keys are the exception to disambiguation */
				super.writeKeyCodeEvent(keyEvent, press, repeat);
				break;
			default:
				// The order matters: CSI first, then the key body, then write() sends the whole
				// sequence as one reply.
				final var rep = terminal().reply();
				rep.csi();
				writeNonTextKeySequence(keyEvent, press, repeat, rep);
				rep.write();
				break;
			}
		} else {
			super.writeKeyCodeEvent(keyEvent, press, repeat);
		}

	}

	/**
	 * The inherited release handling runs first, and the Kitty release report follows it.
	 */
	@Override
	public void keyReleased(VDUInput.VDUInputEvent keyEvent) {
		super.keyReleased(keyEvent);
		// A release is reported only with REPORT_EVENT_TYPES set, and then for events without
		// characters, or for events with characters when all keys are reported as escape codes.
		// For example, with only REPORT_EVENT_TYPES set, releasing a text key sends nothing extra.
		// Releasing Left with modifiersValue 1 sends CSI 1;1:3D.
		if (terminal().getPage().keyboardModes().contains(KittyKeyboardMode.REPORT_EVENT_TYPES) && (keyEvent.characters().isEmpty() ||
				keyEvent.characters().isPresent() && terminal().getPage().keyboardModes().contains(KittyKeyboardMode.FLAG_REPORT_ALL_KEYS_AS_ESCAPE_CODES)))
			writeKittyEvent(keyEvent, false, false);
	}

	/**
	 * Builds one complete CSI reply for a key, either from its key code or, when there is none,
	 * from its pressed character, and sends it.
	 */
	private void writeKittyEvent(VDUInput.VDUInputEvent keyEvent, boolean press, boolean repeat) {
		final var rep = terminal().reply();
		rep.csi();
		// A key code takes priority over characters, so keys such as Enter or the arrows always
		// use the key-code table.
		keyEvent.code().ifPresentOrElse(code -> {
			/* CSI {key-code};{modifiers};{activity?} u, or something else (arrows etc) */
			writeNonTextKeySequence(keyEvent, press, repeat, rep);
		}, () -> {
			// With no key code, the key number is the pressed character's value, e.g. 'a' gives 97
			// and then the modifiers field.
			keyEvent.pressedCharacters().ifPresentOrElse(pc -> {
				/*
				 * CSI {key} but no key code, so we can do the character as that's what Kitty
				 * does too
				 */
				rep.num(keyEvent.pressedCharacter());
				// Modifiers must come straight after the key number, since writeKittyModifiers
				// begins with its own ';'. It also adds the associated text.
				writeKittyModifiers(keyEvent, rep, press, repeat);
				// The 'u' final closes the sequence, so it must come after the modifiers and text
				// written just before.
				rep.ch('u');
			}, () -> {
				// With neither a code nor a character, only a warning is logged and no key body is
				// added.
				LOG.warn ("No key code and no key char");
			});
		});
		// Runs on every path, sending whatever the reply holds at this point.
		rep.write();
	}

	/**
	 * Appends "key-number;modifiers[:event-type][;text]" and the final byte for one key code. The
	 * caller has already written the CSI and sends the sequence afterwards. code() must hold a
	 * value, or get() throws NoSuchElementException. Keys that have a legacy CSI form keep its
	 * final byte. Arrows, Home, End, F1, F2, F4 and keypad Begin use key number 1 so the modifiers
	 * have a field to follow: Left with modifiers value 5 gives CSI 1;5D. Keys with a '~' final
	 * keep their legacy numbers, and so does F3 (13~), as CSI 1;1R would read as a cursor position
	 * report. The remaining keys use the numbers from 57358 upwards with final 'u'.
	 */
	private void writeNonTextKeySequence(VDUInput.VDUInputEvent keyEvent, boolean press, boolean repeat, Sequence rep) {
		// Each case writes a key number, passes the sequence through writeKittyModifiers, and
		// closes it with the final byte that key uses.
		switch (keyEvent.code().get()) {
		// Enter, Tab, Backspace and Escape use their control-character values 13, 9, 127 and 27.
		// The first three reach this table only from writeKittyEvent, because writeKeyCodeEvent
		// sends them to the superclass.
		case ENTER:
			writeKittyModifiers(keyEvent, rep.num(13), press, repeat).ch('u');
			break;
		case TAB:
			writeKittyModifiers(keyEvent, rep.num(9), press, repeat).ch('u');
			break;
		case BACK_SPACE:
			writeKittyModifiers(keyEvent, rep.num(127), press, repeat).ch('u');
			break;
		case ESCAPE:
			writeKittyModifiers(keyEvent, rep.num(27), press, repeat).ch('u');
			break;
		// Insert, Delete, Page Up and Page Down keep their legacy numbers 2, 3, 5 and 6 with the
		// '~' final.
		case INSERT:
			writeKittyModifiers(keyEvent, rep.num(2), press, repeat).ch('~');
			break;
		case DELETE:
			writeKittyModifiers(keyEvent, rep.num(3), press, repeat).ch('~');
			break;
		case LEFT:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('D');
			break;
		case RIGHT:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('C');
			break;
		case UP:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('A');
			break;
		case DOWN:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('B');
			break;
		case PAGE_UP:
			writeKittyModifiers(keyEvent, rep.num(5), press, repeat).ch('~');
			break;
		case PAGE_DOWN:
			writeKittyModifiers(keyEvent, rep.num(6), press, repeat).ch('~');
			break;
		case HOME:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('H');
			break;
		case END:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('F');
			break;
		// Lock keys, Print Screen, Pause and Menu use 57358 to 57363 in that order.
		case CAPS_LOCK:
			writeKittyModifiers(keyEvent, rep.num(57358), press, repeat).ch('u');
			break;
		case SCROLL_LOCK:
			writeKittyModifiers(keyEvent, rep.num(57359), press, repeat).ch('u');
			break;
		case NUM_LOCK:
			writeKittyModifiers(keyEvent, rep.num(57360), press, repeat).ch('u');
			break;
		case PRINT_SCREEN:
			writeKittyModifiers(keyEvent, rep.num(57361), press, repeat).ch('u');
			break;
		case PAUSE:
			writeKittyModifiers(keyEvent, rep.num(57362), press, repeat).ch('u');
			break;
		case MENU:
			writeKittyModifiers(keyEvent, rep.num(57363), press, repeat).ch('u');
			break;
		case F1:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('P');
			break;
		case F2:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('Q');
			break;
		case F3:
			writeKittyModifiers(keyEvent, rep.num(13), press, repeat).ch('~');
			break;
		case F4:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('S');
			break;
		// The F5 to F12 numbers jump from 15 to 17 and from 21 to 23; keep those gaps when
		// editing.
		case F5:
			writeKittyModifiers(keyEvent, rep.num(15), press, repeat).ch('~');
			break;
		case F6:
			writeKittyModifiers(keyEvent, rep.num(17), press, repeat).ch('~');
			break;
		case F7:
			writeKittyModifiers(keyEvent, rep.num(18), press, repeat).ch('~');
			break;
		case F8:
			writeKittyModifiers(keyEvent, rep.num(19), press, repeat).ch('~');
			break;
		case F9:
			writeKittyModifiers(keyEvent, rep.num(20), press, repeat).ch('~');
			break;
		case F10:
			writeKittyModifiers(keyEvent, rep.num(21), press, repeat).ch('~');
			break;
		case F11:
			writeKittyModifiers(keyEvent, rep.num(23), press, repeat).ch('~');
			break;
		case F12:
			writeKittyModifiers(keyEvent, rep.num(24), press, repeat).ch('~');
			break;
		// F13 to F35 count up by one from 57376, so F35 is 57376 + 22 = 57398.
		case F13:
			writeKittyModifiers(keyEvent, rep.num(57376), press, repeat).ch('u');
			break;
		case F14:
			writeKittyModifiers(keyEvent, rep.num(57377), press, repeat).ch('u');
			break;
		case F15:
			writeKittyModifiers(keyEvent, rep.num(57378), press, repeat).ch('u');
			break;
		case F16:
			writeKittyModifiers(keyEvent, rep.num(57379), press, repeat).ch('u');
			break;
		case F17:
			writeKittyModifiers(keyEvent, rep.num(57380), press, repeat).ch('u');
			break;
		case F18:
			writeKittyModifiers(keyEvent, rep.num(57381), press, repeat).ch('u');
			break;
		case F19:
			writeKittyModifiers(keyEvent, rep.num(57382), press, repeat).ch('u');
			break;
		case F20:
			writeKittyModifiers(keyEvent, rep.num(57383), press, repeat).ch('u');
			break;
		case F21:
			writeKittyModifiers(keyEvent, rep.num(57384), press, repeat).ch('u');
			break;
		case F22:
			writeKittyModifiers(keyEvent, rep.num(57385), press, repeat).ch('u');
			break;
		case F23:
			writeKittyModifiers(keyEvent, rep.num(57386), press, repeat).ch('u');
			break;
		case F24:
			writeKittyModifiers(keyEvent, rep.num(57387), press, repeat).ch('u');
			break;
		case F25:
			writeKittyModifiers(keyEvent, rep.num(57388), press, repeat).ch('u');
			break;
		case F26:
			writeKittyModifiers(keyEvent, rep.num(57389), press, repeat).ch('u');
			break;
		case F27:
			writeKittyModifiers(keyEvent, rep.num(57390), press, repeat).ch('u');
			break;
		case F28:
			writeKittyModifiers(keyEvent, rep.num(57391), press, repeat).ch('u');
			break;
		case F29:
			writeKittyModifiers(keyEvent, rep.num(57392), press, repeat).ch('u');
			break;
		case F30:
			writeKittyModifiers(keyEvent, rep.num(57393), press, repeat).ch('u');
			break;
		case F31:
			writeKittyModifiers(keyEvent, rep.num(57394), press, repeat).ch('u');
			break;
		case F32:
			writeKittyModifiers(keyEvent, rep.num(57395), press, repeat).ch('u');
			break;
		case F33:
			writeKittyModifiers(keyEvent, rep.num(57396), press, repeat).ch('u');
			break;
		case F34:
			writeKittyModifiers(keyEvent, rep.num(57397), press, repeat).ch('u');
			break;
		case F35:
			writeKittyModifiers(keyEvent, rep.num(57398), press, repeat).ch('u');
			break;
		// The 28 keypad keys run from 57399 (NUMPAD_0) to 57426 (NUMPAD_DELETE). This gives keypad
		// arrows, Home, End and the like numbers of their own, apart from the main-block keys.
		case NUMPAD_0:
			writeKittyModifiers(keyEvent, rep.num(57399), press, repeat).ch('u');
			break;
		case NUMPAD_1:
			writeKittyModifiers(keyEvent, rep.num(57400), press, repeat).ch('u');
			break;
		case NUMPAD_2:
			writeKittyModifiers(keyEvent, rep.num(57401), press, repeat).ch('u');
			break;
		case NUMPAD_3:
			writeKittyModifiers(keyEvent, rep.num(57402), press, repeat).ch('u');
			break;
		case NUMPAD_4:
			writeKittyModifiers(keyEvent, rep.num(57403), press, repeat).ch('u');
			break;
		case NUMPAD_5:
			writeKittyModifiers(keyEvent, rep.num(57404), press, repeat).ch('u');
			break;
		case NUMPAD_6:
			writeKittyModifiers(keyEvent, rep.num(57405), press, repeat).ch('u');
			break;
		case NUMPAD_7:
			writeKittyModifiers(keyEvent, rep.num(57406), press, repeat).ch('u');
			break;
		case NUMPAD_8:
			writeKittyModifiers(keyEvent, rep.num(57407), press, repeat).ch('u');
			break;
		case NUMPAD_9:
			writeKittyModifiers(keyEvent, rep.num(57408), press, repeat).ch('u');
			break;
		case NUMPAD_DECIMAL:
			writeKittyModifiers(keyEvent, rep.num(57409), press, repeat).ch('u');
			break;
		case NUMPAD_DIVIDE:
			writeKittyModifiers(keyEvent, rep.num(57410), press, repeat).ch('u');
			break;
		case NUMPAD_MULTIPLY:
			writeKittyModifiers(keyEvent, rep.num(57411), press, repeat).ch('u');
			break;
		case NUMPAD_SUBTRACT:
			writeKittyModifiers(keyEvent, rep.num(57412), press, repeat).ch('u');
			break;
		case NUMPAD_ADD:
			writeKittyModifiers(keyEvent, rep.num(57413), press, repeat).ch('u');
			break;
		case NUMPAD_ENTER:
			writeKittyModifiers(keyEvent, rep.num(57414), press, repeat).ch('u');
			break;
		case NUMPAD_EQUAL:
			writeKittyModifiers(keyEvent, rep.num(57415), press, repeat).ch('u');
			break;
		case NUMPAD_SEPARATOR:
			writeKittyModifiers(keyEvent, rep.num(57416), press, repeat).ch('u');
			break;
		case NUMPAD_LEFT:
			writeKittyModifiers(keyEvent, rep.num(57417), press, repeat).ch('u');
			break;
		case NUMPAD_RIGHT:
			writeKittyModifiers(keyEvent, rep.num(57418), press, repeat).ch('u');
			break;
		case NUMPAD_UP:
			writeKittyModifiers(keyEvent, rep.num(57419), press, repeat).ch('u');
			break;
		case NUMPAD_DOWN:
			writeKittyModifiers(keyEvent, rep.num(57420), press, repeat).ch('u');
			break;
		case NUMPAD_PAGE_UP:
			writeKittyModifiers(keyEvent, rep.num(57421), press, repeat).ch('u');
			break;
		case NUMPAD_PAGE_DOWN:
			writeKittyModifiers(keyEvent, rep.num(57422), press, repeat).ch('u');
			break;
		case NUMPAD_HOME:
			writeKittyModifiers(keyEvent, rep.num(57423), press, repeat).ch('u');
			break;
		case NUMPAD_END:
			writeKittyModifiers(keyEvent, rep.num(57424), press, repeat).ch('u');
			break;
		case NUMPAD_INSERT:
			writeKittyModifiers(keyEvent, rep.num(57425), press, repeat).ch('u');
			break;
		case NUMPAD_DELETE:
			writeKittyModifiers(keyEvent, rep.num(57426), press, repeat).ch('u');
			break;
		case NUMPAD_BEGIN:
			writeKittyModifiers(keyEvent, rep.num(1), press, repeat).ch('E');
			break;
		// Media and volume keys run from 57428 to 57440; no case here writes 57427.
		case MEDIA_PLAY:
			writeKittyModifiers(keyEvent, rep.num(57428), press, repeat).ch('u');
			break;
		case MEDIA_PAUSE:
			writeKittyModifiers(keyEvent, rep.num(57429), press, repeat).ch('u');
			break;
		case MEDIA_PLAY_PAUSE:
			writeKittyModifiers(keyEvent, rep.num(57430), press, repeat).ch('u');
			break;
		case MEDIA_REVERSE:
			writeKittyModifiers(keyEvent, rep.num(57431), press, repeat).ch('u');
			break;
		case MEDIA_STOP:
			writeKittyModifiers(keyEvent, rep.num(57432), press, repeat).ch('u');
			break;
		case MEDIA_FAST_FORWARD:
			writeKittyModifiers(keyEvent, rep.num(57433), press, repeat).ch('u');
			break;
		case MEDIA_REWIND:
			writeKittyModifiers(keyEvent, rep.num(57434), press, repeat).ch('u');
			break;
		case MEDIA_TRACK_NEXT:
			writeKittyModifiers(keyEvent, rep.num(57435), press, repeat).ch('u');
			break;
		case MEDIA_TRACK_PREVIOUS:
			writeKittyModifiers(keyEvent, rep.num(57436), press, repeat).ch('u');
			break;
		case MEDIA_RECORD:
			writeKittyModifiers(keyEvent, rep.num(57437), press, repeat).ch('u');
			break;
		case LOWER_VOLUME:
			writeKittyModifiers(keyEvent, rep.num(57438), press, repeat).ch('u');
			break;
		case RAISE_VOLUME:
			writeKittyModifiers(keyEvent, rep.num(57439), press, repeat).ch('u');
			break;
		case MUTE_VOLUME:
			writeKittyModifiers(keyEvent, rep.num(57440), press, repeat).ch('u');
			break;
		// Modifier keys pressed on their own get their own numbers: left side 57441 to 57446,
		// right side 57447 to 57452, then the two ISO level shifts at 57453 and 57454.
		case LEFT_SHIFT:
			writeKittyModifiers(keyEvent, rep.num(57441), press, repeat).ch('u');
			break;
		case LEFT_CONTROL:
			writeKittyModifiers(keyEvent, rep.num(57442), press, repeat).ch('u');
			break;
		case LEFT_ALT:
			writeKittyModifiers(keyEvent, rep.num(57443), press, repeat).ch('u');
			break;
		case LEFT_SUPER:
			writeKittyModifiers(keyEvent, rep.num(57444), press, repeat).ch('u');
			break;
		case LEFT_HYPER:
			writeKittyModifiers(keyEvent, rep.num(57445), press, repeat).ch('u');
			break;
		case LEFT_META:
			writeKittyModifiers(keyEvent, rep.num(57446), press, repeat).ch('u');
			break;
		case RIGHT_SHIFT:
			writeKittyModifiers(keyEvent, rep.num(57447), press, repeat).ch('u');
			break;
		case RIGHT_CONTROL:
			writeKittyModifiers(keyEvent, rep.num(57448), press, repeat).ch('u');
			break;
		case RIGHT_ALT:
			writeKittyModifiers(keyEvent, rep.num(57449), press, repeat).ch('u');
			break;
		case RIGHT_SUPER:
			writeKittyModifiers(keyEvent, rep.num(57450), press, repeat).ch('u');
			break;
		case RIGHT_HYPER:
			writeKittyModifiers(keyEvent, rep.num(57451), press, repeat).ch('u');
			break;
		case RIGHT_META:
			writeKittyModifiers(keyEvent, rep.num(57452), press, repeat).ch('u');
			break;
		case ISO_LEVEL3_SHIFT:
			writeKittyModifiers(keyEvent, rep.num(57453), press, repeat).ch('u');
			break;
		case ISO_LEVEL5_SHIFT:
			writeKittyModifiers(keyEvent, rep.num(57454), press, repeat).ch('u');
			break;
		// Any other key code appends nothing here.
		default:
			break;
		}
	}

	/**
	 * Appends the modifiers field and, when the modes ask for them, the event type and the
	 * associated text. It returns the same sequence so callers can chain the final byte.
	 */
	private Sequence writeKittyModifiers(VDUInput.VDUInputEvent keyEvent, Sequence seq, boolean press, boolean repeat) {
		// The separator comes first, so the key number must already be written; the result reads
		// key;modifiers.
		seq.sep();
		// The event's modifiers value is written as it is, e.g. 5 in CSI 1;5D.
		seq.num(keyEvent.modifiersValue());
		// The event type is a sub-parameter joined to the modifiers with ':', e.g. ";5:2" for a
		// repeated press with modifiers 5.
		if (terminal().getPage().keyboardModes().contains(KittyKeyboardMode.REPORT_EVENT_TYPES)) {
			seq.ch(':');
			// Press without repeat gives 1, press with repeat gives 2, and release gives 3; repeat
			// is ignored on release.
			if (press) {
				if (repeat)
					seq.ch('2');
				else
					seq.ch('1');
			} else
				seq.ch('3');
		}
		// Associated text is added only under FLAG_REPORT_ASSOCIATED_TEXT and only when the event
		// has characters.
		if (terminal().getPage().keyboardModes().contains(KittyKeyboardMode.FLAG_REPORT_ASSOCIATED_TEXT)) {
			keyEvent.characters().ifPresent(cs -> {
				// Each Java char is written as its numeric value with a separator before it. A
				// character outside the Basic Multilingual Plane therefore gives two numbers, one
				// per surrogate.
				for (var ch : cs.toCharArray()) {
					seq.sep();
					seq.num(ch);
				}
			});
		}
		// The caller appends the final byte, such as 'u', '~' or 'D', to this returned sequence.
		return seq;
	}
}
