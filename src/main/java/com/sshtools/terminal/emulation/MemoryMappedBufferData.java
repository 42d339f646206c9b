package com.sshtools.terminal.emulation;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Implementation of {@link BufferData} that uses a memory mapped temporary file
 * for storage of the back buffer. This allows much larger storage capacities,
 * limited only by the size of the temporary directory and the number of open
 * files the VM has allocated.
 */
public class MemoryMappedBufferData extends AbstractByteBufferData {
	private MappedByteBuffer buffer;

	private RandomAccessFile randomAccessFile;

	private File file;

	private Object lock = new Object();

	public MemoryMappedBufferData(String charset) {
		super(charset);
	}

	@Override
	public int getMaximumSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected ByteBuffer getBuffer() {
		// Guards the lazy creation against a concurrent close().
		synchronized (lock) {
			if (buffer == null) {
				try {
					/*
					 * DO NOT DELETE THE FILE ON EXIT OR THE MAPPED BUFFER WILL NOT BE VALID! Instead, we have to the delete the file
					 * and close the channel ourselves.
					 */
					file = File.createTempFile("termbuf", "mmap");
					// The temp file only supplies a unique name. It is deleted at once, and the
					// "rw" open below creates it again, empty.
					file.delete();
					randomAccessFile = new RandomAccessFile(file, "rw");
					FileChannel fileChannel = randomAccessFile.getChannel();
					// Mapping past the end of the file extends it to Integer.MAX_VALUE bytes, the
					// largest single mapping possible.
					buffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, Integer.MAX_VALUE);
				} catch (IOException ioe) {
					throw new IllegalStateException("Failed to create memory mapped buffer file.", ioe);
				}
			}
			return buffer;
		}
	}

	@Override
	public void close() throws IOException {
		synchronized (lock) {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} finally {
					// The file is deleted even if closing the channel fails.
					file.delete();
				}
			}
		}
	}

	@Override
	public void setSize(int size) {
		int oldSize = getSize();
		// New rows are cleared because the file may still hold bytes from an earlier, larger size.
		if (size > oldSize) {
			super.setSize(size);
			clear(oldSize, size - oldSize);
		} else if (size < oldSize) {
			/* Brute force move of the last rows to the top, one row at a time */
			byte[] tmp = new byte[bytesPerRow()];
			ByteBuffer buf = getBuffer();
			// Keeps the last size rows and moves them to the top. For example, going from 100 to
			// 80 rows copies row 20 to 0 and row 99 to 79. Each source row lies after its
			// destination, so copying forwards never overwrites a row before it is read.
			for (int i = 0; i < size; i++) {
				int endRow = i + (oldSize - size);
				buf.position(endRow * bytesPerRow());
				buf.get(tmp);
				buf.position(i * bytesPerRow());
				buf.put(tmp);
			}
			super.setSize(size);
		}
	}
	
	public static void main(String[] args) throws Exception {
		try(MemoryMappedBufferData mmbd = new MemoryMappedBufferData("ISO-8859-1")) {
			testBuffer(mmbd);
		}
	}
}
