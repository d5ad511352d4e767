/*
 * Holds the head of the segment ring and the total byte count.
 */
package io.bytes;

/**
 * Bytes held in a circular list of segments; head is null while the buffer is empty.
 */
public final class Buffer {
    public Segment head;
    public long size;
}
