/*
 * Each method returns a new array one element longer, holding the old contents followed by the new
 * value, and leaves the input unchanged. Appending n times therefore copies O(n²) elements.
 */
package com.sshtools.terminal.emulation.util;

/**
 * Simple functions for adding a single element onto primitive arrays.
 */
public class ArrayUtils {

	public static int[] appendTo(int[] data, int datum) {
		int[] t = new int[data.length + 1];
		System.arraycopy(data, 0, t, 0, data.length);
		t[t.length - 1] = datum;
		return t;
	}
	
	public static char[] appendTo(char[] characters, char character) {
		char[] t = new char[characters.length + 1];
		System.arraycopy(characters, 0, t, 0, characters.length);
		t[t.length - 1] = character;
		return t;
	}

}
