package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.transfers.Transfer;

import java.nio.channels.WritableByteChannel;
import java.util.Optional;

/**
 * Told of file transfers the host starts. The first listener to return a channel accepts the
 * transfer and receives its bytes.
 */
public interface TransferListener {

	Optional<WritableByteChannel> started(Transfer transfer);

	void progress(Transfer transfer, long amount);

	void complete(Transfer transfer, Optional<Exception> error);
}
