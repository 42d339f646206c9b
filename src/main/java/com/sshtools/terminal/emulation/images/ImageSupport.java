/*
 * Declares an image store keyed by long IDs, with limits on bytes and on image count. The
 * overloads without type or size pass UNKNOWN and 0 by 0. The Path forms turn the path into a file
 * URL and delegate to the URL form.
 */
package com.sshtools.terminal.emulation.images;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Path;

public interface ImageSupport<I> {

	/**
	 * Metadata of a stored image, as returned by addImage and getImageData.
	 */
	public interface ImageRef {

		TransmissionMedia media();

		ImageType type();
		
		long id();

		int width();

		int height();

	}

	ImageRef getImageData(long id);

	default ImageRef addImage(long id, Path resourcePath) throws IOException {
		return addImage(id, ImageType.UNKNOWN, 0, 0, resourcePath);
	}

	ImageRef addImage(long id, TransmissionMedia media, ImageType type, int width, int height, ByteBuffer data) throws IOException;

	default ImageRef addImage(long id, URL resource) throws IOException {
		return addImage(id, ImageType.UNKNOWN, 0, 0, resource);
	}

	default ImageRef addImage(long id, ImageType type, int width, int height, Path resourcePath) throws IOException {
		return addImage(id, type, width, height, resourcePath.toUri().toURL());
	}

	ImageRef addImage(long id, ImageType type, int width, int height, URL resource) throws IOException;

	void deleteImage(long id);

	boolean hasImage(long id);

	I getImage(long id);

	void clear();

	long usedMemory();

	long maxMemory();

	long usedImages();

	long maxImages();

	void setMaxMemory(long maxMemory);

	void setMaxImages(long maxImages);

	long freeMemory();

	long freeImages();

	/**
	 * Called by the URL form of addImage to get the image before it is charged and stored.
	 */
	I loadImage(URL resource);

}
