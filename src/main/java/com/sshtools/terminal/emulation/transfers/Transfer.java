package com.sshtools.terminal.emulation.transfers;

import java.util.Optional;

/**
 * Represents an incoming or outgoing file transfer. Instances of this record
 * should be considered to be immutable by implementations. Any changes must
 * result in a new instance being created.
 */
public record Transfer(Direction direction, Optional<String> filename, Optional<Long> size) {

	/**
	 * A transfer is only ever an upload or a download.
	 */
	public enum Direction {
		UPLOAD, DOWNLOAD;
	}

}
