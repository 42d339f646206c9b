/*
 * Feeds the bytes a program writes into a terminal emulation, while holding the emulation's buffer
 * lock. Bytes pass through raw, or are first decoded with the emulation's charset. An optional
 * attribute mask is ORed into the current attributes for each write and restored afterwards.
 */
package com.sshtools.terminal.emulation;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class TerminalOutputStream extends OutputStream {

	private final TerminalEmulation terminalEmulation;
	
	/**
	 * Bits ORed into the emulation's attributes during each write; -1 means attributes are left
	 * unchanged.
	 */
	private final int attrMask;

	/**
	 * Bytes written one at a time that do not yet make a whole character.
	 */
	private final ByteBuffer pending = ByteBuffer.allocate(16);

	public TerminalOutputStream(TerminalEmulation terminalEmulation) {
		this(terminalEmulation, -1);
	}

	public TerminalOutputStream(TerminalEmulation terminalEmulation, int attrMask) {
		this.terminalEmulation = terminalEmulation;
		this.attrMask = attrMask;
	}

	public void write(int b) throws IOException {
		byte[] buf = new byte[1];
		buf[0] = (byte) b;
		int oattr = -1;
		
		// Holding the lock stops the attribute change, the output and the restore from
		// interleaving with other writers.
		synchronized(terminalEmulation.getBufferLock()) {
			if(attrMask != -1) {
				oattr = terminalEmulation.getAttributes();
				terminalEmulation.setAttributes(oattr | attrMask);
			}
			
			// With no charset, raw bytes pass through; otherwise they are decoded first, and the
			// bytes of an incomplete character wait for the rest.
			if(terminalEmulation.getCharsetName() == null) {
				terminalEmulation.putBytes(buf, 0, 1);
			}
			else {
				// Decoding with endOfInput false leaves a partial multi-byte sequence in pending,
				// and compact moves it to the front so the next byte extends it. For example, the
				// first byte of a two-byte UTF-8 character yields no chars and stays in pending.
				pending.put(buf[0]).flip();
				var chars = CharBuffer.allocate(pending.remaining() * 2);
				Charset.forName(terminalEmulation.getCharsetName()).newDecoder()
						.onMalformedInput(CodingErrorAction.REPLACE)
						.onUnmappableCharacter(CodingErrorAction.REPLACE).decode(pending, chars, false);
				pending.compact();
				terminalEmulation.putString(chars.flip().toString());
			}
			
			if(attrMask != -1) {
				terminalEmulation.setAttributes(oattr);
			}
		}
	}

	public void write(byte[] buf, int off, int len) throws IOException {
		int oattr = -1;
		synchronized(terminalEmulation.getBufferLock()) {
			if(attrMask != -1) {
				oattr = terminalEmulation.getAttributes();
				terminalEmulation.setAttributes(oattr | attrMask);
			}
			
			if(terminalEmulation.getCharsetName() == null) {
				terminalEmulation.putBytes(buf, off, len);
			}
			else {
				terminalEmulation.putString(new String(buf, off, len, terminalEmulation.getCharsetName()));
			}
			
			if(attrMask != -1) {
				terminalEmulation.setAttributes(oattr);
			}
		}
	}
}
