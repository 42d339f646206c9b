/*
 * Throttles callers to roughly maxRate consume calls per second by sleeping until the next
 * scheduled slot; lastSchedAction is the shared schedule and is updated under the object's lock.
 */
package com.sshtools.terminal.emulation.util;

public class LeakyBucket {

	protected float maxRate;

	protected long minTime;
	protected long lastSchedAction;

	public LeakyBucket(float maxRate) {
		this.lastSchedAction = System.currentTimeMillis();

		if (maxRate <= 0) {
			throw new IllegalArgumentException("Invalid rate");
		}
		this.maxRate = maxRate;
		// Truncated to whole milliseconds: a rate of 3 gives 333 ms, and a rate above 1000 gives
		// 0, so consume never sleeps.
		this.minTime = (long) (1000.0f / maxRate);
	}

	public void consume() throws InterruptedException {
		long curTime = System.currentTimeMillis();
		long timeLeft;
		synchronized (this) {
			timeLeft = (lastSchedAction + minTime) - curTime;
			// When a caller is early, the next slot is booked one interval on, so concurrent
			// callers queue at successive intervals; the sleep happens outside the lock.
			if (timeLeft > 0) {
				lastSchedAction += minTime;
			} else {
				lastSchedAction = curTime;
			}
		}
		if (timeLeft <= 0) {
			return;
		}
		Thread.sleep(timeLeft);
	}
}
