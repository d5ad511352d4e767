/*
 * Checks that a SegmentedByteString over three partial arrays behaves like a plain ByteString of
 * the same ten bytes. The tests cover reads, out-of-range indexes, equality and hashing in both
 * directions, range comparisons across segment boundaries and past either end, and writes into a
 * Buffer that share the source arrays.
 */
package io.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentedByteStringTest {
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // "ABC" from position 2 of its array, "defGH" from 0, "IJ" from 1.
    private final byte[][] arrays = {bytes("..ABC"), bytes("defGH"), bytes("xIJ")};
    /**
     * The first three entries are cumulative ends (3, 8, 10); the last three are each array's
     * start offset (2, 0, 1).
     */
    private final SegmentedByteString segmented = new SegmentedByteString(arrays, new int[] {3, 8, 10, 2, 0, 1});
    private final ByteString plain = new ByteString(bytes("ABCdefGHIJ"));

    @Test
    public void readsLikeThePlainByteString() {
        assertEquals(10, segmented.size());
        // Position 4 falls in segment 1 (ends 3 to 8): 4 - 3 + 0 is index 1 of "defGH", which is
        // 'e'.
        assertEquals('e', segmented.getByte(4));
        // Position 8 is in segment 2: 8 - 8 + 1 is index 1 of "xIJ", which is 'I'.
        assertEquals('I', segmented.getByte(8));
        assertArrayEquals(plain.toByteArray(), segmented.toByteArray());
        assertEquals("ABCdefGHIJ", segmented.utf8());
        assertEquals(plain.toString(), segmented.toString());
        assertEquals(new ByteString(bytes("abcdefghij")), segmented.toAsciiLowercase());
        // 10 equals the size, so it is the first index out of range.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.getByte(10));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.getByte(-1));
    }

    @Test
    public void comparesAndHashesLikeThePlainByteString() {
        assertEquals(plain, segmented);
        assertEquals(segmented, plain);
        // Equal hashes let segmented and plain instances mix as keys in hash-based collections.
        assertEquals(plain.hashCode(), segmented.hashCode());
        assertNotEquals(segmented, new ByteString(bytes("ABCdefGHIK")));
        assertNotEquals(new ByteString(bytes("ABCdefGHI")), segmented);
        assertTrue(segmented.startsWith(new ByteString(bytes("ABCde")), 5));
        assertFalse(segmented.startsWith(new ByteString(bytes("ABCdx")), 5));
        // Ranges across a segment boundary, and out of either side.
        assertTrue(segmented.rangeEquals(2, bytes("xCdefG"), 1, 5));
        assertFalse(segmented.rangeEquals(2, bytes("xCdeFG"), 1, 5));
        // 8 + 3 runs past size 10, so this is false rather than an exception.
        assertFalse(segmented.rangeEquals(8, bytes("IJK"), 0, 3));
        assertFalse(segmented.rangeEquals(-1, bytes("AB"), 0, 1));
        // Offset 1 plus 2 bytes runs past the two-byte array.
        assertFalse(segmented.rangeEquals(0, bytes("AB"), 1, 2));
    }

    @Test
    public void writesIntoABufferSharingItsArrays() {
        Buffer buffer = new Buffer();
        // Appends "AB" from plain's first segment, then all ten segmented bytes.
        plain.write(buffer, 2);
        segmented.write(buffer, 10);
        assertEquals(12, buffer.size);
        StringBuilder read = new StringBuilder();
        Segment segment = buffer.head;
        do {
            read.append(new String(segment.data, segment.pos, segment.limit - segment.pos, StandardCharsets.UTF_8));
            segment = segment.next;
        } while (segment != buffer.head);
        assertEquals("ABABCdefGHIJ", read.toString());
        // head is plain's segment, so head.next is the first segmented piece, which reuses
        // arrays[0] and is marked shared.
        assertSame(arrays[0], buffer.head.next.data);
        assertTrue(buffer.head.next.shared);
        // The last ring entry reuses the third array.
        assertSame(arrays[2], buffer.head.prev.data);
    }
}
