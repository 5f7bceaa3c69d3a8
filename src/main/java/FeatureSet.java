/*
 * Stores int features as bits of a BitSet, so a negative feature makes each of the three methods
 * throw IndexOutOfBoundsException.
 */
import java.util.BitSet;

/**
 * A set of int features.
 */
public class FeatureSet {

	private final BitSet features = new BitSet();

	public final void addFeature(int feature) {
		features.set(feature);
	}

	public final void removeFeature(int feature) {
		features.clear(feature);
	}

	public final boolean testFeature(int feature) {
		return features.get(feature);
	}
}
