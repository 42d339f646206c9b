/*
 * Implements URIHandler with five empty callbacks, so subclasses override only the URI enter,
 * exit, press, release or click events they need.
 */
package com.sshtools.terminal.emulation;

import java.net.URI;

public class URIHandlerAdapter implements URIHandler {

	@Override
	public void entered(URI uri) {
	}

	@Override
	public void pressed(URI uri, int button) {
	}

	@Override
	public void exited(URI uri) {
	}

	@Override
	public void released(URI uri, int button) {
	}

	@Override
	public void clicked(URI uri, int button) {
	}

}
