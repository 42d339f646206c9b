/*
 * Maps image types to and from numeric codes; PNG and UNKNOWN both encode as 100, which decodes to
 * PNG.
 */
package com.sshtools.terminal.emulation.images;

public enum ImageType {

	RGB, RGBA, PNG, UNKNOWN;

	public static ImageType fromCode(int code) {
		switch (code) {
		case 24:
			return RGB;
		case 32:
			return RGBA;
		case 100:
			return PNG;
		default:
			return UNKNOWN;
		}
	}

	public int toCode() {
		switch (this) {
		case RGB:
			return 24;
		case RGBA:
			return 32;
		default:
			return 100;
		}
	}

	/**
	 * Bytes of raw pixel data, e.g. RGBA at 10 by 2 gives 80; for other types it returns -1.
	 */
	public int payloadSize(int width, int height) {
		switch(this) {
		case RGB:
			return 3 * width * height;
		case RGBA:
			return 4 * width * height;
		default:
			return -1;
		}
	}
}
