/*
 * Contract for a terminal view: listeners for close, size, title, icon, mode, LED and
 * working-directory changes; writing to the display; sending bytes to the host; recording; echo
 * and input masking; resets; and character sets. The defaults build host replies: reply() collects
 * bytes in a Sequence, which passes them to reply(byte[], ...). That method sends them with
 * output() and, when echo is asked for, also shows them locally with writeString.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.events.CWDChangeListener;
import com.sshtools.terminal.emulation.events.CloseListener;
import com.sshtools.terminal.emulation.events.IconChangeListener;
import com.sshtools.terminal.emulation.events.LEDListener;
import com.sshtools.terminal.emulation.events.ModeChangeListener;
import com.sshtools.terminal.emulation.events.ResizeListener;
import com.sshtools.terminal.emulation.events.TitleChangeListener;
import com.sshtools.terminal.emulation.transfers.TransferManager;
import com.sshtools.terminal.emulation.util.Sequence;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

public interface TerminalViewport<D extends VDUDisplay<?>, M extends Modes, PAGE extends Page> extends View, Viewport<D, PAGE> {
	/**
	 * ISO-8859-1 maps every byte value from 0 to 255 to exactly one char, so no byte is lost when
	 * the remote data is decoded.
	 */
	final static String DEFAULT_REMOTE_CHARSET = "ISO-8859-1";

	Optional<? extends VDUInput> getInputEvents();

	TransferManager getTransferManager();

	void addCloseListener(CloseListener listener);

	void removeCloseListener(CloseListener listener);

	void addResizeListener(ResizeListener listener);
	
	void addCWDChangeListener(CWDChangeListener listener);

	void removeResizeListener(ResizeListener listener);

	void removeCWDChangeListener(CWDChangeListener listener);

	void addTitleChangeListener(TitleChangeListener listener);

	void removeTitleChangeListener(TitleChangeListener listener);

	void addIconChangeListener(IconChangeListener listener);

	void addModeChangeListener(ModeChangeListener listener);

	void addLEDListener(LEDListener listener);

	void removeIconChangeListener(IconChangeListener listener);

	void removeModeChangeListener(ModeChangeListener listener);

	void removeLEDListener(LEDListener listener);

	@Deprecated
	void setLocalEcho(boolean echo);

	TerminalType getTerminalType();

	void sendData(byte[] data, int offset, int length) throws IOException;

	void write(byte[] data) throws IOException;

	void write(byte[] data, int offset, int length) throws IOException;

	void write(Function<Integer, Byte> source, int offset, int length) throws IOException;

	void writeString(String text) throws IOException;

	default void clearScreen() {
		clearScreen(Optional.empty());
	}

	/**
	 * attr is wrapped with Optional.of, so a null attr throws NullPointerException here and is not
	 * treated as empty.
	 */
	default void clearScreen(SGRState attr) {
		clearScreen(Optional.of(attr));
	}

	void clearScreen(Optional<SGRState> attr);

	void flush();

	void setInputEOL(int eol);

	int getInputEOL();

	void setOutputEOL(int eol);

	int getOutputEOL();

	void setTerminalType(String id);

	void setTerminalType(TerminalType type);

	void setAnswerBack(String answerBack);

	void setCharacterSet(String name);

	OutputStream getRecordingStream();

	Writer getRecordingWriter();

	void stopRecording() throws IOException;

	void setRecordPrintableOnly(boolean printableOnly);

	void startRecording(Writer writer) throws IOException;

	void startRecording(OutputStream stream) throws IOException;

	String getAnswerBack();

	String getCharacterSet();

	char getEchoChar();

	@Deprecated
	boolean isLocalEcho();

	boolean isMaskInput();

	boolean isANSISupported();

	boolean isSupported();

	void setEchoChar(char echoChar);

	void setMaskInput(boolean maskInput);

	void output(String text);

	void output(byte[] data);

	void output(byte[] data, int offset, int length) throws IOException;

	/**
	 * Returns a TerminalInput. TerminalInputStream keeps that value and passes it back here when
	 * it closes.
	 */
	TerminalInput setInput(TerminalInput input);

	TerminalPrinter setPrinter(TerminalPrinter printer);

	TerminalPrinter getPrinter();

	TerminalInput getInput();

	/**
	 * The Sequence's write sends the collected buffer through reply with local echo off, using the
	 * charset named by getCharacterSet.
	 */
	default Sequence reply() {
		return new Sequence() {

			@Override
			protected void write(DynamicByteBuffer buffer, boolean echo) throws IOException {
				TerminalViewport.this.reply(buffer.toBytes(), false , getEncoding());
			}
			
			@Override
			protected Charset getEncoding() {
				// The name is looked up again on every write, so a later setCharacterSet takes
				// effect. A name that Charset.forName does not support makes it throw.
				return Charset.forName(TerminalViewport.this.getCharacterSet());
			}
			
		};
	}

	/**
	 * A null array counts as handled: nothing is sent and the result is true. Otherwise the bytes
	 * go to output() first, and only then, if doecho is set, are they decoded with encoding for
	 * the local echo. Every path returns true.
	 */
	default boolean reply(byte[] arr, boolean doecho, Charset encoding) throws IOException {

		if (arr == null)
			return true;
		else {
			output(arr);
			if (doecho) {
				/* Local echo. */
				var s = new String(arr, encoding);
				// With masking on, each char of the decoded text is shown as one echo char, so
				// "abc" appears as three echo chars. A surrogate pair counts as two chars.
				if (isMaskInput()) {
					for (int i = 0; i < s.length(); i++) {
						writeString(new String(new char[] { getEchoChar() }));
					}
				} else
					writeString(s);
			}
			return true;
		}
	}

	void hardReset();

	void softReset();

	void set7BitCharacterSet(CharacterSet characterSet);

	CharacterSet get7BitCharacterSet();

	TerminalNotifications getNotifications();

	TerminalNotifications setNotifications(TerminalNotifications notifications);

	SGRState getAttributes();
	
	M getModes();


	void fireModesChanged();

	Object getBufferLock();

	Collection<CharacterSet> getCharacterSets();

	void addCharacterSet(CharacterSet characterSet);

	void removeCharacterSet(CharacterSet characterSet);

	Collection<CharacterSet> getCharacterSets(char name);

	/**
	 * Gives the first set registered under name, in the collection's iteration order, or null if
	 * there is none.
	 */
	default CharacterSet getCharacterSet(char name) {
		var s = getCharacterSets(name);
		return s.isEmpty() ? null : s.iterator().next();
	}

	boolean hasCharacterSet(char name);

	void setScrollbackSize(int size);
	
	int getScrollbackSize();

	void setLEDS(boolean[] states);
	
	void cwd(String path);
	
	Optional<String> cwd();
	
	
}
