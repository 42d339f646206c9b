package com.sshtools.terminal.emulation.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class LeakyBucketTest {

	@Test
	void callsAreSpacedByTheRate() throws Exception {
		var start = System.nanoTime() / 1_000_000;
		var bucket = new LeakyBucket(4);
		var times = new long[3];
		for (var i = 0; i < 3; i++) {
			bucket.consume();
			times[i] = System.nanoTime() / 1_000_000;
		}
		// Each call waits for its own slot, a quarter second after the one before; a late return of one
		// call does not move the slots after it.
		for (var i = 0; i < 3; i++)
			assertTrue(times[i] - start >= (i + 1) * 240, "call " + i + " at " + (times[i] - start));
	}
}
