package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.events.VDUKeyEvent;
import com.sshtools.terminal.emulation.util.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

/**
 * Handles keyboard and mouse input for the VDU.
 */
public interface VDUInput {

	/**
	 * 0xFFFF is a Unicode noncharacter, so it cannot clash with a typed character and is used here
	 * to mean no character.
	 */
	public final static char CHAR_UNDEFINED = 0xFFFF;

	/**
	 * Each modifier is a distinct bit, so several can be OR-ed into one int, e.g. Shift+Ctrl = 1 |
	 * 4 = 5.
	 */
	public final static int KEY_SHIFT = 1;
	public final static int KEY_ALT = 2;
	public final static int KEY_CONTROL = 4;
	public final static int KEY_SUPER = 8;
	public final static int KEY_HYPER = 16;
	public final static int KEY_META = 32;
	public final static int KEY_CAPS_LOCK = 64;
	public final static int KEY_NUM_LOCK = 128;

	public final static int MOUSE_1 = 1 << 8;
	public final static int MOUSE_2 = 1 << 9;
	public final static int MOUSE_3 = 1 << 10;
	public final static int MOUSE_4 = 1 << 11;
	public final static int MOUSE_5 = 1 << 12;

	public enum Modifier {
		SHIFT, ALT, CTRL, SUPER, HYPER, META, CAPS_LOCK, NUM_LOCK;

		/**
		 * The first letter is not unique: SHIFT and SUPER both give "S", and CTRL and CAPS_LOCK
		 * both give "C".
		 */
		public String prefix() {
			return name().substring(0, 1);
		}

		public int mod() {
			switch (this) {
			case SHIFT:
				return KEY_SHIFT;
			case ALT:
				return KEY_ALT;
			case CTRL:
				return KEY_CONTROL;
			case SUPER:
				return KEY_SUPER;
			case HYPER:
				return KEY_HYPER;
			case META:
				return KEY_META;
			case CAPS_LOCK:
				return KEY_CAPS_LOCK;
			case NUM_LOCK:
				return KEY_NUM_LOCK;
			default:
				return 0;
			}
		}
	}

	/**
	 * Platform independent event description for key events.
	 */
	public final static class VDUInputEvent {
		private final Optional<VDUKeyEvent> code;
		private final Optional<String> characters;
		private final List<Modifier> modifiers;

		public VDUInputEvent(VDUKeyEvent code, char character, int modifiers) {
			// CHAR_UNDEFINED becomes null, so characters() ends up empty.
			this(code, character == VDUInput.CHAR_UNDEFINED ? null : String.valueOf(character), modifiers);
		}

		public VDUInputEvent(VDUKeyEvent code, String characters, int modifiers) {

			boolean control = (modifiers & VDUInput.KEY_CONTROL) != 0;
			boolean shift = (modifiers & VDUInput.KEY_SHIFT) != 0;
			boolean alt = (modifiers & VDUInput.KEY_ALT) != 0;
			boolean meta = (modifiers & VDUInput.KEY_META) != 0;

			if (characters == null)
				this.characters = Optional.empty();
			else if (characters.length() == 1) {
				// Only single-character input is remapped; longer strings are kept exactly as
				// given.
				char character = characters.charAt(0);

				/*
				 * The control character is not always received with the key, so set it
				 * manually
				 */
				if (control && !shift && !alt && !meta && character > 0) {
					if (character >= 'A' && character <= 'Z') {
						// 'A' (65) - 64 = 1 = ^A, and 'a' (97) - 96 = 1 too, so case does not
						// matter.
						character = (char) (character - 64);
					} else if (character >= 'a' && character <= 'z') {
						character = (char) (character - 96);
					} else {
						switch (character) {
						case ' ': /* ^Space, same as ^@ */
						case '@':
							// NUL fails the later character > 0 test, so the key code is dropped
							// and CTRL forced here instead.
							character = 0x00;
							code = null;
							control = true;
							break;
						case '[':
							character = 0x1B;
							break;
						case '\\':
							character = 0x1C;
							break;
						case ']':
							character = 0x1D;
							break;
						case '^':
						case '`':
						case '~': /* ^~, same as ^^ */
							character = 0x1E;
							break;
						case '/':
							character = 0x1F;
							break;
						}
					}
				}

				// Codes 1 to 31 except LF, CR, BS (8), TAB (9) and ESC (27) are sent as the
				// character alone with CTRL set, even if Ctrl was not reported.
				if (character > 0 && character <= 31 && character != '\n' && character != '\r' && character != 8
						&& character != 9 && character != Sequence.ESC) {
					/*
					 * If a control character, then don't send any key code, the character is enough
					 */
					code = null;
					control = true;
				}

				this.characters = Optional.of(String.valueOf(character));
			} else {
				// Multi-character strings, including an empty one, pass through with no control
				// mapping.
				this.characters = Optional.ofNullable(characters);
			}

			// Only SHIFT, CTRL, ALT and META are kept; SUPER, HYPER, CAPS_LOCK and NUM_LOCK bits
			// are dropped.
			var mods = new ArrayList<Modifier>();
			if (shift)
				mods.add(Modifier.SHIFT);
			if (control)
				mods.add(Modifier.CTRL);
			if (alt)
				mods.add(Modifier.ALT);
			if (meta)
				mods.add(Modifier.META);
			this.modifiers = Collections.unmodifiableList(mods);

			// The key code may have been cleared above when a control character replaces it.
			this.code = Optional.ofNullable(code);
		}

