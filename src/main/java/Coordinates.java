/**
 * A vector of doubles with a name and int flags (1 selected, 2 hidden).
 */
public class Coordinates {

	/**
	 * Every operation here uses coords.length as the size; setSize and setValues are the only
	 * methods that replace the array.
	 */
	public double[] coords;
	public String name;
	/**
	 * Bit set; setFlag, clearFlag and hasFlag take a bit position, so setFlag(2) does flags |= 4.
	 */
	public int flags;

	public Coordinates(int size) {
		coords = new double[size];
	}

	public Coordinates(double x, double y, double z) {
		coords = new double[] {x, y, z};
	}

	public Coordinates(double x, double y, double z, double w) {
		coords = new double[] {x, y, z, w};
	}

									// FLAGS

	public final void setFlag(int flag) {
		flags |= 1 << flag;
	}

	public final void clearFlag(int flag) {
		flags &= ~(1 << flag);
	}

	public final boolean hasFlag(int flag) {
		return (flags & 1 << flag) != 0;
	}

									// VALUES

	public final double get(int index) {
		return coords[index];
	}

	public final void setValue(int index, double value) {
		coords[index] = value;
	}

	public final void setValues(double[] values, int n) {
		// Resizes to exactly n first, so values must hold at least n entries, and afterwards
		// size() is n.
		setSize(n);
		System.arraycopy(values, 0, coords, 0, n);
	}

	public final void set(double x, double y, double z) {
		// Needs at least three values; a longer vector keeps everything after the third.
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
	}

	// copies as many values as both hold, never resizes
	public final void copyFrom(Coordinates source) {
		System.arraycopy(source.coords, 0, coords, 0, Math.min(coords.length, source.coords.length));
	}

	public final void fill(double value) {
		for (int i = 0; i < coords.length; i++) coords[i] = value;
	}

	public final int size() {
		return coords.length;
	}

	// keeps the values that still fit
	public final void setSize(int size) {
		if (coords.length != size) coords = ArrayUtils.resize(coords, size);
	}

	public final void scale(double factor) {
		for (int i = 0; i < coords.length; i++) coords[i] *= factor;
	}

	public final void normalize() {
		double length = weight(coords.length, coords);
		// A zero vector is left as it is instead of dividing by zero. For example, (3, 4) has
		// length 5 and becomes (0.6, 0.8).
		if (length != 0.0) scale(1.0 / length);
	}

	// this = a x b
	public final void cross(Coordinates a, Coordinates b) {
		// The results go into locals before set, so this may also be a or b.
		double x = a.coords[1] * b.coords[2] - a.coords[2] * b.coords[1];
		double y = a.coords[2] * b.coords[0] - a.coords[0] * b.coords[2];
		double z = a.coords[0] * b.coords[1] - a.coords[1] * b.coords[0];
		set(x, y, z);
	}

	// this = base + t * dir
	public final void place(Coordinates base, double t, Coordinates dir) {
		// Runs over this vector's length, so base and dir must be at least as long.
		for (int i = 0; i < coords.length; i++) coords[i] = base.coords[i] + t * dir.coords[i];
	}

	// this = m * this, over the size of m
	public final void transform(Matrix4 m) {
		transform(m, this);
	}

	// this = m * source, over the size of m
	public final void transform(Matrix4 m, Coordinates source) {
		// The result is built in a separate array, which lets source be this, as in transform(m).
		// Values of this vector beyond n are kept unchanged.
		int n = Math.min(m.size(), source.coords.length);
		double[] result = new double[n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) result[i] += m.elements[i][j] * source.coords[j];
		}
		System.arraycopy(result, 0, coords, 0, Math.min(n, coords.length));
	}

									// ARRAYS

	// n entries of size dim; entries already of that size are kept
	public static Coordinates[] allocate(Coordinates[] array, int n, int dim) {
		// The same array comes back when the length and every entry's size already match, so
		// callers keep their references.
		if (array != null && array.length == n) {
			boolean kept = true;
			for (int i = 0; i < n && kept; i++) kept = array[i] != null && array[i].coords.length == dim;
			if (kept) return array;
		}
		Coordinates[] result = new Coordinates[n];
		for (int i = 0; i < n; i++) {
			// Matching entries are reused by reference. For example, 3 entries of size 3 grown to
			// 5 keep the first three objects and add two new ones.
			if (array != null && i < array.length && array[i] != null && array[i].coords.length == dim) result[i] = array[i];
			else result[i] = new Coordinates(dim);
		}
		return result;
	}

	// copies the values of n entries
	public static void copy(Coordinates[] dst, int dstOffset, Coordinates[] src, int srcOffset, int n) {
		for (int i = 0; i < n; i++) dst[dstOffset + i].copyFrom(src[srcOffset + i]);
	}

	public static Coordinates offset(Coordinates a, Coordinates b) {
		// The result takes a's size, so b must be at least as long.
		Coordinates result = new Coordinates(a.coords.length);
		for (int i = 0; i < a.coords.length; i++) result.coords[i] = a.coords[i] + b.coords[i];
		return result;
	}

	public static double distance(Coordinates a, Coordinates b) {
		double sum = 0.0;
		// Only the shared leading components count, for both the distance and the dot product.
		for (int i = 0; i < Math.min(a.coords.length, b.coords.length); i++) {
			double d = a.coords[i] - b.coords[i];
			sum += d * d;
		}
		return Math.sqrt(sum);
	}

	public static double dot(Coordinates a, Coordinates b) {
		double sum = 0.0;
		for (int i = 0; i < Math.min(a.coords.length, b.coords.length); i++) sum += a.coords[i] * b.coords[i];
		return sum;
	}

	// component-wise minimum of the first n entries
	public static void minimum(Coordinates result, Coordinates[] array, int n) {
		for (int i = 0; i < result.coords.length; i++) {
			// With n = 0 every component stays +infinity; in maximum it stays -infinity.
			double value = Double.POSITIVE_INFINITY;
			for (int j = 0; j < n; j++) value = Math.min(value, array[j].coords[i]);
			result.coords[i] = value;
		}
	}

	// component-wise maximum of the first n entries
	public static void maximum(Coordinates result, Coordinates[] array, int n) {
		for (int i = 0; i < result.coords.length; i++) {
			double value = Double.NEGATIVE_INFINITY;
			for (int j = 0; j < n; j++) value = Math.max(value, array[j].coords[i]);
			result.coords[i] = value;
		}
	}

	// length of the first n entries of a row
	public static double weight(int n, double[] row) {
		double sum = 0.0;
		for (int i = 0; i < n; i++) sum += row[i] * row[i];
		return Math.sqrt(sum);
	}

	// angle at each polygon point between its neighbours, in radians
	public static void computeAngles(double[] angles, Coordinates[] points, int n) {
		for (int i = 0; i < n; i++) {
			Coordinates p = points[i];
			Coordinates a = points[(i + n - 1) % n];
			Coordinates b = points[(i + 1) % n];
			// Only the first three values of each point are read, so all points need at least
			// three.
			double ax = a.coords[0] - p.coords[0], ay = a.coords[1] - p.coords[1], az = a.coords[2] - p.coords[2];
			double bx = b.coords[0] - p.coords[0], by = b.coords[1] - p.coords[1], bz = b.coords[2] - p.coords[2];
			double cos = (ax * bx + ay * by + az * bz) / Math.sqrt((ax * ax + ay * ay + az * az) * (bx * bx + by * by + bz * bz));
			// Rounding can push the cosine just outside [-1, 1], where acos would return NaN, so
			// it is clamped first. Each corner of a square gives pi / 2.
			angles[i] = Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
		}
	}
}
