/*
 * Handles the CSI single-quote, brace sequence by editing the locator event set of the terminal's
 * input events. If there are no input events it changes nothing, but it still returns HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECLocatorEvents;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECSLE extends AbstractDecoder {

	public DECSLE() {
		super(TState.CSI_SINGLE_QUOTE, '{');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		terminal.getInputEvents().ifPresent(ie -> {
			var evts = ie.getLocatorEvents();
			// A first parameter of 0 resets the filter rectangle to four zeros and empties the
			// event set, and any later parameters are ignored.
			if (state.get(0) == 0) {
				ie.setLocatorFilterRectangle(new int[4]);
				evts.clear();
			} else {
				// Parameters apply in order, so 1;2 adds and then removes button-down and leaves
				// it unset. Values 3 and 4 do the same for button-up, and any other value is
				// skipped.
				for (int i = 0; i < state.counter(); i++) {
					if (state.get(i) == 1)
						evts.add(DECLocatorEvents.BUTTON_DOWN);
					else if (state.get(i) == 2)
						evts.remove(DECLocatorEvents.BUTTON_DOWN);
					else if (state.get(i) == 3)
						evts.add(DECLocatorEvents.BUTTON_UP);
					else if (state.get(i) == 4)
						evts.remove(DECLocatorEvents.BUTTON_UP);

				}
			}
		});
		return DecodeResult.HANDLED;
	}

}
