/**
 * Resizing of arrays, keeping the values that still fit.
 */
public final class ArrayUtils {

	/**
	 * Returns a new array of length n holding the first min(n, old length) values, with the rest
	 * zero; a null array gives all zeros. For example, {4, 5, 6} resized to 5 gives {4, 5, 6, 0,
	 * 0}.
	 */
	public static int[] resize(int[] array, int n) {
		int[] result = new int[n];
		if (array != null) System.arraycopy(array, 0, result, 0, Math.min(n, array.length));
		return result;
	}

	public static double[] resize(double[] array, int n) {
		double[] result = new double[n];
		if (array != null) System.arraycopy(array, 0, result, 0, Math.min(n, array.length));
		return result;
	}

	/**
	 * Padding entries are false, matching the zero fill of the numeric versions.
	 */
	public static boolean[] resize(boolean[] array, int n) {
		boolean[] result = new boolean[n];
		if (array != null) System.arraycopy(array, 0, result, 0, Math.min(n, array.length));
		return result;
	}
}
