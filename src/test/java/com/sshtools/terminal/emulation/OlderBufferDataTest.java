/*
 * Runs the main method of InMemoryBufferData and of MemoryMappedBufferData with standard output
 * captured, then checks that the text after the first "Grow width" marker still holds rows 1014
 * and 1023. runMain swaps System.out for an ISO-8859-1 PrintStream over a byte array and puts it
 * back in finally, so a throwing main cannot leave output redirected.
 */
package com.sshtools.terminal.emulation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class OlderBufferDataTest {

	private static String runMain(Class<?> clazz) throws Exception {
		var out = System.out;
		var bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "ISO-8859-1"));
		try {
			// The cast passes the empty array as the one String[] argument instead of spreading it
			// as the varargs list.
			clazz.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		return bytes.toString("ISO-8859-1");
	}

	@Test
	void buffersExerciseRunsToTheEnd() throws Exception {
		for (var clazz : new Class<?>[] { InMemoryBufferData.class, MemoryMappedBufferData.class }) {
			var out = runMain(clazz);
			// Shrinking from 1024 to 10 rows keeps the newest rows, which survive the width changes.
			var grow = out.substring(out.indexOf("Grow width"));
			assertTrue(grow.contains(">> Hello line 1014!"), clazz.getSimpleName());
			assertTrue(grow.contains(">> Hello line 1023!"), clazz.getSimpleName());
		}
	}
}
