package com.sshtools.terminal.emulation.fonts;

/**
 * Chooses the font each code point is drawn with. F is the toolkit's native font type.
 */
public interface FontManager<F> {

	/**
	 * A font chosen for a code point. soft is true when the glyph comes from a soft font rather
	 * than the native font.
	 */
	public record ResolvedFont<F>(FontSpec spec, F font, boolean soft) {
	}

	/**
	 * The font used when no other one is chosen.
	 */
	ResolvedFont<F> getDefault();

	/**
	 * The font that draws codepoint, falling back to {@link #getDefault()}.
	 */
	ResolvedFont<F> resolve(int codepoint);

	/**
	 * The number of cells codepoint takes, e.g. 2 for a wide character.
	 */
	int getCharacterPoints(int codepoint);

	/**
	 * All fonts that may be selected, in the order an index (OSC 50 "#n") counts them.
	 */
	FontSpec[] getFontSpecs();

}
