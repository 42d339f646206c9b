package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Turns on LEDs mentioned in Ps on and turns off the other LEDs.
 * <p>{@code CSI Ps q}</p>
 */
public class DECLL extends AbstractDecoder {

	public DECLL() {
		super(TState.CSI, 'q');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		// Holds one flag per LED 1 to 4, and values outside that range set nothing. CSI 1;3 q
		// lights LEDs 1 and 3 and turns 2 and 4 off.
		var leds = new boolean[4];
		for (var i : state.intVariables()) {
			if (i > 0 && i < 5) {
				leds[i - 1] = true;
			}
		}
		terminal.setLEDS(leds);
		return DecodeResult.HANDLED;
	}

}
