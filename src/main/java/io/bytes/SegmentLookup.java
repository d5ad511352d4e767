/*
 * Maps a byte position in a SegmentedByteString to the array that holds it.
 */
package io.bytes;

import java.util.Arrays;

public final class SegmentLookup {
    private SegmentLookup() {
    }

    /**
     * The index of the segment that holds pos: the first whose cumulative end is past pos.
     */
    public static int segmentIndex(SegmentedByteString byteString, int pos) {
        // Searches for pos + 1 among the cumulative ends. With ends {3, 8, 10}, pos 2 finds 3 at
        // index 0, and pos 3 misses and inserts at 1.
        int i = Arrays.binarySearch(byteString.directory, 0, byteString.segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }
}
