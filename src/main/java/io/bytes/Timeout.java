/*
 * Per-wait timeout and overall deadline settings, which AsyncTimeout and callers of throwIfReached
 * enforce.
 */
package io.bytes;

import java.io.InterruptedIOException;

/**
 * A time limit for an operation: a timeout for each wait, and a deadline for the whole.
 */
public class Timeout {
    private long timeoutMillis;
    private long deadlineMillis;
    private boolean hasDeadline;

    /**
     * The longest a single wait may take, in milliseconds; 0 for none.
     */
    public Timeout timeout(long duration) {
        // No check is made on the value; AsyncTimeout.enter treats zero or less as no timeout.
        timeoutMillis = duration;
        return this;
    }

    public long timeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Ends the operation duration milliseconds from now.
     */
    public Timeout deadline(long duration) {
        // The deadline is fixed as an absolute wall-clock time when this is called, so a clock
        // change moves it.
        deadlineMillis = System.currentTimeMillis() + duration;
        hasDeadline = true;
        return this;
    }

    public void throwIfReached() throws InterruptedIOException {
        // Without a deadline this never throws. The per-wait timeout is not checked here.
        if (hasDeadline && System.currentTimeMillis() >= deadlineMillis) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
