/*
 * A Timeout that never fires: both setters ignore their argument and return this, and
 * throwIfReached does nothing.
 */
package io.bytes;

public final class NoOpTimeout extends Timeout {
    @Override
    public final Timeout timeout(long duration) {
        return this;
    }

    @Override
    public final void throwIfReached() {
    }

    @Override
    public final Timeout deadline(long duration) {
        // duration is ignored.
        return this;
    }
}
