/*
 * Drives a DECEmulator by writing host bytes to it and checks the page buffer afterwards: bounded,
 * zero and unbounded scrollback, resizing with reflow, selection, live and copied views, scroll
 * regions and left-right margins, the alternate screen, ED 3 and RIS. The helpers build a terminal
 * with a given scrollback size, send UTF-8 strings and read back every buffer row.
 */
package com.sshtools.terminal.emulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.events.ViewportListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DefaultViewportTest {

	/**
	 * Scrollback 0 keeps no lines above the screen, a positive size keeps at most that many, and
	 * -1 keeps all of them, as the tests below show.
	 */
	private static DECEmulator<NullDisplay> emulator(int cols, int rows, int scrollback) {
		var e = new DECEmulator<NullDisplay>("xterm-256color", cols, rows);
		e.setScrollbackSize(scrollback);
		return e;
	}

	private static void write(DECEmulator<?> e, String s) throws IOException {
		e.write(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads up to the page limit, so scrollback rows are included; strip also drops leading
	 * spaces, so column positions are lost.
	 */
	private static List<String> rows(Viewport<?, ?> e) {
		var d = e.getPage().data();
		var l = new ArrayList<String>();
		for (var i = 0; i < d.getLimit(); i++)
			l.add(d.get(i).asString().strip());
		return l;
	}

	/**
	 * Line breaks go only between lines, so the cursor ends on the last line, just after its text.
	 */
	private static void lines(DECEmulator<?> e, int n) throws IOException {
		for (var i = 0; i < n; i++)
			write(e, (i == 0 ? "" : "\r\n") + "L" + i);
	}

	/* Scrollback through the emulator */
	@Test
	void scrollbackKeepsOldLinesUpToTheBound() throws IOException {
		var none = emulator(10, 3, 0);
		lines(none, 10);
		assertEquals(List.of("L7", "L8", "L9"), rows(none));

		var bounded = emulator(10, 3, 5);
		lines(bounded, 10);
		// 3 screen rows plus 5 scrollback rows keep the newest 8 of 10 lines, L2 to L9, so the
		// viewport starts at 8 - 3 = 5.
		assertEquals(List.of("L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9"), rows(bounded));
		assertEquals(5, bounded.getViewportStart());
		assertTrue(bounded.isScrolledToEnd());
		// Window base 1 shows buffer row 1, which holds L3 because L2 sits at row 0.
		bounded.setWindowBase(1);
		assertEquals("L3", bounded.viewport().getPage().data().get(0).asString().strip());
		bounded.scrollToEnd();
		assertEquals(5, bounded.getPage().windowBase());

		var unbounded = emulator(10, 3, -1);
		lines(unbounded, 10);
		assertEquals(10, rows(unbounded).size());
		assertEquals("L0", rows(unbounded).get(0));
		// All 10 lines are kept, and the cursor stays on screen row 2, the last one.
		assertEquals(2, unbounded.getLocalYClamped());
	}

	/* Resize */
	@Test
	void resizeReflowsWithScrollbackAndTellsListeners() throws IOException {
		var e = emulator(20, 4, 100);
		var told = new ArrayList<String>();
		e.addResizeListener((t, c, r, remote) -> told.add("resize " + c + "x" + r));
		e.addTerminalBufferListener(new ViewportListener() {
			@Override
			public void windowBaseChanged(int windowBase) {
			}

			@Override
			public void screenResize(int columns, int rows, boolean forceResize) {
				told.add("screen " + columns + "x" + rows);
			}

			@Override
			public void characterBufferChanged() {
			}
		});
		// The 26 letters wrap at 20 columns, and shrinking to 10 columns reflows them into three
		// rows; with scrollback 100 all five rows survive, and the cursor stays after "$ ".
		write(e, "abcdefghijklmnopqrstuvwxyz\r\nshort\r\n$ ");
		e.setScreenSize(10, 3, false);
		assertEquals(List.of("abcdefghij", "klmnopqrst", "uvwxyz", "short", "$"), rows(e));
		assertEquals(2, e.getLocalYClamped());
		assertEquals(2, e.getPage().cursorX());
		// The resize listener hears of the change before the viewport listener.
		assertEquals(List.of("resize 10x3", "screen 10x3"), told);

		// Without scrollback only the three rows that fit on the new screen remain.
		var fixed = emulator(20, 4, 0);
		write(fixed, "abcdefghijklmnopqrstuvwxyz\r\nshort\r\n$ ");
		fixed.setScreenSize(10, 3, false);
		assertEquals(List.of("uvwxyz", "short", "$"), rows(fixed));
		assertEquals(2, fixed.getLocalYClamped());
	}

	/* Selection and views */
	@Test
	void selectionTextAndReadOnlyViews() throws IOException {
		var e = emulator(20, 3, 10);
		write(e, "zero\r\nhello world-x.y foo\r\nsecond line\r\nthird");
		// "zero" has scrolled off, so screen row 0 is the hello line; the selected word takes in
		// '-' and '.'. selectAll below still includes the scrollback row.
		e.selectWord(8, 0);
		assertEquals("world-x.y", e.getSelection());
		e.selectLine(1);
		assertEquals("second line", e.getSelection());
		e.selectAll();
		assertEquals("zero\nhello world-x.y foo\nsecond line\nthird", e.getSelection());
		e.clearSelection();
		assertFalse(e.isSelected());

		// The live view shows the later write, the copy keeps the old text, and the live view
		// refuses edits.
		var live = e.viewport();
		var copy = e.viewportCopy();
		write(e, "\u001b[1;1HHELLO");
		assertEquals("HELLO world-x.y foo", live.getPage().data().get(0).asString().strip());
		assertEquals("hello world-x.y foo", copy.getPage().data().get(0).asString().strip());
		assertThrows(UnsupportedOperationException.class, () -> live.putChar('x'));
	}

	@Test
	void lineFeedAtBottomMarginScrollsOnlyTheRegion() throws IOException {
		var e = emulator(10, 5, 10);
		// Region rows 2 to 4: a line feed on row 4 drops B and leaves A and E alone; a reverse
		// index on row 2 pushes C and D down and drops X.
		write(e, "A\r\nB\r\nC\r\nD\r\nE\u001b[2;4r\u001b[4;1H\nX\u001b[2;1H\u001bMY");
		assertEquals(List.of("A", "Y", "C", "D", "E"), rows(e));
	}

	@Test
	void indexAndNextLineDoWhatLineFeedDoes() throws IOException {
		var e = emulator(10, 3, 100);
		// Index on the last row with scrollback adds a blank fourth buffer row.
		write(e, "L0\r\nL1\r\nL2\u001bD");
		assertEquals(List.of("L0", "L1", "L2", ""), rows(e));
		for (var seq : new String[] { "\u001bD", "\u001bE" }) {
			var below = emulator(10, 8, 0);
			// The cursor is on row 8, below the region's bottom margin, so neither sequence
			// scrolls anything.
			write(below, "0\r\n1\r\n2\r\n3\r\n4\r\n5\r\n6\r\n7\u001b[2;5r\u001b[8;1H" + seq);
			assertEquals(List.of("0", "1", "2", "3", "4", "5", "6", "7"), rows(below));
		}
	}

	@Test
	void characterAndColumnEditsStayInsideLeftRightMargins() throws IOException {
		var e = emulator(10, 3, 0);
		// Margins are columns 1 to 5; deleting column 2 drops 'b' and pulls "cde" left, while 'f'
		// in column 6 stays put. Inserting two blanks below then pushes 'e' out at the margin.
		write(e, "abcdef\u001b[?69h\u001b[1;5s\u001b[1;2H\u001b['~");
		assertEquals("acde f", e.getPage().data().get(0).asString().stripTrailing());
		write(e, "\u001b[1;2H\u001b[2@");
		assertEquals("a  cdf", e.getPage().data().get(0).asString().stripTrailing());
	}

	@Test
	void backAndForwardIndexShiftTheRegionAtItsMargins() throws IOException {
		var e = emulator(5, 2, 0);
		var d = e.getPage().data();
		// Back index at the left margin shifts each row right and drops its last character;
		// forward index at the right margin shifts it back left.
		write(e, "abcdefghij\u001b[1;1H\u001b6");
		assertEquals(List.of(" abcd", " fghi"), List.of(d.get(0).asString(), d.get(1).asString()));
		write(e, "\u001b[1;5H\u001b9");
		assertEquals(List.of("abcd", "fghi"), rows(e));
		// With margins at columns 2 to 4 only those columns shift, so 'd' and 'i' fall out.
		write(e, "\u001b[?69h\u001b[2;4s\u001b[1;2H\u001b6");
		assertEquals(List.of("a bc", "f gh"), rows(e));
	}

	@Test
	void alternateScreenKeepsCursorRowWithScrollback() throws IOException {
		var e = emulator(10, 3, 5);
		lines(e, 10);
		// After the cursor is homed, the alternate screen keeps it on row 0 even though the
		// primary page has scrollback.
		write(e, "\u001b[1;1H\u001b[?1049hA");
		assertEquals(0, e.getLocalYClamped());
		assertEquals("A", e.getPage().data().get(0).asString().strip());
	}

	@Test
	void resizeOnTheAlternateScreenStaysOnLeavingIt() throws IOException {
		for (var scrollback : new int[] { 0, 100 }) {
			var e = emulator(20, 4, scrollback);
			write(e, "\u001b[?1049h");
			e.setScreenSize(40, 10, false);
			// The size set on the alternate screen stays after leaving it, so row 10, column 40
			// can be addressed, and Z lands in the last cell of row 9.
			write(e, "\u001b[?1049l\u001b[10;40HZ");
			assertEquals(40, e.getColumns());
			assertEquals(10, e.getRows());
			assertEquals("Z", e.viewport().getPage().data().get(9).asString().substring(39, 40));
		}
	}

	@Test
	void putCharAtCursorWritesTheCursorRowOnceScrolled() throws IOException {
		var e = emulator(10, 3, 10);
		lines(e, 6);
		// After 6 lines and a carriage return the cursor is at column 0 of buffer row 5, so 'P'
		// replaces the 'L' of L5.
		write(e, "\r");
		e.putChar('P');
		assertEquals("P5", rows(e).get(5));
	}

	@Test
	void shrinkingScrollbackKeepsTheNewestLines() throws IOException {
		var e = emulator(10, 3, 100);
		lines(e, 60);
		// With 60 lines written, dropping the scrollback to 5 keeps 3 + 5 = 8 rows, the newest
		// ones.
		e.setScrollbackSize(5);
		assertEquals(List.of("L52", "L53", "L54", "L55", "L56", "L57", "L58", "L59"), rows(e));
	}

	@Test
	void changingScrollbackKindShowsTheScreen() throws IOException {
		var e = emulator(10, 3, 5);
		lines(e, 10);
		// Switching to unbounded scrollback still shows 3 screen rows, with L9 on the third.
		e.setScrollbackSize(-1);
		assertEquals(3, e.viewport().getRows());
		assertEquals("L9", e.viewport().getPage().data().get(2).asString().strip());
	}

	@Test
	void lineFeedWithLeftRightMarginsScrollsOnlyTheirColumns() throws IOException {
		var e = emulator(10, 3, 10);
		// The 30 characters fill three rows. Margins are columns 3 to 6 and the region is rows 1
		// to 3, so the line feed moves only those four columns up a row and blanks them on row 3.
		write(e, "aaaaaaaaaabbbbbbbbbbcccccccccc\u001b[?69h\u001b[3;6s\u001b[1;3r\u001b[3;3H\n");
		assertEquals(List.of("aabbbbaaaa", "bbccccbbbb", "cc    cccc"), rows(e));
	}

	@Test
	void shrinkingWithoutScrollbackKeepsTheCursorOnItsRow() throws IOException {
		var e = emulator(20, 8, 0);
		// Shrinking from 8 rows to 3 keeps the cursor row and the two above it; after the cursor
		// moves to row 2, shrinking to 2 drops the row below it instead.
		lines(e, 8);
		e.setScreenSize(20, 3, false);
		assertEquals(List.of("L5", "L6", "L7"), rows(e));
		assertEquals(2, e.getLocalYClamped());
		write(e, "\u001b[2;1H");
		e.setScreenSize(20, 2, false);
		assertEquals(List.of("L5", "L6"), rows(e));
		assertEquals(1, e.getLocalYClamped());
	}

	/* ED 3 drops the scrollback: the cursor keeps its screen row and every row stays readable */
	@Test
	void clearingScrollbackKeepsTheCursorRowAndRowsReadable() throws IOException {
		var wrapped = emulator(3, 4, -1);
		// After ED 3 and a line feed the buffer holds five rows, all empty.
		write(wrapped, "abcdefghijklmnopqrstuvwxyz0123456789\u001b[3J\n");
		assertEquals(List.of("", "", "", "", ""), rows(wrapped));

		var resized = emulator(12, 10, -1);
		resized.setScreenSize(21, 6, false);
		// The cursor moves down as far as it can; after the shrink, ED 3 and a tab, X must still
		// land on the third screen row of the copied view.
		write(resized, "\u001b[10B");
		resized.setScreenSize(10, 3, false);
		write(resized, "\u001b[3J\tX");
		assertEquals(List.of("", "", "X"), rows(resized.viewportCopy()));
	}

	/* RIS clears the screen and scrollback, homes the cursor and resets the margins */
	@Test
	void hardResetKeepsTheScrollbackSize() throws IOException {
		for (var scrollback : new int[] { 100, -1 }) {
			var e = emulator(10, 3, scrollback);
			lines(e, 6);
			// RIS keeps the scrollback size but blanks every screen row; the five new lines are
			// then the only buffer rows, so the old scrollback and the region are gone.
			write(e, "\u001b[2;3r\u001bc");
			assertEquals(scrollback, e.getScrollbackSize());
			for (var row = 0; row < 3; row++)
				assertEquals("", e.getPage().data().get(e.displayRowToBufferRow(row)).asString().strip());
			lines(e, 5);
			assertEquals(List.of("L0", "L1", "L2", "L3", "L4"), rows(e));
		}
	}

	/* A scrollback set while the alternate screen is shown is the primary page's */
	@Test
	void scrollbackSetOnTheAlternateScreenGoesToThePrimaryPage() throws IOException {
		var e = emulator(10, 3, 0);
		write(e, "P\u001b[?1049hA");
		// The alternate page still shows A, and after leaving it and feeding three lines, P stays
		// at buffer row 0, so the primary page kept its scrollback.
		e.setScrollbackSize(-1);
		assertEquals("A", rows(e).get(0));
		write(e, "\u001b[?1049l\r\n\n\n");
		assertEquals(-1, e.getScrollbackSize());
		assertEquals("P", rows(e).get(0));
	}
}
