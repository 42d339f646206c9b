package com.sshtools.terminal.emulation;

/**
 * A particular terminal emulation is able to provide keyboard modes.
 */
public interface KeyboardMode {
}
