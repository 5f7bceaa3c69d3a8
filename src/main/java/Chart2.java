import java.util.Enumeration;
import java.util.Vector;

/**
 * A chart made of other charts, with listeners that are told of its layout.
 */
public class Chart2 extends Task {

	public int id;
	public int type;
	public Vector listenerList;

	public Chart2() {
	}

	public Chart2(int id) {
		this.id = id;
	}

	public final void setType(int type) {
		this.type = type;
	}

	// the registered listeners, or null when none
	public final Enumeration listeners() {
		if (listenerList == null) return null;
		return listenerList.elements();
	}

	public final void addListener(Object listener) {
		if (listenerList == null) listenerList = new Vector();
		listenerList.addElement(listener);
	}
}
