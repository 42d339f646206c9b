/*
 * Copies the characters of a rectangle of the page to another position for CSI ... $ v. The
 * corners are clamped to the screen. All source rows are first copied into separate buffers and
 * then written row by row at the destination, so an overlapping destination still receives the
 * original text. Only characters move; attributes stay as they were.
 */
package com.sshtools.terminal.emulation.decoder.vt420;

import com.sshtools.terminal.emulation.buffer.LineData;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import java.nio.CharBuffer;

public class DECCRA extends AbstractDecoder {

  public DECCRA() {
    super(TState.CSI_DOLLAR, 'v');
  }

  @Override
  public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state,
      Decoder.Key key) {
    int rows = terminal.getRows();
    int columns = terminal.getColumns();
    // Top and left become 0-based and are clamped at zero. Bottom and right are exclusive bounds
    // capped at the screen size. The destination top and left come from parameters 5 and 6.
    int topRowY = Math.max(0, state.get(0, 1) - 1);
    int leftColX = Math.max(0, state.get(1, 1) - 1);
    int bottomRowY = Math.min(rows, state.get(2, rows));
    int rightColX = Math.min(columns, state.get(3, columns));
    int toTopRowY = Math.max(0, state.get(5, 1) - 1);
    int toLeftColX = Math.max(0, Math.min(columns - 1, state.get(6, 1) - 1));
    // An empty or inverted source, or a destination at or below the row count, returns without
    // changing anything.
    if (bottomRowY <= topRowY || rightColX <= leftColX || toTopRowY >= rows) {
      return DecodeResult.HANDLED;
    }
    int diff = bottomRowY - topRowY;
    CharBuffer[] buf = new CharBuffer[diff];
    LineData line;
    for (int y = topRowY; y < bottomRowY; y++) {

      line = terminal.getPage().data().get(terminal.displayRowToBufferRow(y));
      CharBuffer chrs = line.getCharacters();
      // Columns are counted in code points, so any surrogate pairs earlier in the line move the
      // char offsets used for the copy.
      int start = Character.offsetByCodePoints(chrs, 0, leftColX);
      int end = Character.offsetByCodePoints(chrs, 0, rightColX);
      buf[y - topRowY] = CharBuffer.allocate(end - start);
      buf[y - topRowY].put(0, chrs, start, end - start);
    }

    for (int i = 0; i < buf.length && i + toTopRowY < rows; i++) {
      int toRow = i + toTopRowY;
      line = terminal.getPage().data().get(terminal.displayRowToBufferRow(toRow));
      CharBuffer chrs = line.getCharacters();
      int to = Character.offsetByCodePoints(chrs, 0, toLeftColX);
      // Destination rows past the bottom are skipped. Each copied row is truncated to what fits
      // between the destination column and the line buffer's limit.
      int len = Math.min(buf[i].length(), chrs.limit() - to);
      if (len > 0) {
        line.getCharacters().put(to, buf[i], 0, len);
      }
    }

    return DecodeResult.HANDLED;
  }
}
