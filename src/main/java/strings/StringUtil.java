package strings;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Replaces every occurrence of oldValue in text with newValue.
     */
    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
