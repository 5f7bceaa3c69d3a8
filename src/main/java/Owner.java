/**
 * Told when something it owns changes.
 */
public interface Owner {
	boolean onChange(Object source);
}
