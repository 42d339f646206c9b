package com.sshtools.terminal.emulation.fonts;

import java.util.Objects;

/**
 * A toolkit-neutral font description. Two specs are the same font when their names match.
 */
public class FontSpec {

	private final String name;

	public FontSpec(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(name, ((FontSpec) obj).name);
	}

}
