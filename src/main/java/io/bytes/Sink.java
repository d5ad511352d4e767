/*
 * Contract for a byte destination: write takes byteCount bytes from a Buffer, alongside flush,
 * close and a timeout.
 */
package io.bytes;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    Timeout timeout();

    void write(Buffer source, long byteCount);

    @Override
    void flush();

    @Override
    void close();
}
