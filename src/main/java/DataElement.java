/**
 * A vector of ints with a name and int flags (1 selected, 2 hidden, 14 back facing).
 */
public class DataElement {

	public int[] values;
	public String name;
	public int flags;

	public DataElement() {
		this(0);
	}

	public DataElement(int size) {
		values = new int[size];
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

	public final int get(int index) {
		return values[index];
	}

	public final void setValue(int index, int value) {
		values[index] = value;
	}

	public final void setValues(int[] source, int n) {
		setSize(n);
		System.arraycopy(source, 0, values, 0, n);
	}

	public final void set(int a, int b, int c) {
		values[0] = a;
		values[1] = b;
		values[2] = c;
	}

	// takes the size and values of the source
	public final void copyFrom(DataElement source) {
		setSize(source.values.length);
		System.arraycopy(source.values, 0, values, 0, values.length);
	}

	// keeps the values that still fit
	public final void setSize(int size) {
		if (values == null || values.length != size) values = ArrayUtils.resize(values, size);
	}

	public final int size() {
		return values.length;
	}

	public final void fill(int value) {
		for (int i = 0; i < values.length; i++) values[i] = value;
	}

	// the indices a..b
	public final void setRange(int a, int b) {
		setSize(b - a + 1);
		for (int i = 0; i < values.length; i++) values[i] = a + i;
	}

									// ARRAYS

	// n entries; entries already there are kept, new ones get size values
	public static DataElement[] allocate(DataElement[] array, int n, int size) {
		if (array != null && array.length == n) return array;
		DataElement[] result = new DataElement[n];
		for (int i = 0; i < n; i++) {
			result[i] = array != null && i < array.length ? array[i] : new DataElement(size);
		}
		return result;
	}

	// copies the values of n entries
	public static void copy(DataElement[] dst, int dstOffset, DataElement[] src, int srcOffset, int n) {
		for (int i = 0; i < n; i++) dst[dstOffset + i].copyFrom(src[srcOffset + i]);
	}
}
