/*
 * Tracks active file transfers and relays their lifecycle to registered listeners. startTransfer
 * records a transfer and asks listeners, in registration order, for the channel to write it to.
 * Progress calls are forwarded as they arrive. endTransfer or transferError tells listeners that
 * the transfer finished and drops it from the active list.
 */
package com.sshtools.terminal.emulation.transfers;

import com.sshtools.terminal.emulation.events.TransferListener;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferManager {

	private List<TransferListener> transferListeners = new LinkedList<>();
	private List<Transfer> activeTransfers = new CopyOnWriteArrayList<Transfer>();

	/**
	 * Add a new transfer listener.
	 * 
	 * @param l listener to add.
	 */
	public void addTransferListener(TransferListener l) {
		this.transferListeners.add(l);
	}

	/**
	 * Remove a transfer listener.
	 * 
	 * @param l listener to remove.
	 */
	public void removeTransferListener(TransferListener l) {
		this.transferListeners.remove(l);
	}

	public void transferProgress(Transfer transfer, long amount) {
		transferListeners.forEach(l -> l.progress(transfer, amount));
	}

	public List<Transfer> getTransfers() {
		// The view wraps the live list, so it reflects later starts and ends rather than being a
		// snapshot.
		return Collections.unmodifiableList(activeTransfers);
	}

	/**
	 * The first listener that returns a channel wins, and later listeners are not asked; if no
	 * listener returns one, the caller gets an IOException.
	 */
	public WritableByteChannel startTransfer(Transfer transfer) throws IOException {
		activeTransfers.add(transfer);
		for (TransferListener l : transferListeners) {
			var t = l.started(transfer);
			if (t.isPresent()) {
				return t.get();
			}
		}
		throw new IOException("File transfer rejected.");
	}

	public void endTransfer(Transfer transfer) {
		// The finally block removes the transfer even if a listener throws, though listeners after
		// the throwing one are not called.
		try {
			transferListeners.forEach(l -> l.complete(transfer, Optional.empty()));
		} finally {
			activeTransfers.remove(transfer);
		}
	}

	public void transferError(Transfer transfer, Exception error) {
		try {
			transferListeners.forEach(l -> l.complete(transfer, Optional.of(error)));
		} finally {
			activeTransfers.remove(transfer);
		}
	}
}
