/*
 * Builds line-segment geometry for a tick-marked axis. buildGraph first finds the major and minor
 * tick positions, either as multiples of a unit (fillMultiples) or as even subdivisions
 * (fillLinear). It then writes them into the inherited vertices, lines and lineColors arrays in
 * this order: the axis line, the tick-label anchors, the second band, the first band and the
 * optional axis label. Four SliderModel instances hold the unit and count settings. onChange
 * rebuilds the geometry whenever this chart or one of those sliders reports a change. reset
 * restores every default and must run after range and the sliders exist.
 */
import java.awt.Color;
import java.text.NumberFormat;

public final class TickPlot extends Chart {

	public boolean useUnitSpacing;

	public boolean showMajorGrid;
	public boolean showMinorGrid;
	public boolean showFirstBand;
	public boolean showSecondBand;
	public boolean showTickLabels;
	public boolean showLabel;

	public Coordinates origin = new Coordinates(3);
	public Coordinates lowerDirection = new Coordinates(3);
	public Coordinates upperDirection = new Coordinates(3);
	public Coordinates majorTickDirection = new Coordinates(3);
	public Coordinates minorTickDirection = new Coordinates(3);
	public Coordinates labelDirection = new Coordinates(3);

	public Coordinates range;

	public String label;
	public int labelAlignment;

	/**
	 * Indices 0–1 belong to the first band (lower direction) and 2–3 to the second band. Each pair
	 * holds the start and end parameters of the tick segments.
	 */
	public double[] bandOffsets = new double[4];
	public double[] bandLengths = new double[4];

	public Color majorColor;
	public Color minorColor;

	public SliderModel majorTicks;
	public SliderModel minorTicks;
	public SliderModel majorUnits;
	public SliderModel minorUnits;

	public double rangeMin = -10.0;
	public double rangeMax = 10.0;
	public double defaultMajorUnit = 5.0;
	public double defaultMinorUnit = 2.5;
	public int defaultMajorCount = 5;
	public int defaultMinorCount = 2;
	public double defaultBandLength = 0.5;
	public double defaultBandOffset = 0.25;
	public boolean defaultShowFirstBand = true;
	public boolean defaultShowSecondBand = false;

	public Color defaultMajorColor = new Color(0, 0, 255);
	public Color defaultMinorColor = new Color(113, 113, 255);

	/**
	 * Fixed capacity: the fill methods stop writing once 1000 values are stored, so a very fine
	 * unit truncates the ticks instead of overflowing.
	 */
	public double[] majorValues = new double[1000];
	public double[] minorValues = new double[1000];

	public final void setMajorTickDirection(Coordinates direction) {
		majorTickDirection.copyFrom(direction);
		majorTickDirection.normalize();
	}

	public final void setTickLabelStyle(int dx, int dy, int hAlign, int vAlign) {
		super.setLabelStyle(0, dx, dy, hAlign, vAlign, 1);
	}

	// Splits the interval into count + 1 equal steps, optionally keeping the end points.
	public final int fillLinear(int index, double[] values, int count, double start, boolean addFirst, double end, boolean addLast) {
		// Example: start 0, end 10, count 4 gives scale 2. With both ends excluded the values are
		// 2, 4, 6, 8; with both kept they are 0, 2, …, 10 (six values). Returns the next free
		// index so calls can append to one array.
		double scale = (end - start) / (count + 1);
		if (addFirst == false) start += scale;
		if (addLast == false) end -= scale;
		// The 1e-07 slack keeps the end point from being lost to rounding as scale is added
		// repeatedly.
		for (double value = start; value <= end + 1e-07 && index < values.length; value += scale) {
			values[index++] = value;
		}
		return index;
	}

	// Collects the multiples of unit that lie inside the interval, optionally keeping the end points.
	public static int fillMultiples(int index, double[] values, double unit, double start, boolean addFirst, double end, boolean addLast) {
		double epsilon = 1e-07;
		// For a start that is a multiple of unit, the floor((start + unit) / unit) form moves one
		// unit past it. Otherwise it gives the same value as ceil. Example: unit 2.5, start -10
		// gives -7.5 when excluded and -10 when kept.
		double begin = (addFirst) ? unit * Math.ceil(start / unit) : unit * Math.floor((start + unit) / unit);
		double stop = (addLast) ? unit * Math.floor(end / unit) : unit * Math.ceil((end - unit) / unit);

		// Catches the case where rounding left begin within epsilon of an excluded end point.
		if (!addFirst && Math.abs(begin - start) < epsilon) begin += unit;
		if (!addLast && Math.abs(stop - end) < epsilon) stop -= unit;
		for (double value = begin; value <= stop + epsilon && index < values.length; value += unit) {
			values[index++] = value;
		}
		return index;
	}

