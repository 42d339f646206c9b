package com.sshtools.terminal.emulation.placements;

import com.sshtools.terminal.emulation.Viewport;

import java.util.Objects;

/**
 * Something placed on the page over a block of cells, such as an image. Placements are
 * immutable; {@link #translate(int)} gives a moved copy. The row is a buffer row.
 * <p>
 * Two placements are equal when they have the same type, image, placement ID and automatic
 * ID, wherever they stand, so a moved copy equals the original.
 */
public record Placement(PlacementType type, long imageId, long id, long autoId, int x, int row, int width,
		int height, SizeType widthType, SizeType heightType, int xOffset, int yOffset, int imageX, int imageY,
		int imageWidth, int imageHeight, int z, boolean preserveAspect) {

	/**
	 * The unit of a placement's width or height.
	 */
	public enum SizeType {
		/**
		 * Pixels.
		 */
		PX,
		/**
		 * Character cells.
		 */
		CELLS,
		/**
		 * Percentage of the viewport's width or height.
		 */
		RATIO
	}

	/**
	 * Builds a {@link Placement}. Sizes default to pixels, everything else to 0.
	 */
	public final static class Builder {
		private final PlacementType type;
		private long imageId;
		private long id;
		private long autoId;
		private int x;
		private int row;
		private int width;
		private int height;
		private SizeType widthType = SizeType.PX;
		private SizeType heightType = SizeType.PX;
		private int xOffset;
		private int yOffset;
		private int imageX;
		private int imageY;
		private int imageWidth;
		private int imageHeight;
		private int z;
		private boolean preserveAspect;

		public Builder(PlacementType type) {
			this.type = type;
		}

		/**
		 * The ID of the image shown.
		 */
		public Builder withRef(long imageId) {
			this.imageId = imageId;
			return this;
		}

		/**
		 * The placement ID the host gave, 0 for none.
		 */
		public Builder withId(long id) {
			this.id = id;
			return this;
		}

		/**
		 * An ID from {@link Placements#nextAutoPlacementId()} for a placement the host gave no ID.
		 */
		public Builder withAutoId(long autoId) {
			this.autoId = autoId;
			return this;
		}

		public Builder withTypes(SizeType widthType, SizeType heightType) {
			this.widthType = widthType;
			this.heightType = heightType;
			return this;
		}

		/**
		 * Column and buffer row of the top left cell, and the size in the units of
		 * {@link #withTypes(SizeType, SizeType)}.
		 */
		public Builder withBounds(int x, int row, int width, int height) {
			return withPosition(x, row).withDimension(width, height);
		}

		public Builder withPosition(int x, int row) {
			this.x = x;
			this.row = row;
			return this;
		}

		public Builder withDimension(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		/**
		 * Pixel offset inside the top left cell.
		 */
		public Builder withOffsets(int xOffset, int yOffset) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			return this;
		}

		/**
		 * Top left pixel of the part of the image shown.
		 */
		public Builder withImagePosition(int imageX, int imageY) {
			this.imageX = imageX;
			this.imageY = imageY;
			return this;
		}

		/**
		 * Pixel size of the part of the image shown, 0 for all of it.
		 */
		public Builder withImageDimension(int imageWidth, int imageHeight) {
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
			return this;
		}

		public Builder withZ(int z) {
			this.z = z;
			return this;
		}

		public Builder withPreserveAspect() {
			return withPreserveAspect(true);
		}

		public Builder withPreserveAspect(boolean preserveAspect) {
			this.preserveAspect = preserveAspect;
			return this;
		}

		public Placement build() {
			return new Placement(type, imageId, id, autoId, x, row, width, height, widthType, heightType, xOffset,
					yOffset, imageX, imageY, imageWidth, imageHeight, z, preserveAspect);
		}
	}

	/**
	 * Orders by z-index, then column.
	 */
	public static int sort(Placement p1, Placement p2) {
		var c = Integer.compare(p1.z, p2.z);
		return c == 0 ? Integer.compare(p1.x, p2.x) : c;
	}

	/**
	 * Only placements the host gave an ID have a key.
	 */
	public boolean hasKey() {
		return id > 0;
	}

	public Placements.Key key() {
		return new Placements.Key(imageId, id);
	}

	/**
	 * A copy moved down by <code>rows</code> (up when negative).
	 */
	public Placement translate(int rows) {
		return new Placement(type, imageId, id, autoId, x, row + rows, width, height, widthType, heightType, xOffset,
				yOffset, imageX, imageY, imageWidth, imageHeight, z, preserveAspect);
	}

	/**
	 * Number of rows covered, at least 1. Pixel sizes are rounded up to whole cells.
	 */
	public int rows(Viewport<?, ?> viewport) {
		switch (heightType) {
		case CELLS:
			return Math.max(1, height);
		case RATIO:
			return Math.max(1, (int) Math.ceil(viewport.getRows() * height / 100d));
		default:
			return Math.max(1, (int) Math.ceil((double) (height + yOffset)
					/ Math.max(1, viewport.getDisplay().getCharacterHeight())));
		}
	}

	/**
	 * Number of columns covered, at least 1. Pixel sizes are rounded up to whole cells.
	 */
	public int cols(Viewport<?, ?> viewport) {
		switch (widthType) {
		case CELLS:
			return Math.max(1, width);
		case RATIO:
			return Math.max(1, (int) Math.ceil(viewport.getColumns() * width / 100d));
		default:
			return Math.max(1, (int) Math.ceil((double) (width + xOffset)
					/ Math.max(1, viewport.getDisplay().getCharacterWidth())));
		}
	}

	/**
	 * Whether any of the rows <code>row</code> to <code>row + len - 1</code> is covered.
	 */
	public boolean intersects(Viewport<?, ?> viewport, int row, int len) {
		return this.row < row + len && this.row + rows(viewport) > row;
	}

	/**
	 * As {@link #intersects(Viewport, int, int)}, for a z-index from minZ to maxZ inclusive.
	 */
	public boolean intersects(Viewport<?, ?> viewport, int row, int len, int minZ, int maxZ) {
		return z >= minZ && z <= maxZ && intersects(viewport, row, len);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Placement))
			return false;
		var other = (Placement) obj;
		return type == other.type && imageId == other.imageId && id == other.id && autoId == other.autoId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, imageId, id, autoId);
	}
}
