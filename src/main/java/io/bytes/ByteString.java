/*
 * Wraps a byte array for read-only use, with lazy hashing and hex toString. The comparison methods
 * all go through rangeEquals, which bounds both ranges before Bounds compares bytes. write()
 * appends through a one-array SegmentedByteString, so subclasses and plain instances share that
 * logic.
 */
package io.bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable string of bytes.
 */
public class ByteString {
    /**
     * A single shared instance with zero bytes.
     */
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    /**
     * The constructor keeps the caller's array as is, so later writes by the caller show through;
     * toByteArray hands out a copy instead.
     */
    public final byte[] data;
    /** Arrays.hashCode of the bytes, or 0 until computed. */
    transient int hash;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        // An index outside [0, size) throws ArrayIndexOutOfBoundsException.
        return data[pos];
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * True when byteCount bytes of this from offset equal those of other from otherOffset; false
     * when either range runs out of its array.
     */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Each limit subtracts byteCount from the array length rather than adding it to the
        // offset, so the check cannot overflow. Example: length 10, offset 8, byteCount 3 tests 8
        // <= 7, which is false.
        return offset >= 0 && offset <= data.length - byteCount && otherOffset >= 0
                && otherOffset <= other.length - byteCount
                && Bounds.arrayRangeEquals(offset, otherOffset, byteCount, data, other);
    }

    /**
     * True when the first byteCount bytes of this equal those of prefix.
     */
    public boolean startsWith(ByteString prefix, int byteCount) {
        // The check runs on prefix against this array, so it is false when either side holds fewer
        // than byteCount bytes.
        return prefix.rangeEquals(0, data, 0, byteCount);
    }

    public ByteString toAsciiLowercase() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            // Only A to Z move up by 32. Bytes of 0x80 and above are negative as Java bytes, fail
            // the test and stay unchanged.
            if (lower[i] >= 'A' && lower[i] <= 'Z') {
                lower[i] += 'a' - 'A';
            }
        }
        return new ByteString(lower);
    }

    /**
     * Appends the first byteCount bytes to buffer, sharing this array rather than copying it.
     */
    public void write(Buffer buffer, int byteCount) {
        // The directory lists each array's cumulative end and then its start offset, here the
        // single pair {length, 0}.
        new SegmentedByteString(new byte[][] {data}, new int[] {data.length, 0}).write(buffer, byteCount);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Sizes must match first. The bytes are then compared by the other object's rangeEquals,
        // so a subclass on that side uses its own lookup.
        return other instanceof ByteString && ((ByteString) other).size() == data.length
                && ((ByteString) other).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so an array whose hash really is 0 is rehashed on every
        // call.
        if (hash == 0) {
            hash = Arrays.hashCode(data);
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder("[size=").append(data.length).append(" hex=");
        for (byte b : data) {
            // Masking with 0xf after the shift undoes sign extension: byte -1 gives digits f and
            // f, so it prints "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.append(']').toString();
    }
}
