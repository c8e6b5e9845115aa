package shared.stats.counter;

/**
 * A counter shared by the exceptions and the certificate code.
 */
public class Tally {

    /**
     * Static and public, so every caller shares and may change one value.
     */
    public static int count;
}
