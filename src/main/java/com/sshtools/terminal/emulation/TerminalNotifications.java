/*
 * Lets the terminal raise a notification with a title and, optionally, a message and an action to
 * run.
 */
package com.sshtools.terminal.emulation;

import java.util.Optional;

public interface TerminalNotifications {

	default void notify(String title) {
		notify(title, Optional.empty(), Optional.empty());
	}

	void notify(String title, Optional<String> message, Optional<Runnable> action);

}
