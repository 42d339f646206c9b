/*
 * Contract for a codepoint-keyed set of glyph cells of one nominal size, with range queries, bulk
 * edits and drawing a glyph scaled into a cell rectangle on a canvas.
 */
package com.sshtools.terminal.emulation.fonts;

import com.sshtools.terminal.emulation.VDUCharacterCanvas;
import com.sshtools.terminal.emulation.images.ImageSupport;

import java.util.List;

public interface SoftFont {
	int width();

	int height();

	List<SoftCell> cells();

	void clear();

	void add(SoftCell cell);

	int getStartCodepoint();

	int getEndCodepoint();

	void removeCellsOfWidth(int cellWidth);

	boolean inSoftFont(int codepoint);

	SoftCell get(int codepoint);

	<I> void drawChar(VDUCharacterCanvas<I> g, int c, int x, int y, int cw, int ch, ImageSupport<I> imageSupport);

}
