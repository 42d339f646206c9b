package com.sshtools.terminal.emulation;

/**
 * The leaky bucket algorithm ensures that all activities are throttled down to
 * some uniform rate. It is similar to the token bucket algorithm and it is
 * often used as a way to smooth out bursts of network traffic.
 */
public class LeakyBucket {
    protected float maxRate;
    protected long minTime;
    protected long lastSchedAction = System.currentTimeMillis();

    /**
	 * Creates a new instance of LeakyBucket.  The max rate should be given in actions per second. So to limit to at most 30
	 * actions per second pass 30.
	 *
	 * @param maxRate The maximum rate of this leaky bucket in actions per second
	 * @throws java.lang.Exception If the rate is less than or equal to 0
	 */
    public LeakyBucket(float maxRate) throws Exception {
        if (maxRate <= 0) {
            throw new Exception("Invalid rate");
        } else {
            this.maxRate = maxRate;
            // minTime is in whole milliseconds. At 30 per second, 1000 / 30 gives 33 ms, a little
            // faster than asked. Rates above 1000 give 0, so there is no delay.
            minTime = (long) (1000 / maxRate);
        }
    }

    /**
	 * Schedules a forced delay so as to steady out the rate. This blocks the calling thread so that we do not exceed the
	 * set max rate. 
     * 
     * @throws InterruptedException if the calling thread is interrupted while delayed.
	 */
    public void consume() throws InterruptedException {
        long curTime = System.currentTimeMillis();

        long timeLeft;

        synchronized (this) {
            // Slots are reserved under the lock so concurrent callers each get a distinct one. The
            // sleep happens outside the lock so waiting threads do not block one another.
            timeLeft = (lastSchedAction + minTime) - curTime;

            if (timeLeft > 0) {
                // The next slot advances from the last reserved slot rather than from now, so
                // queued callers stay minTime apart.
                lastSchedAction = lastSchedAction + minTime;
            } else {
                lastSchedAction = curTime;
            }
        }

        if (timeLeft > 0) {
            Thread.sleep(timeLeft);
        }
    }
}
