/*
 * Splits text at each occurrence of one separator character.
 */
import java.util.Vector;

/**
 * String helpers.
 */
public final class Strings {

	// the pieces between separators
	public static String[] split(String text, char separator) {
		Vector pieces = new Vector();
		int start = 0;
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			pieces.addElement(text.substring(start, i));
			start = i + 1;
		}
		// The last piece is always added, so "a,,b," gives "a", "", "b", "" and text without the
		// separator gives itself alone.
		pieces.addElement(text.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
