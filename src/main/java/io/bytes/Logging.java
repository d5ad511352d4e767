/*
 * Package-private holder for one logger named io.bytes.
 */
package io.bytes;

import java.util.logging.Logger;

final class Logging {
    static final Logger logger = Logger.getLogger("io.bytes");

    private Logging() {
    }
}
