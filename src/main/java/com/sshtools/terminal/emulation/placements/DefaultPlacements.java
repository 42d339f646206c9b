/*
 * Tracks image placements on the terminal grid, indexed by the row each one is anchored at. Two
 * maps are kept in step: one from rows to their placement lists, and one from the key of each
 * keyed placement to its current row, so replacing or deleting by key needs no scan. Adds, moves
 * and deletes by key or by image ID update both maps and drop row lists that become empty, and
 * isEmpty relies on that. shift moves whole rows when the screen scrolls. The intersects queries
 * return new lists sorted with Placement::sort.
 */
package com.sshtools.terminal.emulation.placements;

import com.sshtools.terminal.emulation.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPlacements implements Placements {

	private static final int DEFAULT_ROW_PLACEMENTS_ARRAY = 10;

	public static Logger LOG = LoggerFactory.getLogger(DefaultPlacements.class);

	/**
	 * Maps each row to the placements anchored there; each list is re-sorted with Placement::sort
	 * on every add.
	 */
	private Map<Integer, List<Placement>> rowPlacements = new HashMap<>();
	/**
	 * Reverse index from key to current row, held only for placements that have a key. It must
	 * change whenever such a placement moves to another row or is removed.
	 */
	private Map<Placements.Key, Integer> placementRow = new HashMap<>();
	/**
	 * The first ID handed out is 2, because incrementAndGet increments before it returns.
	 */
	private final AtomicLong autoPlacementId = new AtomicLong(1);

	public DefaultPlacements() {
	}

	/**
	 * Copies rows row to row+len-1 of view into a new set rebased to start at 0, translating each
	 * placement by -row; for example, row 10 of view becomes row 0 here.
	 */
	public DefaultPlacements(Placements view, int row, int len, Viewport<?, ?> viewport) {
		if (!view.isEmpty()) {
			for (var i = 0; i < len; i++) {
				var placements = view.row(viewport, row + i);
				if (placements != null) {
					for (var p : placements) {
						if (p.hasKey())
							placementRow.put(p.key(), i);
					}
					rowPlacements.put(i, new ArrayList<>(placements.stream().map(p -> p.translate(-row)).toList()));
				}
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return rowPlacements.isEmpty();
	}

	/**
	 * Returns the live list for the row, or null when nothing is anchored there; changes made
	 * through the list bypass the key index.
	 */
	@Override
	public Collection<Placement> row(Viewport<?, ?> viewport, int row) {
		return rowPlacements.get(row);
	}

	@Override
	public long nextAutoPlacementId() {
		return autoPlacementId.incrementAndGet();
	}
	
	/**
	 * Only SCROLL_UP and SCROLL_DOWN are accepted; any other type throws.
	 */
	@SuppressWarnings("incomplete-switch")
	@Override
	public void shift(Viewport<?, ?> viewport, Viewport.InsertType dir, int from, int rows, int rangeStart, int rangeEnd) {
		switch (dir) {
		case SCROLL_UP:
			// Ascending order: each row moves to a lower index that was already moved out, so
			// nothing is overwritten before it has moved. For example, with rows 1 and range 0 to
			// 5, row 0 goes to -1, then row 1 to 0, row 2 to 1, and so on.
			for (var i = Math.max(rangeStart, from); i < rangeEnd; i++) {
				move(viewport, i, i - rows);
			}
			break;
		case SCROLL_DOWN:
			// Descending order, for the same reason: each row moves to a higher index that was
			// already moved out.
			for (var i = rangeEnd - 1; i >= Math.max(rangeStart, from); i--) {
				move(viewport, i, i + rows);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Clears the destination row first, removing its placements and their keys. It then translates
	 * the source placements by to - from into the destination, keeping their sorted order, and
	 * re-indexes their keys. The source is carried over only when to > -viewport.getRows(); for
	 * example, with 24 rows a target of -23 is kept and -24 is not.
	 */
	private void move(Viewport<?, ?> viewport, int from, int to) {
		if (from != to) {
			var fromPlacements = rowPlacements.get(from);
			var toPlacements = rowPlacements.get(to);
			if (toPlacements != null) {
				for (var p : toPlacements) {
					if (p.hasKey())
						placementRow.remove(p.key());
				}
				rowPlacements.remove(to);
			}
			if (fromPlacements != null && to > -viewport.getRows()) {
				toPlacements = rowPlacements(to);
				for (var p : fromPlacements) {
					p = p.translate(to - from);
					toPlacements.add(p);
					if (p.hasKey())
						placementRow.put(p.key(), p.row());
				}
				rowPlacements.remove(from);
			}
		}

	}

	/**
	 * A placement with id > 0 is indexed by (image ID, id). If that key already had a row, the
	 * equal placement there is removed and returned as the one replaced; otherwise null is
	 * returned. Placements with id 0 or less are never indexed, so they can't be found by key
	 * later.
	 */
	@Override
	public Placement addPlacement(Placement placement) {
		Placement wasPlacement = null;
		int row = placement.row();
		var r = rowPlacements(row);
		if (placement.id() > 0) {
			var wasRow = placementRow.put(new Key(placement.imageId(), placement.id()), row);
			if (wasRow != null) {
				/* Was in another row, remove it there */
				var wasRowPlacements = rowPlacements.get(wasRow);
				if (wasRowPlacements != null) {
					var wasIdx = wasRowPlacements.indexOf(placement);
					if (wasIdx != -1) {
						wasPlacement = wasRowPlacements.get(wasIdx);
						wasRowPlacements.remove(wasIdx);
					}
					// The old row is kept when it is also the new row, because r is that same list
					// and is about to receive the placement; removing it would drop the addition
					// from the map.
					if (wasRowPlacements.isEmpty() && wasRow != row) {
						rowPlacements.remove(wasRow);
					}
					if(LOG.isTraceEnabled())
						LOG.trace("Replacing placement {}", placement.id());
				}
			} else {
				if(LOG.isTraceEnabled())
					LOG.trace(String.format("Add placement %s", placement));
			}
		} else {
			if(LOG.isTraceEnabled())
				LOG.trace(String.format("Add placement %s", placement));
		}
		r.add(placement);
		Collections.sort(r, Placement::sort);
		return wasPlacement;
	}

	/**
	 * Finds the row through the key index, then removes the first placement there with that key
	 * and drops the row if it is left empty; an unknown key does nothing.
	 */
	@Override
	public void deletePlacement(long imageId, long id) {
		if (id == 0 || imageId == 0)
			throw new IllegalArgumentException("Both image ID and placement ID needed");
		if(LOG.isTraceEnabled())
			LOG.trace(String.format("Deleting placement imageId=%d, placementId=%d", imageId, id));
		var key = new Placements.Key(imageId, id);
		var row = placementRow.remove(key);
		if (row != null) {
			var l = rowPlacements.get(row);
			if (l != null) {
				var it = l.iterator();
				while (it.hasNext()) {
					var p = it.next();
					if (p.hasKey() && p.key().equals(key)) {
						if(LOG.isTraceEnabled())
							LOG.trace(String.format("Found placement %s to delete", p));
						it.remove();
						if (l.isEmpty()) {
							rowPlacements.remove(row);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Scans every row, because placements without a key are not indexed. Emptied rows are removed
	 * through the outer iterator so the values view is not modified while it is being iterated.
	 */
	@Override
	public void deletePlacement(long imageId) {
		if(LOG.isTraceEnabled())
			LOG.trace("Deleting all placements with imageId {}", imageId);
		var oit = rowPlacements.values().iterator();
		while (oit.hasNext()) {
			var l = oit.next();
			var it = l.iterator();
			while (it.hasNext()) {
				var p = it.next();
				if (p.imageId() == imageId) {
					if(LOG.isTraceEnabled())
						LOG.trace("Found placement {} to delete", p);
					it.remove();
					if (p.hasKey()) {
						placementRow.remove(p.key());
					}
				}
			}
			if (l.isEmpty()) {
				oit.remove();
			}
		}
	}

	@Override
	public void deleteLastPlacement(long imageId) {
		if(LOG.isTraceEnabled())
			LOG.trace("Deleting last placement with imageId {}", imageId);
		// The last is the image's last placement in the highest-numbered row that has one.
		Placement was = null;
		for (var l : rowPlacements.values()) {
			for (var p : l) {
				if (p.imageId() == imageId && (was == null || p.row() >= was.row()))
					was = p;
			}
		}
		if (was != null) {
			// deletePlacement(Placement) edits only the row list, so the key index entry is
			// removed here separately.
			deletePlacement(was);
			if (was.hasKey()) {
				placementRow.remove(was.key());
			}
			if(LOG.isTraceEnabled())
				LOG.trace("Found placement {} to delete", was);
		}
	}

	/**
	 * Each of x, y and z must match exactly, with y compared against the anchor row, and -1 means
	 * any value. For example, (-1, 3, -1) removes everything anchored on row 3, and (-1, -1, -1)
	 * removes all placements.
	 */
	@Override
	public void deletePlacements(int x, int y, int z) {
		if(LOG.isTraceEnabled())
			LOG.trace("Deleting placements that intersect {}, {}, {}", x, y , z);
		var oit = rowPlacements.values().iterator();
		while (oit.hasNext()) {
			var l = oit.next();
			var it = l.iterator();
			while (it.hasNext()) {
				var p = it.next();
				if ((z == -1 || z == p.z()) && (x == -1 || x == p.x()) && (y == -1 || y == p.row())) {
					it.remove();
					if (p.hasKey()) {
						placementRow.remove(p.key());
					}
				}
			}
			if (l.isEmpty()) {
				oit.remove();
			}
		}
	}

	/**
	 * The order follows the HashMap iteration over rows and is not sorted, unlike the intersects
	 * results.
	 */
	@Override
	public Collection<Placement> getPlacements(long imageId) {
		var s = new ArrayList<Placement>(DEFAULT_ROW_PLACEMENTS_ARRAY);
		for (var r : rowPlacements.values()) {
			for (var p : r) {
				if (p.imageId() == imageId) {
					s.add(p);
				}
			}
		}
		return s;
	}

	@Override
	public Collection<Placement> intersects(Viewport<?, ?> viewport, Set<Integer> rows, int minZ, int maxZ) {
		var s = new ArrayList<Placement>(DEFAULT_ROW_PLACEMENTS_ARRAY);
		for (var r : rowPlacements.values()) {
			if (r.isEmpty())
				continue;
			// Each placement of the row is tested, as their heights differ. The z range is inclusive.
			for (var f : r) {
				// The break adds a placement only once, even when it covers several of the
				// requested rows.
				for (Integer i : rows) {
					if (f.intersects(viewport, i, 1, minZ, maxZ)) {
						s.add(f);
						break;
					}
				}
			}
		}
		Collections.sort(s, Placement::sort);
		return s;
	}

	@Override
	public Collection<Placement> intersects(Viewport<?, ?> viewport, int row, int len, int minZ, int maxZ) {
		var s = new ArrayList<Placement>(DEFAULT_ROW_PLACEMENTS_ARRAY);
		var end = row + len;
		for (var r : rowPlacements.values()) {
			if (r.isEmpty())
				continue;
			// The first placement's row stands for the whole list. Rows at or past end are
			// skipped, but earlier rows are still tested because a tall placement can reach down
			// into the range. For example, row 5 with len 3 gives end 8, so row 8 is skipped.
			Placement f = r.iterator().next();
			if (f.row() >= end) {
				continue;
			} else
				s.addAll(r.stream().filter(p -> p.intersects(viewport, row, len, minZ, maxZ)).toList());
		}
		Collections.sort(s, Placement::sort);
		return s;
	}

	/**
	 * Unlike row(viewport, row), this returns a new list, empty rather than null, holding only the
	 * placements anchored on this row that pass the z filter.
	 */
	@Override
	public Collection<Placement> row(Viewport<?, ?> viewport, int row, int minZ, int maxZ) {
		var s = new ArrayList<Placement>(DEFAULT_ROW_PLACEMENTS_ARRAY);
		var placements = rowPlacements.get(row);
		if (placements != null) {
			for (var r : placements) {
				if (r.intersects(viewport, row, 1, minZ, maxZ))
					s.add(r);
			}
		}
		return s;
	}

	/**
	 * Drops the lists for rows row to row+len-1; placements anchored above the range are left in
	 * place even if they extend into it.
	 */
	@Override
	public void deleteIntersects(int row, int len) {
		for (var i = row; i < row + len; i++) {
			rowPlacements.remove(i);
		}
	}

	/**
	 * Lazily walks rows row to row+len-1 in order and skips rows with no list. remove() deletes
	 * the last returned placement from its row list and from the key index, and drops the row if
	 * it becomes empty.
	 */
	@Override
	public Iterable<Placement> placements(int row, int len) {
		return new Iterable<>() {
			@Override
			public Iterator<Placement> iterator() {
				return new Iterator<Placement>() {
					private final int end = row + len;
					private int idx = row;
					private Iterator<Placement> it;
					private Iterator<Placement> lastIt;
					private List<Placement> list;
					private List<Placement> lastList;
					private int lastRow;
					private Placement next;
					private Placement last;

					// Fills next only when it is empty, so repeated hasNext calls don't advance.
					// idx is not incremented after a placement is taken, so it still names that
					// placement's row.
					void checkNext() {
						if (next == null) {
							for (;;) {
								if (idx >= end) {
									break;
								} else {
									if (it == null) {
										list = rowPlacements.get(idx);
										if (list == null)
											idx++;
										else
											it = list.iterator();
									} else {
										if (it.hasNext()) {
											next = it.next();
											break;
										} else {
											it = null;
											idx++;
										}
									}
								}

							}
						}
					}

					@Override
					public boolean hasNext() {
						checkNext();
						return next != null;
					}

					@Override
					public Placement next() {
						checkNext();
						// The iterator, list and row are saved here because a later hasNext may
						// already move it and list on to the next row.
						last = next;
						lastIt = it;
						lastList = list;
						lastRow = idx;
						next = null;
						return last;
					}

					@Override
					public void remove() {
						lastIt.remove();
						if (last.hasKey())
							placementRow.remove(last.key());
						if (lastList.isEmpty())
							rowPlacements.remove(lastRow);
					}
				};
			}
		};
	}

	/**
	 * Finds the list from placement.row() and removes the first equal entry. The key index is not
	 * touched, so a caller that needs it updated does so itself, as deleteLastPlacement does.
	 */
	@Override
	public void deletePlacement(Placement placement) {
		if(LOG.isTraceEnabled())
			LOG.trace(String.format("Deleting placements %s", placement));
		int row = placement.row();
		var p = rowPlacements(row);
		p.remove(placement);
		if (p.isEmpty())
			rowPlacements.remove(row);
	}

	/**
	 * Get-or-create: an empty list made here stays in the map until a caller fills or removes it.
	 */
	List<Placement> rowPlacements(int row) {
		var l = rowPlacements.get(row);
		if (l == null) {
			l = new ArrayList<>(DEFAULT_ROW_PLACEMENTS_ARRAY);
			rowPlacements.put(row, l);
		}
		return l;
	}

	/**
	 * The auto placement ID counter is not reset and keeps counting after a clear.
	 */
	@Override
	public void clear() {
		if(LOG.isTraceEnabled())
			LOG.trace(String.format("Clear %d row placements", rowPlacements.size()));
		rowPlacements.clear();
	}
}
