/*
 * Declares a closable screen of columns and rows, with pixel size, resizing, resets and colors.
 */
package com.sshtools.terminal.emulation;

import java.io.Closeable;

public interface View extends Closeable {
	int getColumns();

	int getRows();

	int getPixelWidth();

	int getPixelHeight();

	void setScreenSize(int columns, int rows, boolean remote);

	void hardReset();

	void softReset();

	Colors getColors();
}
