/*
 * Block reader whose readBlocks ignores the input and returns null.
 */
import java.io.BufferedReader;

public class EmptyBlockReader implements BlockReader {
    public final Chart[] readBlocks(final BufferedReader br) {
        return null;
    }
}
