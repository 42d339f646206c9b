/*
 * Sets the locator filter rectangle for CSI ... ' w, but only when the emulator has an input
 * events handler. When state.counter() is below 2 the rectangle is reset to four zeros; otherwise
 * any edge that is not supplied keeps its previous value.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

public class DECEFR extends AbstractDecoder {

  public DECEFR() {
    super(TState.CSI_SINGLE_QUOTE, 'w');
  }

  @Override
  public DecodeResult feed(byte data, DECEmulator<?> emulator, DecoderState state, Decoder.Key key) {
    emulator.getInputEvents().ifPresent(ie -> {
      if (state.counter() < 2) {
        ie.setLocatorFilterRectangle(new int[4]);
      } else {
        int[] fil = ie.getLocatorFilterRectangle();
        // Each of the four values falls back to the current filter's value at the same index.
        ie.setLocatorFilterRectangle(new int[] { state.get(0, fil[0]), state.get(1, fil[1]),
            state.get(2, fil[2]), state.get(3, fil[3]) });
      }
    });
    return DecodeResult.HANDLED;
  }
}