	public final void reset() {
		super.reset();

		// Band length 0..0.5 against offset 0..0.25 makes minor ticks half as long as major ticks
		// by default.
		super.setSlots(2);
		showFirstBand = defaultShowFirstBand;
		showSecondBand = defaultShowSecondBand;
		showMajorGrid = true;
		showMinorGrid = true;
		useUnitSpacing = true;
		showTickLabels = true;
		showLabel = false;
		bandLengths[0] = 0;
		bandLengths[1] = defaultBandLength;
		bandLengths[2] = 0;
		bandLengths[3] = defaultBandLength;
		bandOffsets[0] = 0;
		bandOffsets[1] = defaultBandOffset;
		bandOffsets[2] = 0;
		bandOffsets[3] = defaultBandOffset;
		majorColor = defaultMajorColor;
		minorColor = defaultMinorColor;
		majorTicks.initialValue = defaultMajorCount;
		majorTicks.reset();
		minorTicks.initialValue = defaultMinorCount;
		minorTicks.reset();
		majorUnits.initialValue = defaultMajorUnit;
		majorUnits.reset();
		minorUnits.initialValue = defaultMinorUnit;
		minorUnits.reset();
		// Default range -10..10 with unit 5 yields majors -10, -5, 0, 5, 10, and unit 2.5 yields
		// minors -7.5, -2.5, 2.5, 7.5.
		range.coords[0] = rangeMin;
		range.coords[1] = rangeMax;
		autoRange = true;
		super.setAutoScale(true);
		margin = 0.0;
		setScale(1.0);
		clipped = false;
		dirty = true;
		visible = true;

		super.update();
	}

	public final int getMinorTickCount() {
		return (int) minorTicks.value;
	}

