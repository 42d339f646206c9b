package com.sshtools.terminal.emulation.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class LeakyBucketTest {

	@Test
	void callsAreSpacedByTheRate() throws Exception {
		var bucket = new LeakyBucket(4);
		var times = new long[3];
		for (var i = 0; i < 3; i++) {
			bucket.consume();
			times[i] = System.nanoTime() / 1_000_000;
		}
		for (var i = 1; i < 3; i++)
			assertTrue(times[i] - times[i - 1] >= 240, "gap " + (times[i] - times[i - 1]));
	}
}
