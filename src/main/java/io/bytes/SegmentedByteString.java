/*
 * A ByteString whose bytes are spread across several arrays, addressed through the directory.
 * Random access first finds the segment with SegmentLookup.segmentIndex, then converts the logical
 * offset into an index in that segment's array. Range compares, startsWith, hashCode and write
 * walk the segments in order. utf8, toString and toAsciiLowercase first copy everything into one
 * contiguous array via flatten. The hash is cached in the inherited hash field.
 */
package io.bytes;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

// The directory holds each segment's cumulative end offset, followed by each segment's start position in its array.
public final class SegmentedByteString extends ByteString {

    public final transient byte[][] segments;
    public final transient int[] directory;

    public SegmentedByteString(final byte[][] segments, final int[] directory) {
        // The superclass gets EMPTY's data because the real bytes live in segments. Every method
        // here reads segments and directory instead.
        super(ByteString.EMPTY.data);
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public final int size() {
        // The last cumulative end is the total length. For example, segments of 3 and 5 bytes give
        // directory [3, 8, p0, p1] and size 8.
        int lastIndex = segments.length - 1;
        return directory[lastIndex];
    }

    @Override
    public final String utf8() {
        return new ByteString(flatten()).utf8();
    }

    @Override
    public final byte[] toByteArray() {
        return flatten();
    }

    @Override
    public final byte getByte(int pos) {
        int lastIndex = segments.length - 1;
        Bounds.checkOffsetAndCount(directory[lastIndex], pos, 1L);
        int s = SegmentLookup.segmentIndex(this, pos);
        // With directory [3, 8, 0, 2] and pos 5: s is 1, segmentStart is 3, segmentPos is 2, so
        // the byte is segments[1][4].
        int segmentStart = s == 0 ? 0 : directory[s - 1];
        int segmentPos = directory[segments.length + s];
        return segments[s][pos - segmentStart + segmentPos];
    }

    @Override
    public final boolean rangeEquals(int offset, final byte[] other, int otherOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Any out-of-range request returns false instead of throwing.
        if (offset >= 0 && offset <= size() - byteCount && otherOffset >= 0
                && otherOffset <= other.length - byteCount) {
            int end = byteCount + offset;
            int s = SegmentLookup.segmentIndex(this, offset);
            while (offset < end) {
                int segmentStart = s == 0 ? 0 : directory[s - 1];
                int segmentSize = directory[s] - segmentStart;
                int segmentPos = directory[segments.length + s];
                // count stops at whichever comes first, the end of this segment or the end of the
                // compared range, so each pass covers one segment piece.
                int count = Math.min(end, segmentSize + segmentStart) - offset;
                if (!Bounds.arrayRangeEquals(offset - segmentStart + segmentPos, otherOffset, count,
                        segments[s], other)) {
                    return false;
                }
                otherOffset += count;
                offset += count;
                s++;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean equals(final Object other) {
        if (other != this) {
            if (other instanceof ByteString) {
                ByteString byteString = (ByteString) other;
                // Sizes must match first. The content is then compared segment by segment against
                // the other string's rangeEquals.
                if (byteString.size() == size() && startsWith(byteString, size())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final boolean startsWith(final ByteString prefix, int byteCount) {
        Intrinsics.checkNotNullParameter(prefix, "other");
        // The prefix length may not exceed this string's size.
        if (size() - byteCount >= 0) {
            int s = SegmentLookup.segmentIndex(this, 0);
            int pos = 0;
            int prefixPos = 0;
            while (pos < byteCount) {
                int segmentStart = s == 0 ? 0 : directory[s - 1];
                int segmentSize = directory[s] - segmentStart;
                int segmentPos = directory[segments.length + s];
                int count = Math.min(byteCount, segmentSize + segmentStart) - pos;
                // The comparison is delegated to the prefix, passing this segment's array and the
                // offset within it.
                if (!prefix.rangeEquals(prefixPos, segments[s], pos - segmentStart + segmentPos, count)) {
                    return false;
                }
                prefixPos += count;
                pos += count;
                s++;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final ByteString toAsciiLowercase() {
        return new ByteString(flatten()).toAsciiLowercase();
    }

    @Override
    public final int hashCode() {
        // 0 means "not yet computed". Content whose hash is 0 is therefore recomputed on every
        // call.
        int h = hash;
        if (h != 0) {
            return h;
        }
        int length = segments.length;
        int s = 0;
        int result = 1;
        int segmentStart = 0;
        while (s < length) {
            int segmentPos = directory[length + s];
            int end = directory[s];
            byte[] data = segments[s];
            int segmentLimit = end - segmentStart + segmentPos;
            while (segmentPos < segmentLimit) {
                // Accumulates 31 * result + byte across all segments in order. The byte is signed,
                // so values of 0x80 and above add negatively.
                result = (result * 31) + data[segmentPos];
                ++segmentPos;
            }
            ++s;
            segmentStart = end;
        }
        hash = result;
        return result;
    }

    @Override
    public final void write(final Buffer buffer, int byteCount) {
        int s = SegmentLookup.segmentIndex(this, 0);
        int pos = 0;
        while (pos < byteCount) {
            int segmentStart = s == 0 ? 0 : directory[s - 1];
            int segmentSize = directory[s] - segmentStart;
            int segmentPos = directory[segments.length + s];
            int count = Math.min(byteCount, segmentSize + segmentStart) - pos;
            int start = pos - segmentStart + segmentPos;
            byte[] data = segments[s];
            // The new Segment points into the existing array range, not into a copy.
            Segment segment = new Segment(data, start, start + count, true);
            Segment head = buffer.head;
            // The buffer keeps a circular list. An empty buffer gets this segment as a self-linked
            // head, and otherwise the segment is pushed after the tail, head.prev.
            if (head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                Segment tail = head.prev;
                Intrinsics.checkNotNull(tail);
                tail.push(segment);
            }
            pos += count;
            ++s;
        }
        // The size is increased once by the full count, after all segments are linked.
        buffer.size += byteCount;
    }

    public final byte[] flatten() {
        byte[] data = new byte[size()];
        int length = segments.length;
        int s = 0;
        int pos = 0;
        int segmentEnd = 0;
        while (s < length) {
            int segmentPos = directory[length + s];
            int end = directory[s];
            byte[] segmentData = segments[s];
            int segmentSize = end - segmentEnd;
            // Copies this segment's live range into the output at the running position.
            ArraysKt.copyInto(segmentData, data, pos, segmentPos, segmentPos + segmentSize);
            pos += segmentSize;
            ++s;
            segmentEnd = end;
        }
        return data;
    }

    @Override
    public final String toString() {
        return new ByteString(flatten()).toString();
    }
}