	public final void buildGraph() {

		double begin = range.get(0);
		double terminus = range.get(1);
		// An empty or inverted range leaves the previous geometry untouched.
		if (begin >= terminus) return;

		int minorCount = 0;
		int majorCount = 0;

		if (useUnitSpacing) {

			double majorUnit = majorUnits.getValue();
			double minorUnit = minorUnits.getValue();

			if (showMajorGrid) {

				majorCount = fillMultiples(majorCount, majorValues, majorUnit, begin, true, terminus, true);

				if (showMinorGrid) {
					if (majorCount != 0) {
						// Minors are collected in three passes: before the first major, after the
						// last major, and between each pair of majors. Ends are excluded so no
						// minor lands on a major or on a range end that already has one.
						minorCount = fillMultiples(minorCount, minorValues, minorUnit, begin, false, majorValues[0], false);
						minorCount = fillMultiples(minorCount, minorValues, minorUnit, majorValues[majorCount - 1], false, terminus, false);
						for (int j = 1; j < majorCount; j++) {
							minorCount = fillMultiples(minorCount, minorValues, minorUnit, majorValues[j - 1], false, majorValues[j], false);
						}
					} else {
						minorCount = fillMultiples(minorCount, minorValues, minorUnit, begin, true, terminus, true);
					}
				}
			} else if (showMinorGrid) {
				minorCount = fillMultiples(minorCount, minorValues, minorUnit, begin, true, terminus, true);
			}
		} else {

			// In this mode majors are drawn regardless of showMajorGrid. A count of 5 over -10..10
			// gives six steps of 20/6 and seven majors including both ends.
			majorCount = fillLinear(majorCount, majorValues, (int) majorTicks.value, begin, true, terminus, true);

			if (showMinorGrid) {

				int minorSteps = (int) minorTicks.value;
				for (int j = 1; j < majorCount; j++) {
					// Each gap between adjacent majors gets minorSteps interior points. The
					// default of 2 splits each gap into thirds.
					minorCount = fillLinear(minorCount, minorValues, minorSteps, majorValues[j - 1], false, majorValues[j], false);
				}
			}
		}

		// The 1 is the axis line itself. Each shown band adds one segment per tick, each tick
		// label adds a zero-length segment, and the label adds one more. The fill order below must
		// produce exactly this many.
		int elementTotal = 1;

		if (showFirstBand) {
			elementTotal += majorCount + minorCount;
		}
		if (showSecondBand) {
			elementTotal += majorCount + minorCount;
		}
		if (showTickLabels) {
			elementTotal += majorCount;
		}
		if (showLabel) {
			elementTotal++;
		}

		int coordinateTotal = 2 * elementTotal;

		// Runs before the counts change, so names from the previous build are cleared over the old
		// vertexCount and lineCount.
		clearLabels();
		super.setVertexCount(coordinateTotal);
		super.setLineCount(elementTotal);

		Coordinates[] coordinates = this.vertices;
		DataElement[] elements = this.lines;
		Color[] colors = this.lineColors;

		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(1);

		int k = 0, m = 0;
		int coordIndex = 0;
		int elemIndex = 0;

		elements[elemIndex].setRange(coordIndex, coordIndex + 1);
		colors[elemIndex++] = majorColor;
		coordinates[coordIndex++].place(origin, begin, majorTickDirection);
		coordinates[coordIndex++].place(origin, terminus, majorTickDirection);

		if (showTickLabels) {
			for (k = 0; k < majorCount; k++) {
				elements[elemIndex].setRange(coordIndex, coordIndex + 1);
				colors[elemIndex++] = majorColor;
				// The label text sits on the first vertex of a zero-length segment at the major
				// position.
				coordinates[coordIndex].name = format.format(majorValues[k]);
				coordinates[coordIndex++].place(origin, majorValues[k], majorTickDirection);
				coordinates[coordIndex++].place(origin, majorValues[k], majorTickDirection);
			}
		}

		Coordinates lower = new Coordinates(dimension);
		Coordinates upper = new Coordinates(dimension);

		if (showSecondBand) {
			// The second band is offset by upperDirection and its ticks extend along
			// labelDirection. The first band below uses lowerDirection and minorTickDirection.
			Coordinates parent = Coordinates.offset(origin, upperDirection);
			lower.place(parent, bandLengths[2], labelDirection);
			upper.place(parent, bandLengths[3], labelDirection);

			for (k = 0; k < majorCount; k++) {
				elements[elemIndex].setRange(coordIndex, coordIndex + 1);
				colors[elemIndex++] = majorColor;
				coordinates[coordIndex++].place(lower, majorValues[k], majorTickDirection);
				coordinates[coordIndex++].place(upper, majorValues[k], majorTickDirection);
			}

			// lower and upper are reused: after the major ticks they are re-placed at the shorter
			// offset span for the minor ticks.
			lower.place(parent, bandOffsets[2], labelDirection);
			upper.place(parent, bandOffsets[3], labelDirection);

			for (m = 0; m < minorCount; m++) {
				elements[elemIndex].setRange(coordIndex, coordIndex + 1);
				colors[elemIndex++] = minorColor;
				coordinates[coordIndex++].place(lower, minorValues[m], majorTickDirection);
				coordinates[coordIndex++].place(upper, minorValues[m], majorTickDirection);
			}
		}

		if (showFirstBand) {
			Coordinates parent = Coordinates.offset(origin, lowerDirection);
			lower.place(parent, bandLengths[0], minorTickDirection);
			upper.place(parent, bandLengths[1], minorTickDirection);

			for (k = 0; k < majorCount; k++) {
				elements[elemIndex].setRange(coordIndex, coordIndex + 1);
				colors[elemIndex++] = majorColor;
				coordinates[coordIndex++].place(lower, majorValues[k], majorTickDirection);
				coordinates[coordIndex++].place(upper, majorValues[k], majorTickDirection);
			}

			lower.place(parent, bandOffsets[0], minorTickDirection);
			upper.place(parent, bandOffsets[1], minorTickDirection);

			for (m = 0; m < minorCount; m++) {
				elements[elemIndex].setRange(coordIndex, coordIndex + 1);
				colors[elemIndex++] = minorColor;
				coordinates[coordIndex++].place(lower, minorValues[m], majorTickDirection);
				coordinates[coordIndex++].place(upper, minorValues[m], majorTickDirection);
			}
		}

		if (showLabel) {
			double start;

			// 1 places the label at the end, 2 in the middle, anything else at the start
			switch (labelAlignment) {
			case 1:
				start = terminus;
				break;
			case 2:
				start = (begin + terminus) / 2;
				break;
			default:
				start = begin;
				break;
			}

			// This is the last element, so elemIndex and coordIndex are not advanced. The second
			// vertex copies the first, giving a point segment that carries the label name.
			elements[elemIndex].setRange(coordIndex, coordIndex + 1);
			colors[elemIndex] = majorColor;
			elements[elemIndex].name = label;
			coordinates[coordIndex].place(origin, start, majorTickDirection);
			coordinates[coordIndex + 1].copyFrom(coordinates[coordIndex]);
		}
	}

	public final void adjustUnits(double major, double minor) {
		// Widens a slider whose upper bound would sit within 0.5 of the requested value. Example:
		// major 9.8 with high 10 becomes range 0.1..19.6 before the value is set.
		if (major >= majorUnits.high - 0.5) {
			majorUnits.setRange(0.1, 2 * major);
		}
		if (minor >= minorUnits.high - 0.5) {
			minorUnits.setRange(0.1, 2 * minor);
		}
		majorUnits.setValue(major);
		minorUnits.setValue(minor);
	}

