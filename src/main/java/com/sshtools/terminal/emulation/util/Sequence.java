package com.sshtools.terminal.emulation.util;

import com.sshtools.terminal.emulation.DynamicByteBuffer;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Sequence {
	public static Logger LOG = LoggerFactory.getLogger(Sequence.class);

	public static final char NL = '\n';
	public static final char CR = '\r';
	public static final char VT = '\u000b';
	public static final char NUL = '\000';

	public static final char ESC = '\033';
	public static final char BEL = '\007';
	public static final char HTS = '\210'; // Horizontal Tab Stop
	public static final char IND = '\204'; // Index
	public static final char NEL = '\205'; // New Line
	public static final char RI = '\215'; // Reverse Index
	public static final char ENQ = '\005'; // terminal status
	public static final char FF = '\014';
	public static final char XON = '\021';
	public static final char XOFF = '\023';
	public static final char CSI = '\233'; // Control Sequence Introducer
	public static final char DCS = '\220'; // Device Control String
	public static final char SS2 = '\216'; // G2 Character Set for next CHAR only
	public static final char SS3 = '\217'; // G3 shift
	public static final char ST = '\234';
	public static final char OSC = '\235';
	public static final char SOS = '\230';
	public static final char PM = '\236';
	public static final char APC = '\237';
	public static final char SO = '\016'; // G1 shift
	public static final char SI = '\017'; // G0 shift

	private DynamicByteBuffer buffer = new DynamicByteBuffer(256);
	private boolean echo;
	private boolean eightBit;

	public Sequence eightBit() {
		eightBit = true;
		return this;
	}

	public Sequence sevenBit() {
		eightBit = false;
		return this;
	}

	public Sequence echo() {
		echo = true;
		return this;
	}

	public Sequence esc() {
		return ch(ESC);
	}

	public Sequence osc() {
		return ch(ESC).ch(']');
	}

	public Sequence osc(int code, String payload) {
		return ch(ESC).ch(']').num(code).sep().str(payload).st();
	}

	public Sequence sep() {
		return ch(';');
	}

	public Sequence csi() {
		if (eightBit)
			return ch(CSI);
		else
			return ch(ESC).ch('[');
	}

	public Sequence dcs() {
		if (eightBit)
			return ch(DCS);
		else
			return ch(ESC).ch('P');
	}

	public Sequence apc() {
		return ch(ESC).ch('_');
	}

	public Sequence b(byte character) {
		buffer.put(character);
		return this;
	}

	public Sequence b(int character) {
		return b((byte) character);
	}

	public Sequence ch(char character) {
		// C1 controls go out as the single byte, not through the charset encoder.
		if (character >= 0x80 && character <= 0x9f)
			return b(character);
		return str(new char[] { character });
	}

	public Sequence cp(int codepoint) {
		return str(CharBuffer.wrap(Character.toChars(codepoint)));
	}

	public Sequence num(int number) {
		return str(String.valueOf(number));
	}

	public Sequence str(char[] string) {
		return str(CharBuffer.wrap(string));
	}

	public Sequence str(CharSequence string) {
		buffer.put(string.toString().getBytes(getEncoding()));
		return this;
	}

	public Sequence st() {
		if (eightBit)
			return ch(ST);
		else
			return ch(ESC).ch('\\');
	}

	public Sequence cr() {
		return ch(CR);
	}

	public Sequence nl() {
		return ch(NL);
	}

	public Sequence nul() {
		return ch(NUL);
	}

	public void write() {
		try {
			if (LOG.isInfoEnabled()) {
				buffer.flip();
				LOG.info("Sending reply {}", new String(buffer.toBytes()).replace(String.valueOf(ESC), "<ESC>"));
			}
			writeOrThrow();
		} catch (IOException e) {
			LOG.error("Failed to reply.", e);
		}
	}

	@Override
	public String toString() {
		return new String(buffer.array(), 0, buffer.position());
	}

	public void writeOrThrow() throws IOException {
		buffer.flip();
		write(buffer, echo);
	}

	protected abstract void write(DynamicByteBuffer buffer, boolean echo) throws IOException;

	protected abstract Charset getEncoding();

}
