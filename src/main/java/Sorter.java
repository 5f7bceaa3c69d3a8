/**
 * Sorting of indices by value.
 */
public final class Sorter {

	// order gets the indices 0..n-1 in ascending order of value
	public static void sort(int n, double[] values, int[] order) {
		Integer[] indices = new Integer[n];
		for (int i = 0; i < n; i++) indices[i] = i;
		java.util.Arrays.sort(indices, (a, b) -> Double.compare(values[a], values[b]));
		for (int i = 0; i < n; i++) order[i] = indices[i];
	}
}
