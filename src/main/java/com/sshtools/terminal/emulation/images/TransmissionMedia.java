package com.sshtools.terminal.emulation.images;

public enum TransmissionMedia {

	/**
	 * Direct transmission of file-encoded data.
	 */
	DIRECT,
	/**
	 * File name, the payload sent is the path to a file that the terminal emulator
	 * must be able to read.
	 */
	FILE,
	/**
	 * Shared memory page object. The payload sent is the name to the object that is to be mapped into
	 * memory. The exact format of the name is system dependent.
	 */
	SHARED,
	/**
	 * Temporary file name, after which the terminal emulator must delete the data
	 * if the file is located in a well-known temporary file directory.
	 */
	TEMP_FILE;

	/**
	 * Unlike ImageType, an unrecognised letter throws instead of falling back to a default.
	 */
	public static TransmissionMedia fromCode(char code) {
		switch (code) {
		case 'd':
			return DIRECT;
		case 'f':
			return FILE;
		case 's':
			return SHARED;
		case 't':
			return TEMP_FILE;
		default:
			throw new IllegalArgumentException("No such code " + code);
		}
	}

	/**
	 * Returns the letter's char value. TEMP_FILE takes the default branch, so fromCode((char)
	 * toCode()) returns the same constant for every value.
	 */
	public int toCode() {
		switch (this) {
		case DIRECT:
			return 'd';
		case FILE:
			return 'f';
		case SHARED:
			return 's';
		default:
			return 't';
		}
	}

}
