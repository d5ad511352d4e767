/*
 * An AsyncTimeout tied to one socket. When it fires, timedOut closes the socket so that blocked
 * I/O on it fails. newTimeoutException builds the SocketTimeoutException to report.
 */
package io.bytes;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class SocketAsyncTimeout extends AsyncTimeout {
    
    public final Socket socket;

    public SocketAsyncTimeout(final Socket socket)  {
        this.socket = socket;
    }

    @Override
    public final void timedOut() {
        try {
            socket.close();
        } catch (Exception e) {
            Logging.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e) {
            if (!ExceptionChecks.isAndroidGetsocknameError(e)) {
                throw e;
            }
            Logging.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        }

    }

    public final IOException newTimeoutException(final IOException cause) {
        SocketTimeoutException timeoutException = new SocketTimeoutException("timeout");
        // The original I/O error, when present, is attached as the cause.
        if (cause != null) {
            timeoutException.initCause(cause);
        }
        return timeoutException;
    }
}
