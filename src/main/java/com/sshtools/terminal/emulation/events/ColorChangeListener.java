/*
 * Callback that receives a changed Colors value together with one of three Type constants tagging
 * the change.
 */
package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.Colors;

public interface ColorChangeListener {
	
	public enum Type {
		REPAINT,
		REFRESH,
		NONE
	}
	
	void colorsChanged(Type type, Colors colors);
}
