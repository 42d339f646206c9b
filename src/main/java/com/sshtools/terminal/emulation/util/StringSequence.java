/*
 * A Sequence that only encodes into its buffer with a fixed charset. Sending is unsupported, so
 * write and writeOrThrow throw UnsupportedOperationException, and the built text is read back with
 * toString.
 */
package com.sshtools.terminal.emulation.util;

import com.sshtools.terminal.emulation.DynamicByteBuffer;

import java.io.IOException;
import java.nio.charset.Charset;

public class StringSequence extends Sequence {

	private Charset charset;

	public StringSequence(String charset) {
		this(Charset.forName(charset));
	}

	public StringSequence(Charset charset) {
		this.charset = charset;
	}

	@Override
	protected void write(DynamicByteBuffer buffer, boolean echo) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Charset getEncoding() {
		return charset;
	}

}
