/*
 * Callbacks for pointer activity on a URI; only clicks must be handled, and the other events
 * default to doing nothing.
 */
package com.sshtools.terminal.emulation;

import java.net.URI;

public interface URIHandler {
    void clicked(URI url, int button) throws Exception;

    default void entered(URI url) {
    }

    default void exited(URI url) {
    }

    default void pressed(URI url, int button) {
    }

    default void released(URI url, int button) {
    }
}
