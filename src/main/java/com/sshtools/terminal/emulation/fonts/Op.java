/*
 * Glyph data kinds: bitmap rows, packed fill rectangles, or image path.
 */
package com.sshtools.terminal.emulation.fonts;

enum Op {
	SF_BITMAP, SF_FILLRECT, SF_IMAGE_RESOURCE
}
