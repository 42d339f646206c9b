package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECModes;
import com.sshtools.terminal.emulation.emulator.DECModes.MouseReport;
import com.sshtools.terminal.emulation.emulator.DECModes.PrintScreenRegion;
import com.sshtools.terminal.emulation.emulator.MouseCoords;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * DEC Private Mode Set (DECSET) and Reset (DECRST), for the modes XTSAVE and XTRESTORE keep and
 * DECNRCM (42).
 * <p>{@code CSI ? Pm h} and {@code CSI ? Pm l}</p>
 */
public class DECSET extends AbstractDecoder {

	public DECSET() {
		super(new Key(TState.CSI, '?', 'h'), new Key(TState.CSI, '?', 'l'));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		var set = data == 'h';
		// Parameters are handled in order. An unknown mode throws, which skips the rest of the
		// list, but modes already changed stay changed.
		DECModes modes = screen.getModes();
		for (int i = 0; i < state.counter(); i++) {
			switch (state.get(i)) {
			case 1:
				modes.setApplicationCursorKeys(set);
				break;
			case 2:
				// DECANM, reset leaves ANSI for VT52 mode
				modes.setVT52Mode(!set);
				break;
			case 3:
				modes.setWideMode(set);
				break;
			case 5:
				modes.setLightBackground(set);
				break;
			case 6:
				modes.setOriginMode(set);
				// DECOM homes the cursor, to the top margin when set
				screen.setCursorDisplayPosition(0, 0);
				break;
			case 7:
				modes.setWrapAround(set);
				break;
			case 8:
				modes.setAutoRepeat(set);
				break;
			case 9:
				modes.setMouseReport(set ? MouseReport.X10 : MouseReport.OFF);
				break;
			case 1000:
				modes.setMouseReport(set ? MouseReport.NORMAL : MouseReport.OFF);
				break;
			case 1001:
				modes.setMouseReport(set ? MouseReport.HILITE : MouseReport.OFF);
				break;
			case 1002:
				modes.setMouseReport(set ? MouseReport.BUTTON_EVENT : MouseReport.OFF);
				break;
			case 1003:
				modes.setMouseReport(set ? MouseReport.ANY_EVENT : MouseReport.OFF);
				break;
			case 12:
				modes.setCursorBlink(set);
				break;
			case 18:
				modes.setPrintFormFeed(set);
				break;
			case 19:
				modes.setPrintScreenRegion(set ? PrintScreenRegion.FULL : PrintScreenRegion.SCROLLING_REGION);
				break;
			case 25:
				modes.setShowCursor(set);
				break;
			case 40:
				modes.setAllowWideMode(set);
				break;
			case 45:
				modes.setReverseWrapAround(set);
				break;
			case 42:
				modes.setNationalCharacterSet(set);
				break;
			case 47:
			case 1047:
				modes.setAlternateBuffer(set);
				break;
			case 66:
				modes.setApplicationKeypadMode(set);
				break;
			case 67:
				modes.setBackspaceSendsBackspace(set);
				break;
			case 69:
				modes.setLeftRightMarginMode(set);
				break;
			case 80:
				// DECSDM, set turns sixel scrolling off
				modes.setSixelScrolling(!set);
				break;
			case 95:
				// DECNCSM, set keeps the screen when the width changes
				modes.setClearScreenOnModeChange(!set);
				break;
			case 1004:
				modes.setFocusInFocusOutEvents(set);
				break;
			case 1005:
				modes.setMouseCoords(set ? MouseCoords.UTF8 : MouseCoords.NORMAL);
				break;
			case 1006:
				modes.setMouseCoords(set ? MouseCoords.SGR : MouseCoords.NORMAL);
				break;
			case 1015:
				modes.setMouseCoords(set ? MouseCoords.URXVT : MouseCoords.NORMAL);
				break;
			case 1007:
				modes.setAlternateScrollMode(set);
				break;
			case 1011:
				modes.setScrollToBottomOnKeyPress(set);
				break;
			case 1035:
				modes.setSpecialModifiers(set);
				break;
			case 1036:
				modes.setAltKeySendsEscapePrefix(set);
				break;
			case 1046:
				modes.setTiteInhibit(set);
				break;
			case 1048:
				if (set)
					screen.getPage().savedState().save(screen);
				else
					screen.getPage().savedState().restore(screen);
				break;
			case 1049:
				// As XTSAVE and XTRESTORE 1049: the cursor is saved on the page being left, and
				// restored once back on it.
				if (set) {
					screen.getPage().savedState().save(screen);
					modes.setAlternateBuffer(true);
				} else {
					modes.setAlternateBuffer(false);
					screen.getPage().savedState().restore(screen);
				}
				break;
			case 1070:
				modes.setPrivateColorRegisters(set);
				break;
			case 2004:
				modes.setBracketedPaste(set);
				break;
			case 8452:
				modes.setSixelScrollCursorRight(set);
				break;
			default:
				throw new UnsupportedOperationException(state.getAsString(i));
			}
		}
		return DecodeResult.HANDLED;
	}

}
