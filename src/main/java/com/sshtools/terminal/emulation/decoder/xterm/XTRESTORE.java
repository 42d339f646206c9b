/*
 * Restores DEC private modes from the values saved in DECModes, one parameter at a time in the
 * order given. Several mode numbers share one saved value: 9 and 1000–1003 for mouse reporting, 47
 * and 1047 for the alternate buffer, and 1005, 1006 and 1015 for mouse coordinates. Mode 1048
 * restores the page's saved state instead of a mode flag, and 1049 does both. An unknown number
 * throws UnsupportedOperationException with its text, after any earlier parameters have already
 * been restored.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECModes;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Restore the value of a DEC Private Mode.
 */
public class XTRESTORE extends AbstractDecoder {

	public XTRESTORE() {
		super(TState.CSI, '?', 'r');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		DECModes modes = screen.getModes();
		// Each parameter is handled on its own; for example ?1;25 r restores application cursor
		// keys and then cursor visibility.
		for (int i = 0; i < state.counter(); i++) {
			switch (state.get(i)) {
			case 1:
				modes.restoreApplicationCursorKeys();
				break;
			case 2:
				modes.restoreVT52Mode();
				break;
			case 3:
				modes.restoreWideMode();
				break;
			case 5:
				modes.restoreLightBackground();
				break;
			case 6:
				modes.restoreOriginMode();
				break;
			case 7:
				modes.restoreWrapAround();
				break;
			case 8:
				modes.restoreAutoRepeat();
				break;
			case 9:
			case 1000:
			case 1001:
			case 1002:
			case 1003:
				modes.restoreMouseReport();
				break;
			case 12:
				modes.restoreCursorBlink();
				break;
			case 18:
				modes.restorePrintFormFeed();
				break;
			case 19:
				modes.restorePrintScreenRegion();
				break;
			case 25:
				modes.restoreShowCursor();
				break;
			case 40:
				modes.restoreAllowWideMode();
				break;
			case 45:
				modes.restoreReverseWrapAround();
				break;
			case 47:
			case 1047:
				modes.restoreAlternateBuffer();
				break;
			case 66:
				modes.restoreApplicationKeypadMode();
				break;
			case 67:
				modes.restoreBackspaceSendsBackspace();
				break;
			case 69:
				modes.restoreLeftRightMarginMode();
				break;
			case 80:
				modes.restoreSixelScrolling();
				break;
			case 95:
				modes.restoreClearScreenOnModeChange();
				break;
			case 1004:
				modes.restoreFocusInFocusOutEvents();
				break;

			case 1005:
			case 1006:
			case 1015:
				modes.restoreMouseCoords();
				break;
			case 1007:
				modes.restoreAlternateScrollMode();
				break;
			case 1011:
				modes.restoreScrollToBottomOnKeyPress();
				break;

			case 1035:
				modes.restoreSpecialModifiers();
				break;
			case 1036:
				modes.restoreAltKeySendsEscapePrefix();
				break;

			case 1046:
				modes.restoreTiteInhibit();
				break;
			case 1048:
				// Only the page's saved state changes here; no mode flag is touched.
				screen.getPage().savedState().restore(screen);
				break;
			case 1049:
				// The current page data and the alternate-buffer flag are captured before the
				// restore, because the restore may switch pages. The alternate buffer that was
				// active is then deleted if the restore left it.
				var was = screen.getPage().data();
				var wasAlt = modes.isAlternateBuffer();
				modes.restoreAlternateBuffer();
				if (wasAlt && !modes.isAlternateBuffer())
					was.delete();
				// getPage() is read again here, so the saved state goes to whichever page is
				// current after the buffer restore.
				screen.getPage().savedState().restore(screen);
				break;
			case 1070:
				modes.restorePrivateColorRegisters();
				break;
			case 2004:
				modes.restoreBracketedPaste();
				break;
			case 8452:
				modes.restoreSixelScrollCursorRight();
				break;
			default:
				throw new UnsupportedOperationException(state.getAsString(i));
			}
		}
		return DecodeResult.HANDLED;
	}

}
