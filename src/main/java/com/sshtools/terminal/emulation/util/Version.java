package com.sshtools.terminal.emulation.util;

/**
 * The library's version, as the jar's manifest gives it.
 */
public class Version {

	private Version() {
	}

	/**
	 * @return the implementation version from the manifest, or "DEV" when run from classes
	 */
	public static String getVersion() {
		var v = Version.class.getPackage().getImplementationVersion();
		return v == null ? "DEV" : v;
	}
}
