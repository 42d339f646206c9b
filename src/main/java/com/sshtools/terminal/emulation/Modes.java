/*
 * Declares the terminal mode flags an emulator reads and toggles, such as cursor blink, insert
 * mode, keyboard action, local echo and CRLF sending, plus copy() for a separate instance of the
 * mode set.
 */
package com.sshtools.terminal.emulation;

/* Stores each bit in the term mode */
public interface Modes {
	boolean isLightBackground();

	void setLightBackground(boolean lightBackground);

	boolean isCursorBlink();

	boolean isCursorOn();

	boolean isAutoRepeat();

	void setCursorBlink(boolean cursorBlink);

	<M extends Modes> M copy();

	void interruptBlink();

	boolean isInsertMode();

	void setInsertMode(boolean insertMode);

	void setKeyboardAction(boolean keyboardAction);

	boolean isKeyboardAction();

	void setLocalEcho(boolean localEcho);

	boolean isLocalEcho();

	boolean isSendCRLF();

	void setSendCRLF(boolean sendCRLF);
}
