/*
 * Times three consume calls on a LeakyBucket built with 4 and requires the elapsed time, taken
 * from System.nanoTime and cut to milliseconds, to land in [700, 1500).
 */
package com.sshtools.terminal.emulation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class LeakyBucketTest {

	@Test
	void callsAreSpacedByTheRate() throws Exception {
		var bucket = new LeakyBucket(4);
		var start = System.nanoTime();
		bucket.consume();
		bucket.consume();
		bucket.consume();
		var ms = (System.nanoTime() - start) / 1_000_000;
		assertTrue(ms >= 700 && ms < 1500, "took " + ms);
	}
}