		/**
		 * Check to see if the key code is a modifier by itself. Returns false if there
		 * is no key code (because we could not map one).
		 *
		 * @return is modifier key
		 */
		public boolean isModifier() {
			if (code.isPresent())
				return code.get().isModifier();
			else
				/*
				 * If we could not map a key code, not much we can do here. Assume is not a
				 * modifier
				 */
				return false;
		}

		/**
		 * Get the key code.
		 *
		 * @return key code
		 */
		public Optional<VDUKeyEvent> code() {
			return code;
		}

		/**
		 * Get the unmodified characters that the key represents.
		 *
		 * @return character
		 */
		public Optional<String> characters() {
			return characters;
		}

		/**
		 * Get the unmodified, lower case characters that the key represents.
		 *
		 * @return character
		 */
		public Optional<String> pressedCharacters() {
			// Lower-casing uses the JVM default locale.
			return characters().map(String::toLowerCase);
		}

		/**
		 * Check the modifiers on this event.
		 *
		 * @return modifiers
		 */
		public Modifier[] modifiers() {
			// A new array is returned on each call, so changing it does not affect the event.
			return modifiers.toArray(new Modifier[0]);
		}

		/**
		 * Determine if no modifier keys are held.
		 *
		 * @return no modifier key down
		 */
		public boolean noModifiers() {
			return modifiers.isEmpty();
		}

		@Override
		public String toString() {
			return "VDUInputEvent [code=" + code + ", character=" + characterText() + ", modifiers=" + modifiers + "]";
		}

		private String characterText() {
			if (characters.isPresent()) {
				var ch = characters.get();
				if (ch.equals(String.valueOf((char) 0)))
					return "<nul>";
				else if (ch.equals("\r"))
					return "<cr>";
				else
					return ch;
			} else
				return "<none";
		}

		/**
		 * Example: Shift+Ctrl gives 1 | 4 = 5, returned as 6; no modifiers returns 1.
		 */
		public int modifiersValue() {
			int v = 0;
			for (Modifier m : modifiers) {
				v |= m.mod();
			}
			// xterm modifiers are off by one
			return v + 1;
		}

		/**
		 * @deprecated use {@link VDUInputEvent#characters()}
		 */
		@Deprecated
		public char character() {
			// Only the first char is returned, and an empty characters string throws
			// StringIndexOutOfBoundsException.
			return characters.isPresent() ? characters.get().charAt(0) : VDUInput.CHAR_UNDEFINED;
		}

		/**
		 * @deprecated use {@link VDUInputEvent#pressedCharacters()}
		 */
		@Deprecated
		public char pressedCharacter() {
			var pc = pressedCharacters();
			return pc.isPresent() ? pc.get().charAt(0) : VDUInput.CHAR_UNDEFINED;
		}

		/**
		 * True only for the exact set of modifiers held, in any order; a subset or superset gives
		 * false.
		 */
		public boolean isModifiers(Modifier... mods) {
			if (mods.length != modifiers.size())
				return false;
			for (Modifier m : mods) {
				if (!modifiers.contains(m))
					return false;
			}
			return true;
		}
	}

	boolean focused();

	boolean blurred();

	boolean mouseMoved(int column, int row, int modifiers, int clicks, int button);

	boolean mouseEntered(int column, int row, int modifiers, int clicks, int button);

	boolean mouseExited(int column, int row, int modifiers, int clicks, int button);

	boolean mousePressed(int column, int row, int modifiers, int clicks, int button);

	boolean mouseReleased(int column, int row, int modifiers, int clicks, int button);

	/**
	 * Used by the {@link VDUInput} to generate the escape sequences that are send
	 * to the emulation.
	 * 
	 * @param keyCodes definitions
	 */
	void setKeyCodes(Properties keyCodes);

	/**
	 * Notify that a key is pressed in the terminal.
	 * 
	 * Must be called by the UI implementaion for each key event pressed by the
	 * user.
	 *
	 * @param event The generic event containing the key pressed
	 * @param lockFlagsChanged whether the lock key state changed
	 */
	void keyPressed(VDUInputEvent event, boolean lockFlagsChanged);

	/**
	 * Notify that a key is released in the terminal.
	 * 
	 * Must be called by the UI implementaion for each key event released by the
	 * user.
	 *
	 * @param event The generic event containing the key released
	 */
	void keyReleased(VDUInputEvent event);
}
