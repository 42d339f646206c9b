package com.sshtools.terminal.emulation.placements;

import com.sshtools.terminal.emulation.Viewport;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * The placements of a page, indexed by the buffer row they start on. Placements move with the
 * text, so whoever scrolls, inserts or deletes rows must {@link #shift} them too.
 */
public interface Placements {

	/**
	 * Identifies a placement given an ID by the host: the image it shows and its placement ID.
	 */
	public record Key(long imageId, long id) {
	}

	/**
	 * Holds nothing. Queries return empty results, deletions do nothing and adding or shifting
	 * throws UnsupportedOperationException.
	 */
	public final static Placements EMPTY = new Placements() {

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public Collection<Placement> row(Viewport<?, ?> viewport, int row) {
			return null;
		}

		@Override
		public long nextAutoPlacementId() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void shift(Viewport<?, ?> viewport, Viewport.InsertType dir, int from, int rows, int rangeStart,
				int rangeEnd) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Placement addPlacement(Placement placement) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void deletePlacement(long imageId, long id) {
		}

		@Override
		public void deletePlacement(long imageId) {
		}

		@Override
		public void deleteLastPlacement(long imageId) {
		}

		@Override
		public void deletePlacements(int x, int y, int z) {
		}

		@Override
		public Collection<Placement> getPlacements(long imageId) {
			return Collections.emptyList();
		}

		@Override
		public Collection<Placement> intersects(Viewport<?, ?> viewport, Set<Integer> rows, int minZ, int maxZ) {
			return Collections.emptyList();
		}

		@Override
		public Collection<Placement> intersects(Viewport<?, ?> viewport, int row, int len, int minZ, int maxZ) {
			return Collections.emptyList();
		}

		@Override
		public Collection<Placement> row(Viewport<?, ?> viewport, int row, int minZ, int maxZ) {
			return Collections.emptyList();
		}

		@Override
		public void deleteIntersects(int row, int len) {
		}

		@Override
		public Iterable<Placement> placements(int row, int len) {
			return Collections.emptyList();
		}

		@Override
		public void deletePlacement(Placement placement) {
		}

		@Override
		public void clear() {
		}
	};

	boolean isEmpty();

	/**
	 * The placements starting on a buffer row, or null when there are none.
	 */
	Collection<Placement> row(Viewport<?, ?> viewport, int row);

	/**
	 * A new ID for a placement the host gave no ID. Never 0.
	 */
	long nextAutoPlacementId();

	/**
	 * Moves placements with their rows when the text moves. With {@link Viewport.InsertType#SCROLL_UP}
	 * the rows <code>from</code> (at least <code>rangeStart</code>) to <code>rangeEnd - 1</code>
	 * move up by <code>rows</code>; with {@link Viewport.InsertType#SCROLL_DOWN} the same rows move
	 * down by <code>rows</code>. Whatever stood where a row lands is dropped.
	 */
	void shift(Viewport<?, ?> viewport, Viewport.InsertType dir, int from, int rows, int rangeStart, int rangeEnd);

	/**
	 * Adds a placement at its row.
	 * 
	 * @return the placement with the same key it replaced, or null
	 */
	Placement addPlacement(Placement placement);

	void deletePlacement(long imageId, long id);

	void deletePlacement(long imageId);

	void deleteLastPlacement(long imageId);

	/**
	 * Deletes placements at a column, row and z-index; -1 matches any.
	 */
	void deletePlacements(int x, int y, int z);

	Collection<Placement> getPlacements(long imageId);

	Collection<Placement> intersects(Viewport<?, ?> viewport, Set<Integer> rows, int minZ, int maxZ);

	Collection<Placement> intersects(Viewport<?, ?> viewport, int row, int len, int minZ, int maxZ);

	Collection<Placement> row(Viewport<?, ?> viewport, int row, int minZ, int maxZ);

	/**
	 * Deletes the placements starting on the rows <code>row</code> to <code>row + len - 1</code>.
	 */
	void deleteIntersects(int row, int len);

	/**
	 * The placements starting on the rows <code>row</code> to <code>row + len - 1</code>. The
	 * iterator's <code>remove()</code> deletes the placement returned last.
	 */
	Iterable<Placement> placements(int row, int len);

	void deletePlacement(Placement placement);

	void clear();
}
