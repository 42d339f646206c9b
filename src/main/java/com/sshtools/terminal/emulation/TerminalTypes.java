/*
 * Holds the terminal types found through ServiceLoader, keyed by id in the order they were found.
 * The holder class means the loading runs only on the first call to getInstance.
 */
package com.sshtools.terminal.emulation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public class TerminalTypes {

	private static class TerminalTypesHolder {
		private static final TerminalTypes INSTANCE = new TerminalTypes();
	}

	public static TerminalTypes getInstance() {
		return TerminalTypesHolder.INSTANCE;
	}

	private Map<String, TerminalType> terminalTypes = new LinkedHashMap<>();

	TerminalTypes() {
		for (var tt : ServiceLoader.load(TerminalType.class)) {
			// If a later type has an id already seen, it replaces the earlier one but keeps that
			// entry's place in the order.
			terminalTypes.put(tt.getId(), tt);
		}
	}

	/**
	 * The last type found is the default. If no types were loaded, the index is -1 and the array
	 * access throws.
	 */
	public TerminalType getDefault() {
		var arr = terminalTypes.values().toArray(new TerminalType[0]);
		return arr[arr.length - 1];
	}

	public TerminalType get(String id) {
		var t = terminalTypes.get(id);
		if (t == null)
			throw new IllegalArgumentException("No such terminal. " + id);
		return t;
	}

	public Set<String> getTypes() {
		return terminalTypes.keySet();
	}

}
