/*
 * Static range checks for byte arrays: one throws on a bad offset and count, the other compares
 * two ranges with no checks of its own.
 */
package io.bytes;

public final class Bounds {
    private Bounds() {
    }

    /**
     * Throws ArrayIndexOutOfBoundsException unless [offset, offset + byteCount) lies in [0, size).
     */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing the two values flags either one being negative through the sign bit. Subtracting
        // instead of adding avoids overflow. Example: size 10, offset 8, byteCount 3 gives 2 < 3,
        // so it throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /**
     * True when byteCount bytes of a from aOffset equal those of b from bOffset.
     */
    public static boolean arrayRangeEquals(int aOffset, int bOffset, int byteCount, byte[] a, byte[] b) {
        // Callers must bound both ranges first; ByteString.rangeEquals does so before calling
        // this.
        for (int i = 0; i < byteCount; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }
}
