import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Reads one number from a tokenizer, with an exponent such as e-3 that the tokenizer leaves
 * as a following word.
 */
public final class NumberReader {

	public static double readNumber(StreamTokenizer tokenizer) throws IOException {
		tokenizer.nextToken();
		double value = tokenizer.nval;
		if (tokenizer.nextToken() == StreamTokenizer.TT_WORD
				&& (tokenizer.sval.startsWith("e") || tokenizer.sval.startsWith("E"))) {
			String exponent = tokenizer.sval.substring(1);
			if (exponent.length() == 0 && tokenizer.nextToken() == '+' && tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
				exponent = String.valueOf((int) tokenizer.nval);
			}
			return value * Math.pow(10.0, Integer.parseInt(exponent));
		}
		tokenizer.pushBack();
		return value;
	}
}
