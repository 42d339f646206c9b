package com.sshtools.terminal.emulation.util;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * String and character helpers used by the decoders and for debugging output.
 */
public class StringUtil {

	private final static String[] C0_NAMES = { "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT",
			"LF", "VT", "FF", "CR", "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM",
			"SUB", "ESC", "FS", "GS", "RS", "US" };

	private StringUtil() {
	}

	/**
	 * Widens without sign extension, so byte -100 becomes char 156.
	 */
	public static char byteToChar(byte b) {
		return (char) Byte.toUnsignedInt(b);
	}

	/**
	 * A readable form of a code point: the C0 control names, DEL, a hex form for the other
	 * controls, and the character itself otherwise.
	 */
	public static String debugChar(int c) {
		if (c >= 0 && c < C0_NAMES.length)
			return C0_NAMES[c];
		else if (c == 127)
			return "DEL";
		else if (c > 127 && c < 160)
			return String.format("0x%02x", c);
		else
			return Character.toString(c);
	}

	public static String debugChars(int[] chars) {
		return IntStream.of(chars).mapToObj(StringUtil::debugChar).collect(Collectors.joining(" "));
	}

	public static String debugCharsAsHex(int[] chars) {
		return IntStream.of(chars).mapToObj(c -> String.format("%02x", c)).collect(Collectors.joining(" "));
	}

	/**
	 * Parse an integer, giving 0 when the string is null or not a number.
	 */
	public static int safeParseInt(String str) {
		return safeParseInt(str, 0);
	}

	/**
	 * Parse an integer, giving the default value when the string is null or not a number.
	 */
	public static int safeParseInt(String str, int defaultValue) {
		try {
			return str == null ? defaultValue : Integer.parseInt(str.trim());
		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/**
	 * Parse a long, giving 0 when the string is null or not a number.
	 */
	public static long safeParseLong(String str) {
		try {
			return str == null ? 0 : Long.parseLong(str.trim());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
}
