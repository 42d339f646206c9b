/*
 * Drives the buffer stores on six-column fixed stores: a ring over four rows, split buffers that
 * move rows past their viewport into fixed or unbounded scrollback, widening, region line deletion
 * and cells holding supplementary code points. Rows go in through write and come back through
 * read, which joins trimmed row text with commas so a blank row shows as an empty field.
 */
package com.sshtools.terminal.emulation.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

public class BufferDataTest {

	/**
	 * Writes from column 0; a LongTermBufferData also gets the edited line handed back through
	 * set, while other stores get no further call.
	 */
	private static void write(BufferData data, int row, String text) {
		var line = data.get(row);
		line.setCharacters(0, CharBuffer.wrap(text));
		if (data instanceof LongTermBufferData lt)
			lt.set(row, line);
	}

	/**
	 * Covers rows from inclusive to to exclusive; rows r0, blank, r2 give "r0,,r2,".
	 */
	private static String read(BufferData data, int from, int to) {
		var sb = new StringBuilder();
		for (var i = from; i < to; i++)
			sb.append(data.get(i).asString().trim()).append(',');
		return sb.toString();
	}

	private static FixedSizeInMemoryBufferData fixed(int rows) {
		var data = new FixedSizeInMemoryBufferData();
		data.setWidth(6);
		data.setSize(rows);
		return data;
	}

	@Test
	void ringKeepsTheNewestRowsInOrder() {
		var ring = new RingBufferData(fixed(4));
		for (var i = 0; i < 10; i++)
			write(ring, i, "r" + i);
		// Only four rows fit, so after ten writes indices 6 to 9 hold the last four rows in order.
		assertEquals("r6,r7,r8,r9,", read(ring, 6, 10));
	}

	@Test
	void splitMovesRowsPastTheViewportIntoFixedScrollback() {
		var scrollback = fixed(100);
		var split = new SplitBuffer(fixed(3), scrollback);
		for (var i = 0; i < 8; i++)
			write(split, i, "r" + i);
		// Eight rows into a three-row viewport leave 8 - 3 = 5 rows in the scrollback, yet the
		// split still reads all eight from index 0.
		assertEquals(5, scrollback.getLimit());
		assertEquals("r0,r1,r2,r3,r4,r5,r6,r7,", read(split, 0, split.getLimit()));
	}

	@Test
	void splitMovesRowsPastTheViewportIntoUnboundedScrollback() {
		var split = new SplitBuffer(fixed(3), new ScrollBackBuffer());
		split.setWidth(6);
		for (var i = 0; i < 8; i++)
			write(split, i, "r" + i);
		assertEquals("r0,r1,r2,r3,r4,r5,r6,r7,", read(split, 0, split.getLimit()));
		// Reading the last scrollback row must not leave it pending, so scrolling goes on.
		write(split, 8, "r8");
		assertEquals("r4,r5,", read(split, 4, 6));
	}

	@Test
	void scrollBackBufferReadsBackEveryRowInBothModes() throws Exception {
		// Each Mode gets its own buffer, closed by try-with-resources; of 40 written rows both the
		// newest three and the first must read back.
		for (var mode : ScrollBackBuffer.Mode.values()) {
			try (var sb = new ScrollBackBuffer(mode)) {
				sb.setWidth(6);
				for (var i = 0; i < 40; i++)
					write(sb, i, "r" + i);
				assertEquals("r37,r38,r39,", read(sb, 37, 40), mode.name());
				assertEquals("r0,", read(sb, 0, 1), mode.name());
			}
		}
	}

	@Test
	void wideningBlanksTheNewColumns() {
		var data = fixed(2);
		data.clear(0, 2);
		data.get(0).set(0, 'a', 0, 0, 0, 0);
		data.deleteCharacters(1, 0, 1);
		// Going from 6 to 9 columns pads both rows with spaces, the blank row 1 included.
		data.setWidth(9);
		assertEquals("a        ", data.get(0).asString());
		assertEquals("         ", data.get(1).asString());
	}

	@Test
	void deletingLinesInsideARegionLeavesTheRowsOutsideIt() {
		var data = fixed(5);
		for (var i = 0; i < 5; i++)
			write(data, i, "r" + i);
		// The expected text shows r1 removed, r2 pulled up and a blank left just above r3, while
		// r0, r3 and r4 keep their rows.
		data.deleteLines(1, 1, 1, 3);
		assertEquals("r0,r2,,r3,r4,", read(data, 0, 5));
		var changes = new ArrayList<BufferData.ConfigurationChange>();
		data.addConfigurationListener((d, c) -> changes.addAll(List.of(c)));
		data.setSize(3);
		// The first change reported for the shrink to 3 carries the former size, 5.
		assertEquals(5, changes.get(0).getWas());
		var split = new SplitBuffer(fixed(5), fixed(10));
		for (var i = 0; i < 7; i++)
			write(split, i, "r" + i);
		// In the split r3 goes, r4 moves up and a blank opens at row 4, with r5 and r6 left in
		// place, even though the first two of the seven rows sit in the scrollback.
		split.deleteLines(3, 1, true, 3, 5, Optional.empty());
		assertEquals("r0,r1,r2,r4,,r5,r6,", read(split, 0, 7));
	}

	@Test
	void supplementaryCodePointsKeepTheirCells() {
		// Rows allocated at the width, so a move past the row's chars fails.
		var data = new FixedSizeInMemoryBufferData();
		data.setMaximumWidth(6);
		data.setWidth(6);
		data.setSize(2);
		write(data, 0, "abcdef");
		// The code point replaces 'c' as one cell but two chars, so six cells render as seven
		// chars.
		data.get(0).set(2, 0x1F600, 0, 0, 0, 0);
		assertEquals("ab\uD83D\uDE00def", data.get(0).asString());
		var text = CharBuffer.wrap("-XYZW");
		text.position(1);
		// The buffer's position skips the '-', so XYZW fills columns 0 to 3, overwriting the emoji
		// cell and 'd'.
		data.get(0).setCharacters(0, text);
		assertEquals("XYZWef", data.get(0).asString());
		write(data, 1, "\uD83D\uDE02\uD83D\uDE02cdef");
		var line = data.get(1);
		// Column 2 is the third cell, 'c', after two surrogate pairs, so cell indices count code
		// points rather than chars.
		line.set(2, 'X', 0, 0, 0, 0);
		assertEquals("\uD83D\uDE02\uD83D\uDE02Xdef", line.asString());
		line.set(1, 'Y', 0, 0, 0, 0);
		data.deleteCharacters(1, 0, 1);
		// Y replaces the second emoji; the delete drops the first cell, shifting the rest left and
		// blanking the last column.
		assertEquals("YXdef ", data.get(1).asString());
	}
}
