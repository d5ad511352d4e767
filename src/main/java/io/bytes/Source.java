/*
 * Contract for a byte origin: read moves bytes into a Buffer, bounded by byteCount.
 */
package io.bytes;

import java.io.Closeable;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
