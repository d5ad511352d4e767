/*
 * A node of Buffer's circular doubly linked list that views the range data[pos, limit).
 */
package io.bytes;

/**
 * A piece of a Buffer: the bytes data[pos, limit), linked to its neighbours in the buffer's
 * circular list. A shared segment's array is also held elsewhere and must not be written.
 */
public final class Segment {
    public final byte[] data;
    public int pos;
    public int limit;
    public final boolean shared;
    public Segment next;
    public Segment prev;

    public Segment(byte[] data, int pos, int limit, boolean shared) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
    }

    /**
     * Links segment right after this one and returns it.
     */
    public Segment push(Segment segment) {
        // next must already be set, so this segment has to be in a ring; one alone links to
        // itself. The new node takes its links before its neighbours are changed, since next is
        // overwritten last.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
