/*
 * Describes one kind of emulated terminal and gives a viewport what it needs to decode, map keys,
 * set the environment and make input. By default it has no status lines.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.decoder.DecodingManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public interface TerminalType {
	
	String getId();

	List<CharacterSet> getCharacterSets();

	Properties getKeymap();

	DecodingManager getDecoderManager();
	
	default int getStatusLines() {
		return 0;
	}

	Map<String, String> getEnvironment();

	Optional<VDUInput> createInput(TerminalViewport<?, ?, ?> terminal);
	
}
