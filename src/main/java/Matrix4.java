/**
 * A square matrix, the identity when made.
 */
public class Matrix4 {

	public double[][] elements;

	/**
	 * Ones on the diagonal; every other entry is zero by Java's array defaults.
	 */
	public Matrix4(int n) {
		elements = new double[n][n];
		for (int i = 0; i < n; i++) elements[i][i] = 1.0;
	}

	public final int size() {
		return elements.length;
	}

	// this = a * b
	public final void multiply(Matrix4 a, Matrix4 b) {
		int n = size();
		// Sums into a fresh array, so a or b may be this matrix itself without reading entries
		// already overwritten.
		double[][] result = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < n; k++) result[i][j] += a.elements[i][k] * b.elements[k][j];
			}
		}
		elements = result;
	}
}
