package com.sshtools.terminal.emulation.events;

/**
 * Listens to a {@link com.sshtools.terminal.emulation.VDUScrollBar}.
 */
public interface ScrollListener {
}
