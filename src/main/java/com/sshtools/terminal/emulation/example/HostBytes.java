package com.sshtools.terminal.emulation.example;

import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Plays the host to a terminal. Bytes read from standard input, as a host would send them, are
 * written to a {@link DECEmulator} of the default type (80 columns by 24 rows, unless the
 * arguments give the columns and rows) with a {@link NullDisplay} as its display. At the end of
 * the input the screen's rows, the cursor position and every byte the terminal sent back are
 * printed, with control bytes escaped (ESC as {@code \e}, others as {@code \xNN}).
 * <p>
 * For example, {@code printf 'ab\r\ncd\e[6n' | java ... HostBytes 40 5}.
 */
public class HostBytes {

	public static void main(String[] args) throws IOException {
		var cols = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		var rows = args.length > 1 ? Integer.parseInt(args[1]) : 24;
		var out = System.out;

		var terminal = new DECEmulator<NullDisplay>();
		terminal.setDisplay(new NullDisplay());
		terminal.setScreenSize(cols, rows, false);

		var replies = new ByteArrayOutputStream();
		terminal.setInput((buf, off, len) -> replies.write(buf, off, len));

		feed(System.in, terminal);
		terminal.flush();

		print(out, terminal, replies.toByteArray());
	}

	/**
	 * Write everything the input gives to the terminal, as it arrives.
	 *
	 * @param in       host bytes
	 * @param terminal terminal
	 * @throws IOException on error
	 */
	static void feed(InputStream in, DECEmulator<?> terminal) throws IOException {
		var buf = new byte[4096];
		int r;
		while ((r = in.read(buf)) != -1) {
			terminal.write(buf, 0, r);
		}
	}

	static void print(PrintStream out, DECEmulator<?> terminal, byte[] replies) {
		out.println("Screen " + terminal.getColumns() + "x" + terminal.getRows() + " (" + terminal.getTerminalType().getId() + ")");
		var data = terminal.getPage().data();
		for (int row = 0; row < terminal.getRows(); row++) {
			var buffer = terminal.displayRowToBufferRow(row);
			var text = buffer < data.getSize() ? data.get(buffer).asString().stripTrailing() : "";
			out.println(String.format("%3d|%s", row + 1, text));
		}
		out.println("Cursor: column " + (terminal.getPage().cursorX() + 1) + ", row " + (terminal.getLocalYClamped() + 1));
		out.println("Sent back (" + replies.length + " bytes): " + escape(replies));
	}

	/**
	 * Make bytes readable: printable ASCII as it is, backslash doubled, ESC as {@code \e} and any
	 * other byte as {@code \xNN}.
	 *
	 * @param bytes bytes
	 * @return readable text
	 */
	public static String escape(byte[] bytes) {
		var b = new StringBuilder();
		for (var by : bytes) {
			var c = Byte.toUnsignedInt(by);
			if (c == 0x1b)
				b.append("\\e");
			else if (c == '\\')
				b.append("\\\\");
			else if (c >= 0x20 && c < 0x7f)
				b.append((char) c);
			else
				b.append(String.format("\\x%02x", c));
		}
		return b.toString();
	}
}
