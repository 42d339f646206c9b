package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.events.CloseListener;
import com.sshtools.terminal.emulation.events.IconChangeListener;
import com.sshtools.terminal.emulation.events.ResizeListener;
import com.sshtools.terminal.emulation.events.TitleChangeListener;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Closeable terminal emulation. TerminalOutputStream adapts write and flush to an OutputStream,
 * and TerminalInputStream installs itself as the input through setInput.
 */
public interface Terminal extends Closeable {
	public void addCloseListener(CloseListener listener);
	public void removeCloseListener(CloseListener listener);
	void addResizeListener(ResizeListener listener);
	void removeResizeListener(ResizeListener listener);
	void addTitleChangeListener(TitleChangeListener listener);
	void removeTitleChangeListener(TitleChangeListener listener);
	void addIconChangeListener(IconChangeListener listener);
	void removeIconChangeListener(IconChangeListener listener);
	void setLocalEcho(boolean b);
	String getTerminalType();
	void sendData(byte[] data, int off, int len) throws IOException;
	void write(byte[] data) throws IOException;
	void write(byte[] data, int off, int len) throws IOException;
	void writeString(String data) throws IOException;
	void flush() throws IOException;
	int getRows();
	int getColumns();
	void setInputEOL(int anInputEOL);
	int getInputEOL();
	void setOutputEOL(int anOutputEOL);
	int getOutputEOL();
	void setTerminalType(String aTerminalType);
	void setAnswerBack(String anAnswerBack);
	void setCharsetName(String charsetName);
	void setIBMCharset(boolean b);
	void setScreenSize(int columns, int rows, boolean forceResize);
	void setVMS(boolean vms);
	void setKeyCodes(Properties p);
	OutputStream getRecordingStream();
	void stopRecording() throws IOException;
	void clearScreen();
	void setRecordPrintableOnly(boolean b);
	void startRecording(OutputStream out) throws IOException;
	String getAnswerBack();
	String getCharsetName();
	boolean isUseIBMCharset();
	boolean isVMS();
	boolean isLocalEcho();
	boolean isANSISupported();
	boolean isSupported();
	void setEchoChar(char echoCharacter);
	void setMaskInput(boolean maskInput);
	void output(final String s);
	/**
	 * Write array of <CODE>byte</CODE> to the current output stream.
	 * <P>
	 */
	void output(final byte[] b);
	/**
	 * Write <CODE>length</CODE> bytes from the specified byte array starting at
	 * <CODE>offset</CODE> to the current output stream.
	 * <P>
	 * 
	 * @param b      The array of <CODE>byte</CODE> from which to get the data.
	 * @param offset The starting position.
	 * @param length The number of bytes to write.
	 */
	void output(final byte[] b, int offset, int length) throws IOException;
	/**
	 * Replaces the current input and returns the one it replaced. TerminalInputStream keeps that
	 * value and passes it back here on close, so installs and closes should nest in reverse order.
	 */
	TerminalInput setInput(final TerminalInput input);
	TerminalInput getInput();
	void hardReset();
	void softReset();
	Colors getColors();
}
