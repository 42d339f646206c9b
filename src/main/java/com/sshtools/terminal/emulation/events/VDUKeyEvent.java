package com.sshtools.terminal.emulation.events;

/**
 * Toolkit independent codes for the keys that do not simply type text. A UI
 * toolkit maps its own key codes to these when it builds a
 * {@link com.sshtools.terminal.emulation.VDUInput.VDUInputEvent}. Keys that only
 * type characters (letters, digits, punctuation) carry no code, just their
 * characters.
 */
public enum VDUKeyEvent {
	ENTER, TAB, BACK_SPACE, ESCAPE,

	INSERT, DELETE, LEFT, RIGHT, UP, DOWN, PAGE_UP, PAGE_DOWN, HOME, END,

	CAPS_LOCK, SCROLL_LOCK, NUM_LOCK, PRINT_SCREEN, PAUSE, MENU,

	F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, F16, F17, F18, F19, F20, F21, F22, F23,
	F24, F25, F26, F27, F28, F29, F30, F31, F32, F33, F34, F35,

	NUMPAD_0, NUMPAD_1, NUMPAD_2, NUMPAD_3, NUMPAD_4, NUMPAD_5, NUMPAD_6, NUMPAD_7, NUMPAD_8, NUMPAD_9,
	NUMPAD_DECIMAL, NUMPAD_DIVIDE, NUMPAD_MULTIPLY, NUMPAD_SUBTRACT, NUMPAD_ADD, NUMPAD_ENTER, NUMPAD_EQUAL,
	NUMPAD_SEPARATOR, NUMPAD_LEFT, NUMPAD_RIGHT, NUMPAD_UP, NUMPAD_DOWN, NUMPAD_PAGE_UP, NUMPAD_PAGE_DOWN,
	NUMPAD_HOME, NUMPAD_END, NUMPAD_INSERT, NUMPAD_DELETE, NUMPAD_BEGIN,

	MEDIA_PLAY, MEDIA_PAUSE, MEDIA_PLAY_PAUSE, MEDIA_REVERSE, MEDIA_STOP, MEDIA_FAST_FORWARD, MEDIA_REWIND,
	MEDIA_TRACK_NEXT, MEDIA_TRACK_PREVIOUS, MEDIA_RECORD, LOWER_VOLUME, RAISE_VOLUME, MUTE_VOLUME,

	LEFT_SHIFT, LEFT_CONTROL, LEFT_ALT, LEFT_SUPER, LEFT_HYPER, LEFT_META, RIGHT_SHIFT, RIGHT_CONTROL, RIGHT_ALT,
	RIGHT_SUPER, RIGHT_HYPER, RIGHT_META, ISO_LEVEL3_SHIFT, ISO_LEVEL5_SHIFT;

	/**
	 * Whether this key is a modifier or lock key, which on its own types nothing
	 * and (outside the kitty keyboard protocol) sends nothing to the host.
	 *
	 * @return is modifier
	 */
	public boolean isModifier() {
		switch (this) {
		case LEFT_SHIFT:
		case LEFT_CONTROL:
		case LEFT_ALT:
		case LEFT_SUPER:
		case LEFT_HYPER:
		case LEFT_META:
		case RIGHT_SHIFT:
		case RIGHT_CONTROL:
		case RIGHT_ALT:
		case RIGHT_SUPER:
		case RIGHT_HYPER:
		case RIGHT_META:
		case ISO_LEVEL3_SHIFT:
		case ISO_LEVEL5_SHIFT:
		case CAPS_LOCK:
		case NUM_LOCK:
			return true;
		default:
			return false;
		}
	}
}
