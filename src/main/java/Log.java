/**
 * Warnings on standard error.
 */
public final class Log {

	public static void warn(String message) {
		System.err.println("warning: " + message);
	}

	/**
	 * Appends the source's string form in parentheses; a null source prints as null.
	 */
	public static void warn(String message, Object source) {
		warn(message + " (" + source + ")");
	}
}
