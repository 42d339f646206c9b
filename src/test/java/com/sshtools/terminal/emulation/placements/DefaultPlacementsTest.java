/*
 * Checks how DefaultPlacements keeps image placements keyed by row as lines are inserted, deleted,
 * iterated, removed and copied. add places a one-cell image at column 0 of a row with an auto id.
 * rows encodes each placement as imageId * 100 + row, so 204 means image 2 on row 4.
 */
package com.sshtools.terminal.emulation.placements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.emulator.DECEmulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DefaultPlacementsTest {

	private final DECEmulator<?> term = new DECEmulator<>();
	private final DefaultPlacements placements = new DefaultPlacements();

	private void add(int imageId, int row) {
		placements.addPlacement(new Placement.Builder(PlacementType.IMAGE).withRef(imageId)
				.withTypes(Placement.SizeType.CELLS, Placement.SizeType.CELLS).withBounds(0, row, 1, 1)
				.withAutoId(placements.nextAutoPlacementId()).build());
	}

	private List<Long> rows(int from, int len) {
		var l = new ArrayList<Long>();
		for (var p : placements.placements(from, len))
			l.add(p.imageId() * 100 + p.row());
		return l;
	}

	@Test
	void shiftMovesRowsWithTheirText() {
		add(1, 2);
		add(2, 3);
		add(3, 4);
		// Insert 1 line at row 2 in rows 0..5: rows 2..4 move down one.
		placements.shift(term, Viewport.InsertType.SCROLL_DOWN, 2, 1, 2, 5);
		assertEquals(List.of(103L, 204L, 305L), rows(0, 10));
		// Delete 2 lines at row 1: rows 3.. move up two, row 3 lands on 1.
		placements.shift(term, Viewport.InsertType.SCROLL_UP, 3, 2, 1, 6);
		assertEquals(List.of(101L, 202L, 303L), rows(0, 10));
	}

	@Test
	void iteratorVisitsEveryRowAndRemoves() {
		add(1, 0);
		add(2, 1);
		add(3, 2);
		// Visiting rows 1 and 2 removes images 2 and 3 through the iterator.
		for (var it = placements.placements(1, 2).iterator(); it.hasNext();) {
			it.next();
			it.remove();
		}
		// A row that has been emptied no longer has an entry.
		assertNull(placements.row(term, 1));
		add(4, 5);
		// Only image 4, on row 5, is deleted; image 1 on row 0 remains.
		placements.deletePlacements(-1, 5, -1);
		assertEquals(List.of(100L), rows(0, 10));
	}

	@Test
	void intersectsVisitsEveryPlacementOfEveryRow() {
		add(1, 16);
		add(2, 1);
		// Image 3 has no auto id and spans rows 1 to 3 at column 1.
		placements.addPlacement(new Placement.Builder(PlacementType.IMAGE).withRef(3)
				.withTypes(Placement.SizeType.CELLS, Placement.SizeType.CELLS).withBounds(1, 1, 1, 3).build());
		// Row 16 comes first in the map; a taller placement stands behind row 1's first.
		assertEquals(List.of(2L, 3L), placements.intersects(term, 0, 2, 0, 0).stream().map(Placement::imageId).toList());
		// Row 2 has no placement of its own, yet image 3 reaches it from row 1.
		assertEquals(List.of(3L), placements.intersects(term, 2, 1, 0, 0).stream().map(Placement::imageId).toList());
		// A lookup by the set holding 3 returns only image 3.
		assertEquals(List.of(3L), placements.intersects(term, Set.of(3), 0, 0).stream().map(Placement::imageId).toList());
	}

	@Test
	void copiedRowsCanBeEdited() {
		add(1, 5);
		// Copies two rows starting from row 5; image 1 ends up on row 0 of the copy, since
		// deleting row 0 empties it.
		var copy = new DefaultPlacements(placements, 5, 2, term);
		copy.deletePlacements(-1, 0, -1);
		assertTrue(copy.isEmpty());
	}
}
