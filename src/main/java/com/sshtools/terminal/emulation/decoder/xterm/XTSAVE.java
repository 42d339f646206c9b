/*
 * Saves the current values of DEC private modes into DECModes, one parameter at a time, for a
 * later restore to read back. Mode numbers are grouped the same way as on restore, so saving with
 * 1000 and restoring with 1002 use the same mouse-reporting value. Mode 1048 saves the page's
 * state instead of a mode flag, and 1049 saves both. An unknown number throws
 * UnsupportedOperationException with its text; parameters before it have already been saved.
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
 * Save the value of a DEC Private Mode.
 */
public class XTSAVE extends AbstractDecoder {

	public XTSAVE() {
		super(TState.CSI, '?', 's');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		DECModes modes = screen.getModes();
		for (int i = 0; i < state.counter(); i++) {
			switch (state.get(i)) {
			case 1:
				modes.saveApplicationCursorKeys();
				break;
			case 2:
				modes.saveVT52Mode();
				break;
			case 3:
				modes.saveWideMode();
				break;
			case 5:
				modes.saveLightBackground();
				break;
			case 6:
				modes.saveOriginMode();
				break;
			case 7:
				modes.saveWrapAround();
				break;
			case 8:
				modes.saveAutoRepeat();
				break;
			case 9:
			case 1000:
			case 1001:
			case 1002:
			case 1003:
				modes.saveMouseReport();
				break;
			case 12:
				modes.saveCursorBlink();
				break;
			case 18:
				modes.savePrintFormFeed();
				break;
			case 19:
				modes.savePrintScreenRegion();
				break;
			case 25:
				modes.saveShowCursor();
				break;
			case 40:
				modes.saveAllowWideMode();
				break;
			case 45:
				modes.saveReverseWrapAround();
				break;
			case 47:
			case 1047:
				modes.saveAlternateBuffer();
				break;
			case 66:
				modes.saveApplicationKeypadMode();
				break;
			case 67:
				modes.saveBackspaceSendsBackspace();
				break;
			case 69:
				modes.saveLeftRightMarginMode();
				break;
			case 80:
				modes.saveSixelScrolling();
				break;
			case 95:
				modes.saveClearScreenOnModeChange();
				break;
			case 1004:
				modes.saveFocusInFocusOutEvents();
				break;
			case 1005:
			case 1006:
			case 1015:
				modes.saveMouseCoords();
				break;
			case 1007:
				modes.saveAlternateScrollMode();
				break;
			case 1011:
				modes.saveScrollToBottomOnKeyPress();
				break;
			case 1035:
				modes.saveSpecialModifiers();
				break;
			case 1036:
				modes.saveAltKeySendsEscapePrefix();
				break;
			case 1046:
				modes.saveTiteInhibit();
				break;
			case 1048:
				screen.getPage().savedState().save(screen);
				break;
			case 1049:
				// Page state is saved before the alternate-buffer flag. The restore side reads the
				// flag first, may switch pages, and then restores the page state of whichever page
				// is current.
				screen.getPage().savedState().save(screen);
				modes.saveAlternateBuffer();
				break;
			case 1070:
				modes.savePrivateColorRegisters();
				break;
			case 2004:
				modes.saveBracketedPaste();
				break;
			case 8452:
				modes.saveSixelScrollCursorRight();
				break;
			default:
				throw new UnsupportedOperationException(state.getAsString(i));
			}
		}
		return DecodeResult.HANDLED;
	}

}
