/*
 * Names terminal features in a process-wide registry, so code can look one up by name or list them
 * all. The registry is a singleton created on first use through a holder class and pre-filled with
 * the graphics protocol constants. Callers may register or deregister features later. Registration
 * order is kept, and duplicates collapse because a set is used.
 */
package com.sshtools.terminal.emulation;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Generic mechanism for controlling which terminal features are supported.
 * Features may be registered and deregistered at runtime.
 */
public interface Feature {

	public enum GraphicsProtocols implements Feature {
		KITTY, ITERM, SIXEL
	}

	String name();
	
	default boolean defaultState() {
		return true;
	}

	final static class Registry {
		private Set<Feature> features = new LinkedHashSet<Feature>();

		public final static Registry get() {
			return Holder.instance;
		}

		public void register(Feature... features) {
			this.features.addAll(Arrays.asList(features));
		}

		public void deregister(Feature... features) {
			this.features.removeAll(Arrays.asList(features));
		}

		public Set<Feature> features() {
			// The result is a read-only view, so it reflects later registrations.
			return Collections.unmodifiableSet(features);
		}

		private final static class Holder {
			private final static Registry instance = new Registry();

			static {
				instance.register(GraphicsProtocols.values());
			}
		}

		public Optional<Feature> get(String name) {
			// If two registered features share a name, the one registered first is returned.
			return features.stream().filter(f -> f.name().equals(name)).findFirst();
		}
	}
}
