/**
 * A named child component.
 */
public interface Child {
	String getName();
}
