package com.sshtools.terminal.emulation;

import java.util.Arrays;

/**
 * A 7-bit character set that a host designates into G0-G3 by its final character (for example
 * <code>ESC ( 0</code>). The emulator looks sets up by {@link #names()} and passes bytes in the
 * range {@link #firstCodepoint()} to {@link #lastCodepoint()} to {@link #translate(byte)}.
 */
public interface CharacterSet {

	/**
	 * US ASCII, designated by <code>B</code>. Every byte stands for itself.
	 */
	CharacterSet ASCII = new Mapped("ASCII", new char[] { 'B' }, 0x20, new int[0]);

	/**
	 * United Kingdom, designated by <code>A</code>. As ASCII, but <code>#</code> is the pound
	 * sign.
	 */
	CharacterSet UK = new Mapped("UK", new char[] { 'A' }, 0x23, new int[] { 0x00a3 });

	/**
	 * DEC special graphics, designated by <code>0</code>. 0x5f to 0x7e are the line drawing and
	 * symbol characters, e.g. <code>q</code> is a horizontal line.
	 */
	CharacterSet DEC_SPECIAL_GRAPHICS = new Mapped("DEC Special Graphics", new char[] { '0' }, 0x5f,
			new int[] { 0x00a0, // _ blank
					0x25c6, // ` diamond
					0x2592, // a checker board
					0x2409, // b HT
					0x240c, // c FF
					0x240d, // d CR
					0x240a, // e LF
					0x00b0, // f degree
					0x00b1, // g plus/minus
					0x2424, // h NL
					0x240b, // i VT
					0x2518, // j lower right corner
					0x2510, // k upper right corner
					0x250c, // l upper left corner
					0x2514, // m lower left corner
					0x253c, // n crossing lines
					0x23ba, // o scan line 1
					0x23bb, // p scan line 3
					0x2500, // q scan line 5 (horizontal line)
					0x23bc, // r scan line 7
					0x23bd, // s scan line 9
					0x251c, // t left tee
					0x2524, // u right tee
					0x2534, // v bottom tee
					0x252c, // w top tee
					0x2502, // x vertical bar
					0x2264, // y less than or equal
					0x2265, // z greater than or equal
					0x03c0, // { pi
					0x2260, // | not equal
					0x00a3, // } pound
					0x00b7 // ~ centred dot
			});

	/**
	 * @return the final characters that designate this set
	 */
	char[] names();

	/**
	 * @return the first byte value this set handles
	 */
	int firstCodepoint();

	/**
	 * @return the last byte value this set handles
	 */
	int lastCodepoint();

	/**
	 * @param b byte from the host
	 * @return the code point to draw
	 */
	int translate(byte b);

	/**
	 * A printable 7-bit set (0x20 to 0x7f) that is ASCII except for a table of code points
	 * starting at a given byte.
	 */
	public static class Mapped implements CharacterSet {
		private final String name;
		private final char[] names;
		private final int tableStart;
		private final int[] table;

		/**
		 * @param name       descriptive name
		 * @param names      designating final characters
		 * @param tableStart first byte that the table replaces
		 * @param table      code points for the bytes from tableStart on
		 */
		public Mapped(String name, char[] names, int tableStart, int[] table) {
			this.name = name;
			this.names = names;
			this.tableStart = tableStart;
			this.table = table;
		}

		@Override
		public char[] names() {
			return Arrays.copyOf(names, names.length);
		}

		@Override
		public int firstCodepoint() {
			return 0x20;
		}

		@Override
		public int lastCodepoint() {
			return 0x7f;
		}

		@Override
		public int translate(byte b) {
			var c = Byte.toUnsignedInt(b);
			var idx = c - tableStart;
			return idx >= 0 && idx < table.length ? table[idx] : c;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
