package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.Modes;

/**
 * Receives the terminal's modes whenever one of them changes.
 */
public interface ModeChangeListener {

	void modesChanged(Modes modes);
}
