package com.sshtools.terminal.emulation.emulator;

import com.sshtools.terminal.emulation.DefaultPage;
import com.sshtools.terminal.emulation.KeyboardMode;
import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.buffer.BufferData;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A page of a DEC terminal. Besides the buffer, cursor and margins of every page, it keeps the
 * cursor state saved by DECSC (and modes 1048 and 1049), and the keyboard modes (such as the
 * kitty progressive enhancement flags) in force while it is shown.
 */
public class DECPage extends DefaultPage {

	/**
	 * The state DECSC saves and DECRC restores: the cursor position, the character attributes,
	 * the character set designations and shifts, origin mode and the wrap state. One level is
	 * kept; a later save replaces it. Restoring with nothing saved homes the cursor and resets
	 * the attributes, character sets and modes, as a terminal does.
	 */
	public final static class SavedState {
		private boolean saved;
		private int cursorX;
		private int cursorY;
		private final SGRState attributes = new SGRState();
		private boolean originMode;
		private boolean wrapAround;
		private boolean reverseWrapAround;

		private void copy(SavedState other) {
			saved = other.saved;
			cursorX = other.cursorX;
			cursorY = other.cursorY;
			attributes.set(other.attributes);
			originMode = other.originMode;
			wrapAround = other.wrapAround;
			reverseWrapAround = other.reverseWrapAround;
		}

		/**
		 * Save the terminal's current cursor and attribute state.
		 *
		 * @param terminal terminal
		 */
		public void save(DECEmulator<?> terminal) {
			cursorX = terminal.getPage().cursorX();
			cursorY = terminal.getLocalYClamped();
			attributes.set(terminal.getAttributes());
			var modes = terminal.getModes();
			originMode = modes.isOriginMode();
			wrapAround = modes.isWrapAround();
			reverseWrapAround = modes.isReverseWrapAround();
			saved = true;
		}

		/**
		 * Restore the state last saved. The saved state is kept, so it may be restored again.
		 *
		 * @param terminal terminal
		 */
		public void restore(DECEmulator<?> terminal) {
			var modes = terminal.getModes();
			if (saved) {
				terminal.getAttributes().set(attributes);
				modes.setOriginMode(originMode);
				modes.setWrapAround(wrapAround);
				modes.setReverseWrapAround(reverseWrapAround);
				terminal.setLocalY(Math.min(cursorY, terminal.getRows() - 1));
				terminal.setCursorX(cursorX);
			} else {
				terminal.getAttributes().reset(SGRState.ResetType.ALL);
				modes.setOriginMode(false);
				modes.resetWrapState();
				terminal.setLocalY(0);
				terminal.setCursorX(0);
			}
		}
	}

	private final SavedState savedState = new SavedState();
	private final Set<KeyboardMode> keyboardModes = new LinkedHashSet<>();
	private final Deque<Integer> keyboardModeStack = new ArrayDeque<>();

	/**
	 * New page over the given buffer.
	 *
	 * @param data   buffer
	 * @param width  columns
	 * @param height rows
	 */
	public DECPage(BufferData data, int width, int height) {
		super("DEC", data, width, height);
	}

	/**
	 * New page over another buffer that carries on from the current page, keeping its size,
	 * cursor, margins, placements, saved state and keyboard modes.
	 *
	 * @param data    buffer
	 * @param current page to carry on from
	 */
	public DECPage(BufferData data, DECPage current) {
		super("DEC", data, current);
		keyboardModes.addAll(current.keyboardModes);
		keyboardModeStack.addAll(current.keyboardModeStack);
		savedState.copy(current.savedState);
	}

	/**
	 * The cursor state saved by DECSC, 1048 and 1049.
	 *
	 * @return saved state
	 */
	public SavedState savedState() {
		return savedState;
	}

	/**
	 * The keyboard modes in force on this page, e.g. {@link com.sshtools.terminal.emulation.decoder.kitty.KittyKeyboardMode}
	 * flags. The set may be changed.
	 *
	 * @return keyboard modes
	 */
	public Set<KeyboardMode> keyboardModes() {
		return keyboardModes;
	}

	/**
	 * Keyboard mode flags pushed by the host (kitty {@code CSI > flags u}), most recent first,
	 * to be popped back into {@link #keyboardModes()} ({@code CSI < n u}).
	 *
	 * @return pushed keyboard mode flags
	 */
	public Deque<Integer> keyboardModeStack() {
		return keyboardModeStack;
	}
}
