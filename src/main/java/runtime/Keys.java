package runtime;

/**
 * Builds preference keys from their parts.
 */
public final class Keys {
    private Keys() {
    }

    /**
     * A null part is joined as "null", as string concatenation does.
     */
    public static String join(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }
}
