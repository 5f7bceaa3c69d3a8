import java.util.Enumeration;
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

	public final boolean hasChild(String name) {
		return getChild(name) != null;
	}

	public final Child getChild(String name) {
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			Child child = (Child) e.nextElement();
			if (name.equals(child.getName())) return child;
		}
		return null;
	}

	public boolean removeComponent(Object obj) {
		return children.removeElement(obj);
	}
}
