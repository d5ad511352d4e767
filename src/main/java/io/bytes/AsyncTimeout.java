/*
 * Adds a watchdog to Timeout. Each enter() creates a fresh token and schedules a task on one
 * shared daemon thread. When the task runs, fire() checks under the instance lock that the token
 * is still current. exit() clears the token under the same lock, so for each arming either the
 * timeout fires or exit() wins, never both. Scheduled tasks are not cancelled; a stale one finds
 * its token replaced and does nothing.
 */
package io.bytes;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A timeout that a watchdog thread enforces: enter() arms it for timeoutMillis(), and if exit()
 * does not come first, timedOut() runs on the watchdog's thread.
 */
public class AsyncTimeout extends Timeout {
    /**
     * One thread serves every instance, so timedOut() calls run one after another and a slow one
     * delays the rest. The daemon flag keeps this thread from holding the JVM open.
     */
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "io.bytes watchdog");
        thread.setDaemon(true);
        return thread;
    });

    /** The token of the current arming, or null while not armed. */
    private Object armed;
    private boolean fired;

    public final void enter() {
        long timeout = timeoutMillis();
        // A timeout of zero or less schedules nothing, so timedOut() cannot run for this call.
        if (timeout <= 0) {
            return;
        }
        // Identity is all that matters here: a task from an earlier enter() still holds its old
        // token, so after a re-arm it fails the check in fire().
        Object token = new Object();
        synchronized (this) {
            armed = token;
            fired = false;
        }
        WATCHDOG.schedule(() -> {
            if (fire(token)) {
                timedOut();
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * This shares the instance lock with exit(), so flipping fired and clearing armed happen
     * together. A true result is returned at most once per token.
     */
    private synchronized boolean fire(Object token) {
        if (armed != token) {
            return false;
        }
        armed = null;
        fired = true;
        return true;
    }

    /**
     * Disarms the watchdog and returns true when it fired since enter().
     */
    public final synchronized boolean exit() {
        armed = null;
        // Reading and resetting together means a second exit() reports false.
        boolean result = fired;
        fired = false;
        return result;
    }

    /**
     * Runs on the watchdog's thread when the timeout passes before exit().
     */
    protected void timedOut() {
    }
}
