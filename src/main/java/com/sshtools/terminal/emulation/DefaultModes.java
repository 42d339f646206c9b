/*
 * Holds one viewport's on/off terminal modes, such as local echo, insert mode, CRLF sending, light
 * background and cursor blinking. Each setter does nothing when the value is unchanged. Otherwise
 * it logs at debug level and, when the viewport is a TerminalViewport, fires a modes-changed
 * notification; two of the setters also force a full redraw. Cursor blinking runs as a repeating
 * task on the viewport's scheduler that flips cursorOn and repaints the cursor's row.
 */
package com.sshtools.terminal.emulation;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultModes implements Modes {
	public static Logger LOG = LoggerFactory.getLogger(DefaultModes.class);
	protected boolean lightBackground;
	protected boolean cursorOn = true;
	protected boolean autoRepeat;
	protected boolean cursorBlink;
	protected boolean insertMode;
	protected boolean keyboardAction = true;
	protected boolean localecho = false;
	protected boolean sendCRLF = false;
	/**
	 * Non-null while blinking is scheduled. checkCursorBlink and interruptBlink change it while
	 * holding this object's monitor.
	 */
	private ScheduledFuture<?> cursorTask;
	private DefaultViewport<? extends VDUDisplay<?>, ?> viewport;

	public DefaultModes(DefaultViewport<? extends VDUDisplay<?>, ?> viewport) {
		this.viewport = viewport;
	}

	@Override
	public void setLocalEcho(boolean localecho) {
		if (this.localecho != localecho) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Local echo changed from %s to %s", this.localecho, localecho));
			this.localecho = localecho;
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
		}
	}

	@Override
	public boolean isLocalEcho() {
		return localecho;
	}

	@Override
	public boolean isSendCRLF() {
		return sendCRLF;
	}

	@Override
	public void setSendCRLF(boolean sendCRLF) {
		if (this.sendCRLF != sendCRLF) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Send CRLF changed from %s to %s", this.sendCRLF, sendCRLF));
			this.sendCRLF = sendCRLF;
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
		}
	}

	@Override
	public void setKeyboardAction(boolean keyboardAction) {
		if (this.keyboardAction != keyboardAction) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Keyboard action mode changed from %s to %s", this.keyboardAction,
						keyboardAction));
			this.keyboardAction = keyboardAction;
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
		}
	}

	@Override
	public boolean isKeyboardAction() {
		return keyboardAction;
	}

	@Override
	public boolean isInsertMode() {
		return insertMode;
	}

	@Override
	public void setInsertMode(boolean insertMode) {
		if (this.insertMode != insertMode) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Insert mode changed from %s to %s", this.insertMode, insertMode));
			this.insertMode = insertMode;
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
		}
	}

	@Override
	public boolean isAutoRepeat() {
		return autoRepeat;
	}

	public void setAutoRepeat(boolean autoRepeat) {
		if (this.autoRepeat != autoRepeat) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Auto repeat mode changed from %s to %s", this.autoRepeat, autoRepeat));
			this.autoRepeat = autoRepeat;
			// Auto repeat and light background both mark the whole viewport for update before
			// announcing the buffer change, so the repaint is not limited to dirty rows.
			viewport.setFullUpdate();
			viewport.fireCharacterBufferChanged();
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
		}
	}

	@Override
	public boolean isLightBackground() {
		return lightBackground;
	}

	@Override
	public void setLightBackground(boolean lightBackground) {
		if (this.lightBackground != lightBackground) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Light background mode changed from %s to %s", this.lightBackground,
						lightBackground));
			this.lightBackground = lightBackground;
			viewport.setFullUpdate();
			viewport.fireCharacterBufferChanged();
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <M extends Modes> M copy() {
		var m = new DefaultModes(viewport);
		m.lightBackground = lightBackground;
		return (M) m;
	}

	@Override
	public boolean isCursorOn() {
		return cursorOn;
	}

	@Override
	public boolean isCursorBlink() {
		return cursorBlink;
	}

	@Override
	public void setCursorBlink(boolean cursorBlink) {
		if (this.cursorBlink != cursorBlink) {
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("Cursor blink changed from %s to %s", this.cursorBlink, cursorBlink));
			this.cursorBlink = cursorBlink;
			if (viewport instanceof TerminalViewport)
				((TerminalViewport) viewport).fireModesChanged();
			// The blink timer is started or stopped later on the scheduler thread, after listeners
			// have already seen the new mode.
			viewport.getScheduler().execute(() -> checkCursorBlink());
		}
	}

	/**
	 * Restarts the blink cycle with the cursor visible, so the cursor stays shown for a full 750
	 * ms before the next toggle. It does nothing when blinking is not running.
	 */
	@Override
	public synchronized void interruptBlink() {
		if (cursorTask != null) {
			cursorTask.cancel(false);
			cursorOn = true;
			viewport.update(viewport.bufferRowToDisplayRow(viewport.getPage().cursorY()));
			viewport.fireCharacterBufferChanged();
			scheduleBlinking();
		}
	}

	/**
	 * Reconciles the timer with cursorBlink. It starts the timer when blinking is wanted and none
	 * is running, and stops it when blinking is not wanted. On stop the cursor is made visible, so
	 * it cannot stay stuck in the hidden phase.
	 */
	private synchronized void checkCursorBlink() {
		if (cursorBlink && cursorTask == null) {
			cursorOn = true;
			viewport.update(viewport.bufferRowToDisplayRow(viewport.getPage().cursorY()));
			viewport.fireCharacterBufferChanged();
			scheduleBlinking();
		} else if (!cursorBlink && cursorTask != null) {
			var task = cursorTask;
			cursorTask = null;
			if (task != null) {
				task.cancel(false);
			}
			if (!cursorOn) {
				cursorOn = true;
				viewport.update(viewport.bufferRowToDisplayRow(viewport.getPage().cursorY()));
				viewport.fireCharacterBufferChanged();
			}
		}
	}

	/**
	 * The first toggle comes 750 ms after scheduling and then every 750 ms, so a full on/off cycle
	 * takes 1.5 s. Each toggle locks the viewport, not this object.
	 */
	private void scheduleBlinking() {
		cursorTask = viewport.getScheduler().scheduleAtFixedRate(() -> {
			synchronized (viewport) {
				cursorOn = !cursorOn;
				viewport.update(viewport.bufferRowToDisplayRow(viewport.getPage().cursorY()));
				viewport.fireCharacterBufferChanged();
			}
		}, 750, 750, TimeUnit.MILLISECONDS);
	}
}
