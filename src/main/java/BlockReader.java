import java.io.BufferedReader;

/**
 * Reads charts from a text; null when the text cannot be read.
 */
public interface BlockReader {
	Chart[] readBlocks(BufferedReader br);
}
