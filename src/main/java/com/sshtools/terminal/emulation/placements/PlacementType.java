package com.sshtools.terminal.emulation.placements;

/**
 * What a {@link Placement} stands for on the page.
 */
public enum PlacementType {
	/**
	 * An image held in the display's image support, referenced by its image ID.
	 */
	IMAGE,
	/**
	 * A hyperlink over a range of cells.
	 */
	HREF
}
