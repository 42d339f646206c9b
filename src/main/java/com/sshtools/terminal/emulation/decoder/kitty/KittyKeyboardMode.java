package com.sshtools.terminal.emulation.decoder.kitty;

import com.sshtools.terminal.emulation.KeyboardMode;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Progressive enhancement flags of the Kitty keyboard protocol.
 */
public enum KittyKeyboardMode implements KeyboardMode {

	/*
	 * 1: Disambiguate Escape Codes - send the Esc, Alt+Key, Ctrl+Alt+Key, Shift+Alt+Key
	 * keys using CSI u sequences instead of legacy ones.
	 */
	DISAMBIGUATE_ESCAPE_CODES,
	/*
	 * 2: Report Event Types- enables reporting of key press, repeat and release events.
	 */
	REPORT_EVENT_TYPES,
	/*
	 * 4: Report Alternate Keys - enables sending of alternate keys in the escape code.
	 */
	FLAG_REPORT_ALTERNATE_KEYS,
	/*
	 * 8: Report All Keys as Escape Codes - this makes all keys, including plain 
	 * unmodified keys send escape codes.  
	 */
	FLAG_REPORT_ALL_KEYS_AS_ESCAPE_CODES,
	/* 
	 * 16: Report Associated Text - enables reporting of text generated 
	 * by the key press along with the key press.
	 */
	FLAG_REPORT_ASSOCIATED_TEXT;


	/**
	 * The bit follows declaration order, giving 1, 2, 4, 8 and 16; reordering or inserting
	 * constants changes every later flag value.
	 */
	public int toBitFlag() {
		return 1 << ordinal();
	}

	/**
	 * Bits with no matching constant are ignored; 0 gives an empty array.
	 */
	public static KittyKeyboardMode[] ofFlags(int flags) {
		var l = new ArrayList<KittyKeyboardMode>();
		for (var m : values()) {
			if ((flags & m.toBitFlag()) != 0)
				l.add(m);
		}
		return l.toArray(new KittyKeyboardMode[0]);
	}

	public static int toFlags(Collection<KeyboardMode> keyboardModes) {
		return toFlags(keyboardModes.toArray(new KeyboardMode[0]));
	}

	/**
	 * Each mode must be a KittyKeyboardMode or the cast throws ClassCastException; no modes give
	 * 0, and repeated modes set the same bit again.
	 */
	public static int toFlags(KeyboardMode... keyboardModes) {
		int flags = 0;
		for (var m : keyboardModes) {
			flags |= ((KittyKeyboardMode) m).toBitFlag();
		}
		return flags;
	}
}
