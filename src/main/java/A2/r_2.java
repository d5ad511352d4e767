package A2;

/**
 * Holds the rooms fetch's connection, so that the fetch's finally block and its failure step can
 * reach it.
 */
public final class r_2 {
    public Object j;
}
