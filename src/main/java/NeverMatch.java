/**
 * Chart2 subtype whose accepts returns false for every argument.
 */
public class NeverMatch extends Chart2 {
    public final boolean accepts(final Object c) {
        return false;
    }
}
