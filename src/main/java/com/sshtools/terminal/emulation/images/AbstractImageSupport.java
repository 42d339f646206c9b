/*
 * Keeps decoded images in memory under IDs, within two budgets: total bytes and number of images.
 * Both addImage forms resolve the ID, make room by evicting the oldest entries, then store a
 * wrapper and add its byte size to a running total. Subclasses supply the image itself by decoding
 * or loading it. The map keeps insertion order, so iteration, and therefore eviction, starts with
 * the oldest image. An ID that is replaced keeps its old position. Subclasses also supply image
 * sizes and may react to deletes and clears.
 */
package com.sshtools.terminal.emulation.images;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractImageSupport<I> implements ImageSupport<I> {

	public static Logger LOG = LoggerFactory.getLogger(AbstractImageSupport.class);

	/**
	 * 104,857,600 bytes, compared against the sum of byteSize over all stored images.
	 */
	private static final long DEFAULT_MAX_MEMORY = 100 * 1024 * 1024;
	private static final long DEFAULT_MAX_IMAGES = 5000;

	/**
	 * Immutable entry for one stored image. byteSize is what it adds to memoryTaken, and the same
	 * amount is subtracted on deletion, replacement or eviction.
	 */
	public static class ImageDataWrapper<I> implements ImageRef {



		private final TransmissionMedia media;
		private final ImageType type;
		private final long id;
		private final int width;
		private final int height;
		private final I img;
		private final int byteSize;

		private ImageDataWrapper(TransmissionMedia media, ImageType type, long id, int width, int height, I img, int byteSize) {
			this.img = img;
			this.media = media;
			this.type = type;
			this.id = id;
			this.width = width;
			this.height = height;
			this.byteSize = byteSize;
		}

		@Override
		public TransmissionMedia media() {
			return media;
		}

		@Override
		public ImageType type() {
			return type;
		}

		@Override
		public long id() {
			return id;
		}

		@Override
		public int width() {
			return width;
		}

		@Override
		public int height() {
			return height;
		}

		public I image() {
			return img;
		}

		public int byteSize() {
			return byteSize;
		}

	}

	private Map<Long, ImageDataWrapper<I>> images = Collections.synchronizedMap(new LinkedHashMap<>());
	private volatile long memoryTaken = 0;
	/**
	 * Generated IDs count up from Integer.MAX_VALUE + 1, above any fixed ID that getNextId
	 * accepts, so the two ranges never collide; the first generated ID is 2147483648.
	 */
	private long nextGeneratedId = Integer.MAX_VALUE;
	private long maxMemory = DEFAULT_MAX_MEMORY;
	private long maxImages = DEFAULT_MAX_IMAGES;

	/**
	 * The size charged is data.remaining(), read before decoding, so it counts payload bytes
	 * rather than the decoded image. The stored width and height come from the decoded image, not
	 * from the arguments.
	 */
	@Override
	public final ImageRef addImage(long id, TransmissionMedia media, ImageType type, int width, int height, ByteBuffer data) throws IOException {
		id = getNextId(id);
		int sz = data.remaining();
		checkSpace(sz);
		checkImages(1);
		var bim = createImage(media, type, width, height, data);
		ImageDataWrapper<I> idata = new ImageDataWrapper<>(media, type, id, getImageWidth(bim), getImageHeight(bim), bim, sz);
		// If eviction already removed the old entry for this ID, put returns null and its bytes
		// are not subtracted twice.
		var previous = images.put(id, idata);
		if (previous != null) {
			memoryTaken -= previous.byteSize;
		}
		memoryTaken += sz;
		if(LOG.isTraceEnabled())
			LOG.trace("Added image with ID {} using {} of type {} of size {} x {}", id, media, type, idata.width(), idata.height());
		return idata;
	}

	/**
	 * A width or height of 0 means use the loaded image's own value. The size charged is
	 * getImageSize of the loaded image, and the media is recorded as FILE.
	 */
	@Override
	public final ImageRef addImage(long id, ImageType type, int width, int height, URL resource) throws IOException {
		if(LOG.isTraceEnabled())
			LOG.trace("Adding image with ID {} from resource {}", id, resource);
		id = getNextId(id);
		I bim = loadImage(resource);
		int sz = getImageSize(bim);
		checkSpace(sz);
		checkImages(1);
		ImageDataWrapper<I> idata = new ImageDataWrapper<>(TransmissionMedia.FILE, type,  id,
				width == 0 ? getImageWidth(bim) : width, height == 0 ? getImageHeight(bim) : height,  bim, sz);
		var previous = images.put(id,  idata);
		if (previous != null) {
			memoryTaken -= previous.byteSize;
		}
		memoryTaken += sz;
		return idata;
	}

	private void checkImages(long sz) {
		if (sz + images.size() > maxImages)
			compactImages(sz);
	}

	private void checkSpace(long sz) {
		if (sz + memoryTaken > maxMemory)
			compact(sz);
	}

	/**
	 * Removes the oldest entry unconditionally, then keeps removing while more than maxImages -
	 * slotsRequired remain. For example, with maxImages 5000, 5000 stored and 1 slot needed, one
	 * removal leaves 4999 and the loop stops. It throws only if the map is empty at the start.
	 */
	private void compactImages(long slotsRequired) {
		var it = images.values().iterator();
		if (it.hasNext()) {
			do {
				var img = it.next();
				memoryTaken -= img.byteSize;
				it.remove();
			} while (it.hasNext() && images.size() > maxImages - slotsRequired);
		} else
			throw new IllegalArgumentException(MessageFormat.format(
					"Required slots of {0} will not fit in the available slots of {1}", slotsRequired, freeImages()));
	}

	/**
	 * Evicts the same way but by bytes: with a 100 MiB limit, 99 MiB used and 2 MiB needed, it
	 * removes the oldest entries until at most 98 MiB is used. If the map empties first the loop
	 * just ends and the add goes ahead; it throws only when nothing was stored at the start.
	 */
	private void compact(long freeRequired) {
		var it = images.values().iterator();
		if (it.hasNext()) {
			do {
				var img = it.next();
				it.remove();
				memoryTaken -= img.byteSize;
			} while (it.hasNext() && memoryTaken > maxMemory - freeRequired);
		} else
			throw new IllegalArgumentException(MessageFormat.format(
					"Required space of {0} will not fit in the available memory of {1} ({2} images)", freeRequired,
					freeMemory(), images.size()));
	}

	/**
	 * An ID of 0 asks for a generated ID; any other value up to Integer.MAX_VALUE is used as
	 * given, and larger values are rejected. The method locks the synchronized map itself, which
	 * shares the map's own lock with clear's reset of the counter.
	 */
	private long getNextId(long id) {
		synchronized(images) {
			if (id == 0) {
				id = ++nextGeneratedId;
			} else if (id > Integer.MAX_VALUE)
				throw new IllegalArgumentException(String.format("Invalid fixed image ID %d.", id));
		}
		return id;
	}

	/**
	 * Only explicit deletion calls onDelete; evictions and clear remove entries without it.
	 */
	@Override
	public final void deleteImage(long id) {
		if(LOG.isTraceEnabled())
			LOG.trace(String.format("Deleting image %d", id));
		var removed = images.remove(id);
		if(removed != null) {
			memoryTaken -= removed.byteSize;
			onDelete(removed);
		}
	}

	@Override
	public final boolean hasImage(long id) {
		return images.containsKey(id);
	}

	@Override
	public final I getImage(long id) {
		var idata = images.get(id);
		return idata == null ? null : idata.img;
	}

	@Override
	public final ImageRef getImageData(long id) {
		return images.get(id);
	}

	/**
	 * onClear runs before the map is emptied, so subclasses can still walk images(). Generated IDs
	 * then start over at Integer.MAX_VALUE + 1.
	 */
	@Override
	public final void clear() {
		if(LOG.isTraceEnabled())
			LOG.trace(String.format("Clearing %d images", images.size()));
		synchronized (images) {
			onClear();
			images.clear();
			memoryTaken = 0;
			nextGeneratedId = Integer.MAX_VALUE;
		}
	}

	@Override
	public long usedImages() {
		return images.size();
	}

	@Override
	public long usedMemory() {
		return memoryTaken;
	}

	@Override
	public long maxMemory() {
		return maxMemory;
	}

	@Override
	public long freeMemory() {
		return maxMemory() - usedMemory();
	}

	@Override
	public long freeImages() {
		return maxImages() - usedImages();
	}

	@Override
	public long maxImages() {
		return maxImages;
	}

	/**
	 * A requirement of 0 evicts at once down to the new limit if current use exceeds it;
	 * setMaxImages does the same by count.
	 */
	@Override
	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
		checkSpace(0);
	}

	@Override
	public void setMaxImages(long maxImages) {
		this.maxImages = maxImages;
		checkImages(0);
	}

	protected abstract I createImage(TransmissionMedia media, ImageType type, int width, int height, ByteBuffer data) throws IOException;

	protected abstract int getImageSize(I image);

	/**
	 * A live view of the stored entries, oldest first.
	 */
	protected Collection<ImageDataWrapper<I>> images() {
		return images.values();
	}

	protected void onDelete(ImageDataWrapper<I> remove) {
	}

	protected void onClear() {
	}

	protected abstract int getImageWidth(I image);

	protected abstract int getImageHeight(I image);

}
