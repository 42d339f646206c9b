package com.sshtools.terminal.emulation.fonts;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a soft font file format, setting the font's size and adding its cells.
 */
public interface Loader {

	void load(TextSoftFont font, InputStream in) throws IOException;

}
