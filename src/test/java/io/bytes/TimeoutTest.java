package io.bytes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class TimeoutTest {
    @Test
    public void noOpTimeoutNeverFires() throws Exception {
        Timeout timeout = new NoOpTimeout();
        assertSame(timeout, timeout.timeout(1).deadline(-1000));
        timeout.throwIfReached();
        assertThrows(InterruptedIOException.class, () -> new Timeout().deadline(-1000).throwIfReached());
    }

    @Test
    public void socketTimeoutClosesABlockedSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket peer = server.accept()) {
            client.setSoTimeout(5000);
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(client);
            timeout.timeout(100);
            timeout.enter();
            // The peer sends nothing, so only the closed socket ends this read.
            assertThrows(IOException.class, () -> client.getInputStream().read());
            assertTrue(timeout.exit());
            assertTrue(client.isClosed());

            IOException cause = new IOException("read failed");
            IOException timedOut = timeout.newTimeoutException(cause);
            assertTrue(timedOut instanceof SocketTimeoutException);
            assertSame(cause, timedOut.getCause());
        }
    }

    @Test
    public void socketTimeoutExitedInTimeLeavesTheSocketOpen() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort())) {
            SocketAsyncTimeout timeout = new SocketAsyncTimeout(client);
            timeout.timeout(100);
            timeout.enter();
            assertFalse(timeout.exit());
            Thread.sleep(250);
            assertFalse(client.isClosed());
        }
    }
}
