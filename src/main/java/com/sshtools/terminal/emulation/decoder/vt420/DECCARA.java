/*
 * Applies SGR attributes and colours to a region of the page for CSI ... $ r. The first four
 * parameters give the corners and the remaining ones are parsed as SGR. The rectangular-area mode
 * decides whether cells change as a rectangle or as a stream of text running from the start cell
 * to the end cell and wrapping across lines. Each row that is touched is passed to
 * terminal.update.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.SGRState;
import com.sshtools.terminal.emulation.buffer.LineData;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import java.nio.IntBuffer;

public class DECCARA extends AbstractDecoder {

  public DECCARA() {
    super(TState.CSI_DOLLAR, 'r');
  }

  @Override
  public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state,
      Decoder.Key key) {

    // Top and left go from 1-based to 0-based, while bottom and right stay as given and act as
    // exclusive bounds that default to the full screen. For example, 2;3;4;10 covers rows 1 to 3
    // and columns 2 to 9.
    int topRowY = state.get(0, 1) - 1;
    int leftColX = state.get(1, 1) - 1;
    int bottomRowY = state.get(2, terminal.getRows());
    int rightColX = state.get(3, terminal.getColumns());
    // The corner parameters are removed so that parseSGR sees only the attribute parameters that
    // follow them.
    for (int i = 0; i < 4; i++)
      state.removeVariable(0);
    SGRState sgr = new SGRState();
    sgr.parseSGR(state);
    int cy;
    int cx;


    LineData line = null;
    IntBuffer attr = null;
    IntBuffer bg = null;
    IntBuffer fg = null;
    IntBuffer ul = null;
    if (!terminal.getModes().isSelectRectangularArea()) {
      // In stream mode only the last row stops at rightColX, and earlier rows run to the screen
      // edge. For example, top 0, left 5, bottom 2, right 3 covers row 0 from column 5 to the end,
      // then row 1 columns 0 to 2.
      cy = topRowY;
      cx = leftColX;
      // Stream from the start position to the end position, wrapping at the line end
      while (cy < bottomRowY - 1 || (cy == bottomRowY - 1 && cx < rightColX)) {
        // The line's buffers are fetched once per row and dropped at each wrap, so update is
        // called once for every row touched.
        if (line == null) {
          line = terminal.getPage().data().get(terminal.displayRowToBufferRow(cy));
          attr = line.getAttributes();
          bg = line.getRGBBackground();
          fg = line.getRGBForeground();
          ul = line.getRGBUnderline();
          terminal.update(cy);
        }
        attr.put(cx, sgr.attributes());
        bg.put(cx, sgr.rgbBackground());
        fg.put(cx, sgr.rgbForeground());
        ul.put(cx, sgr.rgbUnderline());
        cx++;
        if (cx >= terminal.getColumns()) {
          cx = 0;
          cy++;
          line = null;
        }
      }
    } else {
      // In rectangle mode every row from top to bottom gets the same column span.
      for (cy = topRowY; cy < bottomRowY; cy++) {
        line = terminal.getPage().data().get(terminal.displayRowToBufferRow(cy));
        attr = line.getAttributes();
        bg = line.getRGBBackground();
        fg = line.getRGBForeground();
        ul = line.getRGBUnderline();
        for (cx = leftColX; cx < rightColX; cx++) {
          attr.put(cx, sgr.attributes());
          bg.put(cx, sgr.rgbBackground());
          fg.put(cx, sgr.rgbForeground());
          ul.put(cx, sgr.rgbUnderline());
        }
        terminal.update(cy);
      }
    }
    return DecodeResult.HANDLED;
  }

}
