import java.util.Vector;

/**
 * A named part with an owner that is told of its changes, and child components.
 */
public class Task extends FeatureSet implements Owner, Child, Cloneable {

	// the shared "no child" object
	public static final Object empty = new Object();

	public String name;
	public Owner owner;
	public boolean active;
	public Vector children = new Vector();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// nothing to reset at this level
	public void reset() {
	}

	// tells the owner of a change of source
	public void notifyChanged(Object source) {
		if (owner != null) owner.onChange(source);
	}

	// passes a change up to the owner
	public boolean onChange(Object source) {
		if (owner == null) return true;
		return owner.onChange(this);
	}

	public boolean accepts(Object child) {
		return child != null;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean removeComponent(Object obj) {
		return children.removeElement(obj);
	}
}
