/*
 * Measures how many cells of a terminal line can be drawn in one pass. Each method scans from a
 * start column until a cell differs in attributes, colours, cursor or selection state, or, in the
 * richer variants, in glyph width, font kind or side of the minCharValue boundary. Two methods
 * report through AtomicInteger counters that the caller supplies; the deprecated one returns a
 * column count.
 */
package com.sshtools.terminal.emulation.util;

import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.terminal.emulation.fonts.FontManager;

import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class TerminalUtil {
	public static void getRunWidth(IntBuffer attrs, IntBuffer foregrounds, IntBuffer backgrounds, int bufferLine,
			int bufferColumn, int currAttr, int currDirectBG, int currDirectFG, int selectStartColumn,
			int selectEndColumn, boolean inSelectionLine, boolean inSelectionRange, int cursorX, int cursorY,
			AtomicInteger columns) {
		var lastWasCursor = false;
		// Results are added to columns, which is not reset; if it starts at 0, the first cell is
		// always taken.
		while (bufferColumn < attrs.limit()) {
			var isCursor = cursorY != -1 && cursorX != -1 && bufferLine == cursorY && bufferColumn == cursorX;
			// Selection example with selectStartColumn 3 and selectEndColumn 7: a run inside the
			// selection stops at 7, and a run outside it starting at 0 stops at 3. Because
			// lastWasCursor starts false, a run stops before the cursor cell, and a run starting
			// on that cell covers only it.
			if (columns.get() > 0 && (attrs.get(bufferColumn) != currAttr
					|| foregrounds.get(bufferColumn) != currDirectFG || backgrounds.get(bufferColumn) != currDirectBG
					|| (isCursor != lastWasCursor) || (inSelectionLine
							&& (inSelectionRange && bufferColumn >= selectEndColumn
									|| (!inSelectionRange && bufferColumn >= selectStartColumn
											&& bufferColumn < selectEndColumn))))) {
				break;
			}
			columns.incrementAndGet();
			bufferColumn++;
			lastWasCursor = isCursor;
		}
	}

	public static void getRunWidth(FontManager<?> fontMgr, VDUDisplay<?> display, int bufferWidth, IntBuffer attrs,
			IntBuffer foregrounds, IntBuffer backgrounds, IntBuffer underlines, CharBuffer chars, int bufferLine,
			int bufferColumn, int currAttr, int currDirectBG, int currDirectFG, int currDirectUL,
			int selectStartColumn, int selectEndColumn, boolean inSelectionLine, boolean inSelectionRange, int cursorX,
			int cursorY, int minCharValue, AtomicInteger codepoints, AtomicInteger columns) {

		var lastCharWidth = 0;
		var lastCp = 0;
		var lastWasCursor = false;
		while (bufferColumn < attrs.limit()) {
			var thisCp = Character.codePointAt(chars, Character.offsetByCodePoints(chars, 0, bufferColumn));
			var font = fontMgr.resolve(thisCp);
			var thisCharWidth = fontMgr.getCharacterPoints(thisCp);
			var isCursor = (cursorY != -1 && cursorX != -1 && bufferLine == cursorY && bufferColumn == cursorX);
			// A run also breaks when the glyph width or underline colour changes, or when code
			// points cross minCharValue. Once one cell is taken, any soft-font glyph also breaks
			// the run, so a soft glyph is drawn alone.
			if (columns.get() > 0 && (thisCharWidth != lastCharWidth || (attrs.get(bufferColumn) != currAttr)
					|| (foregrounds.get(bufferColumn) != currDirectFG)
					|| (backgrounds.get(bufferColumn) != currDirectBG) || underlines.get(bufferColumn) != currDirectUL
					|| (isCursor != lastWasCursor) || ((thisCp < minCharValue) && (lastCp >= minCharValue))
					|| ((thisCp >= minCharValue) && (lastCp < minCharValue)) || (inSelectionLine
							&& (inSelectionRange && bufferColumn >= selectEndColumn
									|| (!inSelectionRange && bufferColumn >= selectStartColumn
											&& bufferColumn < selectEndColumn)))
					|| (fontMgr != null && font.soft()))) {
				break;
			}
			// Columns advance by the glyph width and codepoints by one, so two wide glyphs give
			// columns 4 and codepoints 2.
			columns.addAndGet(thisCharWidth);
			codepoints.incrementAndGet();
			bufferColumn += thisCharWidth;
			lastCharWidth = thisCharWidth;
			lastCp = thisCp;
			lastWasCursor = isCursor;
		}
	}

	/**
	 * @param sf Soft font (can be null).
	 * @param bufferLine Buffer line to read
	 */
	@Deprecated
	public static int getRunWidth(FontManager<?> sf, VDUDisplay<?> display, int bufferWidth, IntBuffer attrs,
			IntBuffer foregrounds, IntBuffer backgrounds, CharBuffer chars, int bufferLine, 
			int bufferColumn, int currAttr, int currDirectBG, int currDirectFG, int selectStartColumn,
			int selectEndColumn, boolean inSelectionLine, boolean inSelectionRange, int cursorX, int cursorY,
			int minCharValue) {

		var charactersToPrint = 0;
		var previousCharWidth = 0;
		int aheadBufferColumn;

		for (charactersToPrint = 0; (aheadBufferColumn = bufferColumn + charactersToPrint) < attrs.limit(); ) {

			if (attrs.get(aheadBufferColumn) != currAttr || (foregrounds.get(aheadBufferColumn) != currDirectFG)
					|| (backgrounds.get(aheadBufferColumn) != currDirectBG)) {
				break;
			}
			
			var aheadCp = Character.codePointAt(chars, Character.offsetByCodePoints(chars, 0, aheadBufferColumn));

			// Unlike the other methods, the minCharValue test compares each cell with the run's
			// first cell, and the cursor test breaks even on the first cell.
			if (
					/* Dont allow soft/normal characters in the same run */
					(sf != null && sf.resolve(aheadCp).soft())
					/* Stop on cursor for block cursor */
					|| (cursorY != -1 && cursorX != -1 && bufferLine == cursorY && aheadBufferColumn == cursorX)
					/* Dont allow a representation change within the same run (e.g. powerline) */
					|| (chars.get(aheadBufferColumn) < minCharValue
							&& chars.get(bufferColumn) >= minCharValue)
					|| (chars.get(aheadBufferColumn) >= minCharValue
							&& chars.get(bufferColumn) < minCharValue)
					/* If in selection line */
					|| (inSelectionLine && (
							// Don't allow crossing from selected to unselected
							((inSelectionRange) && aheadBufferColumn >= selectEndColumn)
									|| ((!inSelectionRange) && (aheadBufferColumn >= selectStartColumn)
											&& (aheadBufferColumn < selectEndColumn))))) {
				break;
			}

			/* Allow groups of many width with matching character widths */
			var thisCharWidth = display.getCharacterColumns(aheadCp);

			// The first character fixes the width, and a control character below space counts as a
			// space. The first character of a different width is still added before stopping, so
			// widths 1, 1, 2 give 4.
			if (previousCharWidth == 0 || previousCharWidth == thisCharWidth) {
				previousCharWidth = thisCharWidth;
				if(chars.get(bufferColumn + charactersToPrint) < ' ' )
					 thisCharWidth = display.getCharacterColumns(' ');
				charactersToPrint += thisCharWidth;
			} else {
				charactersToPrint += thisCharWidth;
				break;
			}

		}

		// A break on the first cell, such as at the cursor, leaves 0, which is raised to 1 so the
		// caller always advances.
		charactersToPrint = Math.max(1, charactersToPrint);
		return charactersToPrint;
	}
}
