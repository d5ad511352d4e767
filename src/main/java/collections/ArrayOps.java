package collections;

public final class ArrayOps {
    private ArrayOps() {
    }

    /**
     * Copies source[startIndex, endIndex) into destination from destinationOffset.
     */
    public static void copyInto(int destinationOffset, int startIndex, int endIndex, byte[] source,
            byte[] destination) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
