/*
 * A single static check that picks out the AssertionError Android raises when getsockname fails.
 */
package io.bytes;

public final class ExceptionChecks {
    private ExceptionChecks() {
    }

    /**
     * Android wraps a failed getsockname in an AssertionError, whose message says so.
     */
    public static boolean isAndroidGetsocknameError(AssertionError e) {
        String message = e.getMessage();
        // A missing cause or a null message gives false, whatever the text says.
        return e.getCause() != null && message != null && message.contains("getsockname failed");
    }
}
