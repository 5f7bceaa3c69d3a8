/*
 * Holds chart settings as feature flags, plus two groups of parallel arrays: one for items and one
 * for slots. Setters grow these arrays on demand. applyTo pushes everything into a Renderer in a
 * fixed order. It first turns buffering off and sets the feature-driven flags. It then copies each
 * item into the renderer series keyed by its id, adds the default slot, and applies location, size
 * and name. Buffering goes back on before the active state is set last. Features live in the
 * inherited FeatureSet and are read through hasFeature.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

public class ChartModel extends FeatureSet {

									// CONSTANTS

	public int dimensions;

	/**
	 * Passed to renderer.setName in applyTo even when null.
	 */
	public String componentName;

	/**
	 * Length of every per-item array after setCount, so one index addresses the same item in all
	 * of them.
	 */
	public int count;
	public int ids[];
	public boolean flags[];
	public double amplitudes[];
	public double rates[];
	public double tensions[];
	public double thicknesses[];
	public boolean visibilities[];
	public Coordinates fromHandles[];
	public Coordinates toHandles[];
	public int widths[];
	public int heights[];

	/**
	 * Slot id that applyTo adds after all items are copied.
	 */
	public int defaultIndex;
	public Color borderColor;
	public Color background;
	public Color foreground;
	public String label;

	/**
	 * Length of the per-slot arrays; kept separately from count, so items and slots grow
	 * independently.
	 */
	public int slotCount;
	public int kinds[];
	public Coordinates lowHandles[];
	public Coordinates highHandles[];
	public Color colors[];

	public Point location;
	public Dimension size;

									// CONSTRUCTION

	public ChartModel ()
	{
		// Default feature settings
		setFeature(1, false);
		setFeature(2, false);
		setFeature(3, false);
		setFeature(4, false);
		setFeature(5, false);
		setFeature(8, false);
		setFeature(7, true);
		setFeature(9, false);
		setFeature(10, false);
		setFeature(11, true);
		setFeature(12, true);
		setFeature(13, false);
		setFeature(14, false);
		setFeature(15, false);
		setFeature(16, false);
		setFeature(17, false);
		setFeature(18, false);
		setFeature(19, false);
		setFeature(20, true);
		setFeature(21, true);
		setFeature(22, false);
		setFeature(23, false);
		setFeature(24, false);
		setFeature(25, false);

		// Coordinates elements are allocated with this dimension count when arrays grow. It is
		// therefore set here, before any setter can add an item.
		dimensions = 3;
	} //ChartModel

									// ALLOCATION

	private final boolean ensureItem (int index) {

		// Setters silently ignore negative indices. An index at or past count grows the arrays to
		// index + 1. For example, count 3 and index 5 gives count 6, and indices 3 and 4 keep
		// whatever the resize fills in.
		if (index < 0) return false;
		if (index < count) return true;
		setCount(index + 1);
		return true;
	} //ensureItem

	private final boolean ensureSlot (int index) {

		// Same growth rule as ensureItem, but for the slot arrays measured by slotCount.
		if (index < 0) return false;
		if (index < slotCount) return true;
		setSlotCount(index + 1);
		return true;
	} //ensureSlot

	public final void setCount (int count)
	{
		// A negative count is ignored, and an unchanged count returns without touching any array.
		if (count < 0) return;
		if (count == this.count) return;

		// The field is assigned first so each resize below reads the new length.
		this.count = count;
		ids = ArrayUtils.resize(ids, this.count);
		fromHandles = Coordinates.allocate(fromHandles, this.count, dimensions);
		toHandles = Coordinates.allocate(toHandles, this.count, dimensions);
		amplitudes = ArrayUtils.resize(amplitudes, this.count);
		rates = ArrayUtils.resize(rates, this.count);
		flags = ArrayUtils.resize(flags, this.count);
		widths = ArrayUtils.resize(widths, this.count);
		heights = ArrayUtils.resize(heights, this.count);
		visibilities = ArrayUtils.resize(visibilities, this.count);
		thicknesses = ArrayUtils.resize(thicknesses, this.count);
		tensions = ArrayUtils.resize(tensions, this.count);
	}

								// FLAGS

	public final void setFeature (int feature, boolean on)
	{
		// Each setting is added to or removed from the inherited FeatureSet, so repeating a call
		// with the same value leaves the state unchanged.
		if (on) addFeature(feature);
		else removeFeature(feature);
	}

	// Get a particular flag
	public final boolean hasFeature (int feature)
	{
		return super.testFeature(feature);
	} //hasFeature

									// ATTRIBUTES

	public final void setId (int index, int id) {

		if (! ensureItem(index)) return;
		ids[index] = id;
	} //setId


	public final void setFlag (int index, boolean on) {

		if (! ensureItem(index)) return;
		flags[index] = on;
	} //setFlag


	public final void setAmplitude (int index, double amplitude) {

		if (! ensureItem(index)) return;
		amplitudes[index] = amplitude;
	} //setAmplitude


	/**
	 * Plain alias for setAmplitude, with the same growth rule.
	 */
	public final void setAmplitudeAt (int index, double amplitude) {

		setAmplitude(index, amplitude);
	} //setAmplitudeAt


	public final void setRate (int index, double rate) {

		if (! ensureItem(index)) return;
		rates[index] = rate;
	} //setRate


	public final void setFromHandle (int index, Coordinates coordinates) {

		if (! ensureItem(index)) return;
		// Goes through copyFrom on the element setCount allocated, rather than replacing the array
		// entry.
		fromHandles[index].copyFrom(coordinates);
	} //setFromHandle


	public final void setToHandle (int index, Coordinates coordinates) {

		if (! ensureItem(index)) return;
		toHandles[index].copyFrom(coordinates);
	} //setToHandle


	public final void setWidth (int index, int width) {

		if (! ensureItem(index)) return;
		widths[index] = width;
	} //setWidth


	public final void setHeight (int index, int height) {

		if (! ensureItem(index)) return;
		heights[index] = height;
	} //setHeight


	public final void setVisible (int index, boolean visible) {

		if (! ensureItem(index)) return;
		visibilities[index] = visible;
	} //setVisible


	public final void setThickness (int index, double thickness) {

		if (! ensureItem(index)) return;
		thicknesses[index] = thickness;
	} //setThickness


	public final void setTension (int index, double tension) {

		if (! ensureItem(index)) return;
		tensions[index] = tension;
	} //setTension


	public final void setSlotCount (int count) {

		if (count < 0) return;
		if (count == slotCount) return;

		// New colour entries come back black from resizeColors; existing ones up to the new length
		// are kept.
		slotCount = count;
		kinds = ArrayUtils.resize(kinds, slotCount);
		lowHandles = Coordinates.allocate(lowHandles, slotCount, dimensions);
		highHandles = Coordinates.allocate(highHandles, slotCount, dimensions);
		colors = ColorPalette.resizeColors(colors, slotCount);
	}


	public final void setKind (int index, int kind) {

		if (! ensureSlot(index)) return;
		kinds[index] = kind;
	} //setKind


	public final void setLowHandle (int index, Coordinates coordinates) {

		if (! ensureSlot(index)) return;
		// Unlike setFromHandle, this stores the caller's object itself, so later changes made
		// through that reference show here.
		lowHandles[index] = coordinates;
	} //setLowHandle


	public final void setHighHandle (int index, Coordinates coordinates) {

		if (! ensureSlot(index)) return;
		highHandles[index] = coordinates;
	} //setHighHandle


	public final void setColor (int index, Color color) {

		if (! ensureSlot(index)) return;
		colors[index] = color;
	} //setColor

	public final void setLocation (int horizontal, int vertical) {

		location = new Point(horizontal, vertical);
	} //setLocation


	public final void setSize (int width, int height) {

		size = new Dimension(width, height);
	} //setSize


									// PRESENTATION

	//applyTo
	public final void applyTo (Renderer renderer)
	{
	    // With no renderer, nothing is changed.
	    if (renderer == null) return;

	    // Renderer
	    renderer.setBuffered(false);
	    // Buffering stays off while attributes change and is switched back on only at the end, so
	    // the renderer rebuffers once with the full new state.
	    renderer.setClipped(false);

		// Renderer Flags
		renderer.setFlag(64, hasFeature(1));
		renderer.setDepthTest(hasFeature(2));
		// Foreground, label and border colour are applied only when non-null; a null leaves the
		// renderer's current value in place.
		if (foreground != null) renderer.setForeground(foreground);
		renderer.setAntialias(hasFeature(5));
		if (label != null) renderer.setLabel(label);
		renderer.setBlend(hasFeature(8));
		renderer.setFlag(4, hasFeature(7));
		renderer.setFlag(16384, hasFeature(9));
		renderer.setFlag(16, hasFeature(10));
		renderer.setDashed(hasFeature(11));
		renderer.setFlag(1, hasFeature(12));
		renderer.setSmooth(hasFeature(13));
		if (borderColor != null) renderer.setBorderColor(borderColor);
		renderer.setFill(hasFeature(15));
		renderer.setFlag(256, hasFeature(16));
		renderer.setSolid(hasFeature(18));
		renderer.setFlag(2048, hasFeature(19));
		renderer.setGrid(hasFeature(20));
		renderer.setOutline(hasFeature(22));
		renderer.setLayered(hasFeature(25));

	    // Data
	    for (int index = 0; index < count; index++) {
			// Series are looked up by id, not by index. If two items share id 7, both write the
			// same series and the later item's values win.
			if (! renderer.hasSlot(ids[index])) renderer.addSlot(ids[index]);
			Series slot = renderer.getSlot(ids[index]);
			slot.setToHandle(toHandles[index]);
			slot.setFromHandle(fromHandles[index]);
			slot.setAmplitude(amplitudes[index]);
			slot.setRate(rates[index]);
			slot.setVisible(visibilities[index]);
			slot.setThickness(thicknesses[index]);
			slot.setTension(tensions[index]);
			slot.accepts(slot);
		}
		// Added after the loop with no hasSlot check, unlike the item ids.
		renderer.addSlot(defaultIndex);

	    // Bounding components
		Component component = renderer.getComponent();
		// Location needs both a component and a stored location; size goes to the renderer itself.
		if (component != null) {
		    if (location != null) component.setLocation(location);
		}

		if (size != null) renderer.setSize(size.width, size.height);
		renderer.setName(componentName);

		renderer.setBuffered(true);					// Rebuffer using new atttributes
		// Active state is set last, after rebuffering with the new attributes.
		renderer.setActive(hasFeature(3));
	} //applyTo

} //ChartModel
