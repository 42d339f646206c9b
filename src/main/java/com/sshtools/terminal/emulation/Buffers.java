package com.sshtools.terminal.emulation;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allocation of the byte buffers the emulator uses for rows, payloads and images.
 */
public final class Buffers {

	public static Logger LOG = LoggerFactory.getLogger(Buffers.class);

	private Buffers() {
	}

	/**
	 * Allocates a zero-filled heap buffer of exactly the given capacity, with position 0 and
	 * limit at the capacity.
	 * 
	 * @param size capacity in bytes
	 * @return buffer
	 */
	public static ByteBuffer allocateDefault(int size) {
		return ByteBuffer.allocate(size);
	}

	/**
	 * A byte buffer mapped onto a temporary file that grows on demand. The file is deleted when
	 * the buffer is closed. Growing maps a new, larger region and keeps the position, so any
	 * buffer obtained earlier from {@link #buffer()} must be fetched again after
	 * {@link #ensureHave(int)}.
	 */
	public static final class DynamicMemoryMappedByteBuffer implements Closeable {
		private final Path file;
		private final FileChannel channel;
		private MappedByteBuffer buffer;

		/**
		 * @param initialSize initial capacity in bytes
		 */
		public DynamicMemoryMappedByteBuffer(int initialSize) {
			try {
				file = Files.createTempFile("terminal", ".buf");
				file.toFile().deleteOnExit();
				channel = FileChannel.open(file, StandardOpenOption.READ, StandardOpenOption.WRITE);
				buffer = channel.map(MapMode.READ_WRITE, 0, Math.max(1, initialSize));
			} catch (IOException ioe) {
				throw new UncheckedIOException(ioe);
			}
		}

		/**
		 * @return the current mapping, positioned after the last byte written
		 */
		public MappedByteBuffer buffer() {
			return buffer;
		}

		/**
		 * Makes sure at least the given number of bytes remain after the current position,
		 * remapping the file at (at least) double its size when they do not.
		 * 
		 * @param bytes bytes needed
		 */
		public void ensureHave(int bytes) {
			if (buffer.remaining() < bytes) {
				var pos = buffer.position();
				var newSize = Math.max((long) buffer.capacity() * 2, (long) pos + bytes);
				if (newSize > Integer.MAX_VALUE)
					throw new IllegalStateException("Buffer may not exceed " + Integer.MAX_VALUE + " bytes.");
				if (LOG.isDebugEnabled())
					LOG.debug("Growing mapped buffer {} from {} to {} bytes", file, buffer.capacity(), newSize);
				buffer.force();
				try {
					buffer = channel.map(MapMode.READ_WRITE, 0, newSize);
				} catch (IOException ioe) {
					throw new UncheckedIOException(ioe);
				}
				buffer.position(pos);
			}
		}

		@Override
		public void close() throws IOException {
			try {
				channel.close();
			} finally {
				Files.deleteIfExists(file);
			}
		}
	}
}