	public final void setMinorTickDirection(Coordinates direction) {
		minorTickDirection.copyFrom(direction);
		minorTickDirection.normalize();
	}

	public final void setLabel(String label, int alignment, boolean show) {
		this.label = label;
		this.labelAlignment = alignment;
		this.showLabel = show;
		setName(this.label);
	}

	public final void setLabel(String label) {
		// Alignment 1 anchors the label at the range end, and the label stays hidden.
		setLabel(label, 1, false);
	}

	public final void setBandOffset(double min, double max, int band) {
		// Band 0 is the lower band and band 1 the upper; any other value is ignored.
		if (band == 0) {
			bandOffsets[0] = min;
			bandOffsets[1] = max;
		}
		if (band == 1) {
			bandOffsets[2] = min;
			bandOffsets[3] = max;
		}
	}

	public final void setUpperDirection(double x, double y, double z) {
		upperDirection.coords[0] = x;
		upperDirection.coords[1] = y;
		upperDirection.coords[2] = z;
	}

	public final void setLowerDirection(double x, double y, double z) {
		lowerDirection.coords[0] = x;
		lowerDirection.coords[1] = y;
		lowerDirection.coords[2] = z;
	}

	public final double getMinorUnit() {
		return minorUnits.getValue();
	}

	public TickPlot(Coordinates majorDirection, Coordinates minorDirection) {
		this(3);

		setMajorTickDirection(majorDirection);
		setMinorTickDirection(minorDirection);
		// The label direction is perpendicular to both tick directions and is computed only after
		// both have been normalized.
		labelDirection.cross(majorTickDirection, minorTickDirection);
	}

	public TickPlot(int dimensions) {
		super(dimensions);

		// origin, lowerDirection and upperDirection are replaced with dimension-sized vectors,
		// while the tick and label directions stay three-dimensional.
		super.setLayers(7);
		origin = new Coordinates(dimensions);
		lowerDirection = new Coordinates(dimensions);
		upperDirection = new Coordinates(dimensions);

		// range and all four sliders must exist before reset, which writes their initial values.
		range = new Coordinates(2);
		majorUnits = new SliderModel("Major Units", this);
		minorUnits = new SliderModel("Minor Units", this);
		majorTicks = new SliderModel("Major Hashings", this);
		minorTicks = new SliderModel("Minor Hashings", this);

		reset();
	}

	public final void setTickCounts(int majorCount, int minorCount) {
		majorTicks.setValue(majorCount);
		minorTicks.setValue(minorCount);
	}

	public final double getRangeMin() {
		return range.get(0);
	}

	public final boolean onChange(Object object) {

		if (object == this) {
			buildGraph();
			return super.onChange(this);
		} else if (object == minorUnits || object == majorUnits) {
			// Ties both unit sliders' upper bound to the range maximum. Example: max 10 gives
			// ceil(10.25) = 11.
			majorUnits.setRange(0.1, Math.ceil(range.get(1) + 0.25));
			minorUnits.setRange(0.1, Math.ceil(range.get(1) + 0.25));
			buildGraph();
			return super.onChange(this);
		} else if (object == majorTicks || object == minorTicks) {
			// Example: range maximum 10 allows 0..20 ticks. The cast truncates a fractional
			// product.
			int maxCount = (int) (2 * range.get(1));
			majorTicks.setRange(0, maxCount);
			minorTicks.setRange(0, maxCount);
			buildGraph();
			return super.onChange(this);
		} else return super.onChange(object);
	}

	public final int getMajorTickCount() {
		return (int) majorTicks.value;
	}

	public final void clearLabels() {
		for (int i = 0; i < vertexCount; i++) {
			if (vertices[i] != null) {
				vertices[i].name = "";
			}
		}
		for (int i = 0; i < lineCount; i++) {
			if (lines[i] != null) {
				lines[i].name = "";
			}
		}
	}

	public final void setOrigin(Coordinates origin) {
		this.origin.copyFrom(origin);
	}

	public final void setLabelLayout(int alignment, int hAlign, int dx, int dy) {
		this.labelAlignment = alignment;
		// Unlike setTickLabelStyle, this also records which point of the range the axis label is
		// anchored to.
		super.setLabelStyle(2, dx, dy, hAlign, 0, 3);
	}

	public final double getMajorUnit() {
		return majorUnits.getValue();
	}

	public final void setBandLength(double min, double max, int band) {
		// Band 0 sets indices 0–1 and band 1 sets 2–3; other values change nothing.
		if (band == 0) {
			bandLengths[0] = min;
			bandLengths[1] = max;
			return;
		}
		if (band == 1) {
			bandLengths[2] = min;
			bandLengths[3] = max;
		}
	}

	public final double getRangeMax() {
		return range.get(1);
	}
}
