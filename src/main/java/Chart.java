/*
 * Keeps a chart's vertices, items and lines in arrays that the count setters grow on demand so
 * each count fits its array, and resizes the per-vertex side arrays (vectors, texture coordinates,
 * per-vertex vector layers) together with the vertices whenever the vertex capacity changes.
 * prepareFaces derives a unit normal and an edge-neighbour list for each item from the vertex
 * coordinates and the point indices stored in items. copyInto pushes the geometry and every
 * display option into a SurfacePlot, copying point and line data entry by entry but passing colour
 * arrays, item texture coordinates and the model transform by reference. getFlag and setFlag map
 * integer ids onto the boolean display options.
 */
import java.awt.Color;
import java.util.Hashtable;

/**
 * The geometry of a chart (vertices, items, lines, vectors) and the options it is displayed with.
 * A SurfacePlot is the display-side copy of a Chart, which is its controller.
 */
public class Chart extends Task implements GraphPeer {

	// the most points one polygon may have, clipped ones included
	public static int maxItemVertices = 200;

	public int modelType;
	/**
	 * Number of values given to each newly allocated vertex, normal and vector entry; the
	 * no-argument constructor uses 3.
	 */
	public int dimension;

								// GEOMETRY

	public Coordinates[] vertices;
	/**
	 * Entries 0..vertexCount-1 are in use; vertexCapacity is the length the per-vertex arrays were
	 * last allocated to.
	 */
	public int vertexCount;
	public int vertexCapacity;
	public DataElement[] items;
	/**
	 * Same count and capacity scheme as the vertices, applied to items.
	 */
	public int itemCount;
	public int itemCapacity;
	/**
	 * lines.length can exceed lineCount, since setLineCount only ever grows the array; only the
	 * first lineCount entries are read by setLine and copyInto.
	 */
	public DataElement[] lines;
	public int lineCount;
	/**
	 * Kept at lines.length, not lineCount, by allocateLineColors.
	 */
	public Color[] lineColors;

	/**
	 * Null until allocateVertexVectors runs; once set, setVertexCapacity resizes it along with
	 * vertices.
	 */
	public Coordinates[] vertexVectors;
	/**
	 * Sized to itemCapacity and filled by prepareFaces; setItemCount does not resize it.
	 */
	public Coordinates[] itemNormals;
	// neighbors[item].values[i] is the item across the edge from point i + 1 to i + 2, or -1
	public DataElement[] neighbors;
	/**
	 * Each entry holds texCoordDimension values rather than dimension values.
	 */
	public Coordinates[] vertexTexCoords;
	public int texCoordDimension = 2;
	public Coordinates[][] itemTexCoords;

	/**
	 * vectorLayers[i] stays null until allocateVectorLayer or setVectorLayer fills it; a layer not
	 * marked per item is resized with the vertices.
	 */
	public Coordinates[][] vectorLayers;
	public int vectorLayerCount;
	/**
	 * These parallel arrays all have length vectorLayerCount and are resized together by
	 * setVectorLayerCount.
	 */
	public boolean[] vectorLayerVisible;
	public boolean[] vectorLayerPerItem;
	public boolean[] vectorLayerColored;
	public boolean[] vectorLayerArrows;
	public Color[] vectorLayerColor;
	public Color[][] vectorLayerColors;
	public double[] vectorLayerWidths;
	public double[] vectorLayerScales;

								// DISPLAY OPTIONS

	public Color fillColor = new Color(176, 196, 222);
	/**
	 * Per-element colour arrays; copyInto hands the same arrays to the target instead of copying
	 * them.
	 */
	public Color[] fillColors;
	public Color selectedFillColor = Color.red;
	public Color backFaceColor = Color.gray;
	public Color[] backFaceColors;
	public Color edgeColor = Color.black;
	public Color[] edgeColors;
	public Color selectedEdgeColor = Color.red;
	public Color lineColor = Color.black;
	public Color selectedLineColor = Color.red;
	public Color boundaryColor = Color.magenta;
	public Color vertexColor = Color.yellow;
	public Color[] vertexColors;
	public Color selectedVertexColor = Color.red;
	public Color vertexVectorColor = new Color(0, 128, 0);
	public Color itemNormalColor = new Color(0, 128, 128);

	public double lineWidth = 1.0;
	public double markerWidth = 1.0;
	public double itemEdgeWidth = 1.0;
	public double itemNormalWidth = 1.0;
	public double vertexVectorWidth = 1.0;
	public double boundaryWidth = 1.0;
	public double vertexSize = 2.0;
	public double itemNormalScale = 1.0;
	public double vertexVectorScale = 1.0;

	// six styles {dx, dy, horizontal align, vertical align, font}: vertices, -, lines, items, -, title
	public DataElement[] labelStyles = DataElement.allocate(null, 6, 5);

	/**
	 * Each of these options can also be switched by an integer id through setFlag.
	 */
	public boolean drawVertices;
	public boolean highlightSelectedVertices = true;
	public boolean drawItemEdges;
	public boolean highlightSelectedItemEdges;
	public boolean drawLines;
	public boolean highlightSelectedLines = true;
	public boolean fillItems;
	public boolean highlightSelectedItems = true;
	public boolean drawBoundary;
	public boolean smoothItems;
	public boolean drawVertexVectors;
	public boolean vertexVectorArrows = true;
	public boolean drawItemNormals;
	public boolean itemNormalArrows = true;
	public boolean drawLinePoints;
	public boolean linePointArrows;
	public boolean showBackFaces = true;
	public boolean smooth;
	public boolean smoothAlways;
	public boolean vertexTextured;
	public boolean itemTextured;
	public boolean showLabels;
	public boolean showVertexLabels;
	public boolean showLineLabels;
	public boolean showRangeLabels;
	public boolean showItemLabels;
	public boolean autoNumberLabels = true;
	public boolean showTitle;
	public boolean drawSilhouette;
	public boolean lineStartArrows;
	public boolean lineEndArrows;
	public boolean useVertexColors;
	public boolean useLineColors;
	public boolean useEdgeColors;
	public boolean useFillColors;
	public boolean colorBackFaces;
	public boolean useBackFaceColors;

	/**
	 * Also set through setEnabled.
	 */
	public boolean visible = true;
	// -1 painted first, 1 painted last, else depth-sorted
	public int layer;
	// translation of the chart, null for none
	public Coordinates origin;
	/**
	 * Set by transformFaces as the product of two matrices; projectFaces does not read it.
	 */
	public Matrix4 modelTransform;
	public int projectionAxis;
	public int projectionType;

								// SETTINGS THAT NOTHING READS

	public int base;
	public int faceStart;
	public int lineStart;
	public boolean loaded;
	public boolean complete;
	public boolean multiBlock;
	public boolean finished;
	public int slots;
	public int layers;
	public boolean autoScale;
	public boolean autoRange;
	public double margin;
	public boolean dirty;
	public double chartScale = 1.0;
	public double ambientLight;
	public double diffuseLight;

								// CONSTRUCTION

	public Chart() {
		this(3);
	}

	public Chart(int dimension) {
		this.dimension = dimension;
		// Sets the fifth value (the font slot) of all six label styles to 1; the offsets and
		// alignments stay 0.
		for (int i = 0; i < labelStyles.length; i++) labelStyles[i].setValue(4, 1);
	}

	/**
	 * Clears the geometry, counts and capacities but keeps display options, label styles and the
	 * vector layer option arrays. With vectorLayerCount back at 0, the next setVectorLayerCount
	 * resets arrows, widths, scales and colour of every layer, while the old visibility, per-item
	 * and coloured values stay.
	 */
	public void reset() {
		super.reset();
		vertices = null;
		vertexCount = 0;
		vertexCapacity = 0;
		items = null;
		itemCount = 0;
		itemCapacity = 0;
		lines = null;
		lineCount = 0;
		lineColors = null;
		vertexVectors = null;
		itemNormals = null;
		neighbors = null;
		vertexTexCoords = null;
		itemTexCoords = null;
		vectorLayers = null;
		vectorLayerCount = 0;
	}

	public final void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public final void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public final int getDimension() {
		return dimension;
	}

								// VERTICES

	public final void setVertexCount(int n) {
		// Only grows: a smaller n just lowers the count, and the entries past it keep their values
		// and their storage.
		if (n > vertexCapacity) setVertexCapacity(n);
		vertexCount = n;
	}

	/**
	 * Called directly, this can also shrink the arrays. Each side array is reallocated to the same
	 * length so that every per-vertex array keeps one entry per vertex.
	 */
	public void setVertexCapacity(int n) {
		vertices = Coordinates.allocate(vertices, n, dimension);
		if (vertexVectors != null) vertexVectors = Coordinates.allocate(vertexVectors, n, dimension);
		if (vertexTexCoords != null) vertexTexCoords = Coordinates.allocate(vertexTexCoords, n, texCoordDimension);
		// Per-item layers are skipped here because their length follows the items, not the
		// vertices.
		for (int i = 0; i < vectorLayerCount; i++) if (vectorLayers[i] != null && !vectorLayerPerItem[i]) vectorLayers[i] = Coordinates.allocate(vectorLayers[i], n, dimension);
		vertexCapacity = n;
	}

	public boolean setVertex(int index, Coordinates point) {
		// Bounds are checked against vertexCount, not capacity; an out-of-range index changes
		// nothing and returns false.
		if (index < 0 || index >= vertexCount) return false;
		vertices[index].copyFrom(point);
		return true;
	}

	// returns the index of the new vertex
	public int appendVertex(Coordinates point) {
		// The count is raised first so that vertices[vertexCount - 1] exists. Coordinates.copyFrom
		// never resizes, so a longer point is cut to dimension values and a shorter one leaves the
		// remaining values as they were.
		setVertexCount(vertexCount + 1);
		vertices[vertexCount - 1].copyFrom(point);
		return vertexCount - 1;
	}

	public void allocateVertexVectors() {
		// Sized to the capacity rather than the count, so it has the same length setVertexCapacity
		// gives the vertices.
		vertexVectors = Coordinates.allocate(vertexVectors, vertexCapacity, dimension);
	}

	public final void allocateTexCoords() {
		vertexTexCoords = Coordinates.allocate(vertexTexCoords, vertexCapacity, texCoordDimension);
	}

								// ITEMS

	public final void setItemCount(int n) {
		// New entries are empty elements of size 0; addItem's copyFrom then gives them the size of
		// the source item.
		if (n > itemCapacity) {
			items = DataElement.allocate(items, n, 0);
			itemCapacity = n;
		}
		// itemNormals and neighbors are not resized here; prepareFaces rebuilds both from the
		// current items.
		itemCount = n;
	}

	// returns the index of the new item
	public int addItem(DataElement item) {
		setItemCount(itemCount + 1);
		items[itemCount - 1].copyFrom(item);
		return itemCount - 1;
	}

	public void allocateItemNormals() {
		itemNormals = Coordinates.allocate(itemNormals, itemCapacity, dimension);
	}

								// LINES

	public final void setLineCount(int n) {
		// Grows only. Existing DataElements are kept, so shrinking and growing again brings back
		// the old line contents.
		if (lines == null || n > lines.length) lines = DataElement.allocate(lines, n, 0);
		lineCount = n;
		// Runs on every count change so lineColors follows any growth of lines.
		allocateLineColors();
	}

	// keeps lineColors the size of lines
	public final void allocateLineColors() {
		// Needs lines to be non-null, which is why both callers set lines first.
		lineColors = ColorPalette.resizeColors(lineColors, lines.length);
	}

	public void setLines(DataElement[] newLines) {
		// The chart keeps the caller's array itself, so later changes to that array show up in the
		// chart.
		lines = newLines;
		lineCount = newLines.length;
		allocateLineColors();
	}

	public boolean setLine(int index, DataElement line) {
		// Bounds are checked against lineCount, not lines.length.
		if (index < 0 || index >= lineCount) return false;
		lines[index].copyFrom(line);
		return true;
	}

	// returns the index of the new line
	public int addLine(DataElement line) {
		// DataElement.copyFrom gives the new line the size and values of the argument.
		setLineCount(lineCount + 1);
		lines[lineCount - 1].copyFrom(line);
		return lineCount - 1;
	}

								// VECTOR LAYERS

	public void setVectorLayerCount(int n) {
		// Old entries are carried over by reference up to min(n, old). For example, going from 2
		// to 4 layers keeps layers 0 and 1 and leaves layers 2 and 3 null until allocated. Going
		// down to 1 drops layer 1.
		int old = vectorLayerCount;
		Coordinates[][] layers = new Coordinates[n][];
		Color[][] colors = new Color[n][];
		for (int i = 0; i < Math.min(n, old); i++) {
			layers[i] = vectorLayers[i];
			colors[i] = vectorLayerColors[i];
		}
		vectorLayers = layers;
		vectorLayerColors = colors;
		vectorLayerVisible = ArrayUtils.resize(vectorLayerVisible, n);
		vectorLayerPerItem = ArrayUtils.resize(vectorLayerPerItem, n);
		vectorLayerColored = ArrayUtils.resize(vectorLayerColored, n);
		vectorLayerArrows = ArrayUtils.resize(vectorLayerArrows, n);
		vectorLayerWidths = ArrayUtils.resize(vectorLayerWidths, n);
		vectorLayerScales = ArrayUtils.resize(vectorLayerScales, n);
		vectorLayerColor = ColorPalette.resizeColors(vectorLayerColor, n);
		// Only the added layers get defaults. ArrayUtils.resize leaves their visible, per-item and
		// coloured entries false.
		for (int i = old; i < n; i++) {
			vectorLayerArrows[i] = true;
			vectorLayerWidths[i] = 1.0;
			vectorLayerScales[i] = 1.0;
			vectorLayerColor[i] = Color.blue;
		}
		vectorLayerCount = n;
	}

	// a new layer is visible
	public void allocateVectorLayer(int layer, int size, int dims) {
		// layer must be below vectorLayerCount. Coordinates.allocate reuses the existing entries
		// when the size and dims already match.
		vectorLayers[layer] = Coordinates.allocate(vectorLayers[layer], size, dims);
		setVectorLayerVisible(layer, true);
	}

	public final void setVectorLayer(int layer, Coordinates[] vectors) {
		// Stores the caller's array by reference without checking its length or visibility.
		vectorLayers[layer] = vectors;
	}

	public void setVectorLayerVisible(int layer, boolean visible) {
		vectorLayerVisible[layer] = visible;
	}

								// FLAGS

	public void setVertexFlag(int index, int flag) {
		// flag is a bit position, not a mask: flag 1 sets the value 2 in the vertex's flags.
		vertices[index].setFlag(flag);
	}

	public void clearVertexFlag(int index, int flag) {
		vertices[index].clearFlag(flag);
	}

	public void setItemFlag(int item, int flag) {
		// Same bit-position rule as setVertexFlag, applied to the item's flags.
		items[item].setFlag(flag);
	}

	public void clearItemFlag(int item, int flag) {
		items[item].clearFlag(flag);
	}

								// DISPLAY

	public final void setVerticesVisible(boolean visible) {
		drawVertices = visible;
	}

	public final void setEdgesVisible(boolean visible) {
		drawItemEdges = visible;
	}

	public final void setEnabled(boolean enabled) {
		visible = enabled;
	}

	// sets one label style
	public final void setLabelStyle(int style, int dx, int dy, int hAlign, int vAlign, int font) {
		// style indexes the six-entry layout described at labelStyles. Each style already holds
		// five values from the field's allocation, so no resizing is needed.
		int[] values = labelStyles[style].values;
		values[0] = dx;
		values[1] = dy;
		values[2] = hAlign;
		values[3] = vAlign;
		values[4] = font;
	}

	public final boolean update() {
		return onChange(this);
	}

	public final void setBase(int base) {
		this.base = base;
	}

	public final void setFaceStart(int faceStart) {
		this.faceStart = faceStart;
	}

	public final void setLineStart(int lineStart) {
		this.lineStart = lineStart;
	}

	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public final void setComplete(boolean complete) {
		this.complete = complete;
	}

	public final void setSlots(int slots) {
		this.slots = slots;
	}

	public final void setLayers(int layers) {
		this.layers = layers;
	}

	public final void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public final void setScale(double scale) {
		chartScale = scale;
	}

								// FACES

	// a unit normal per item and the neighbour lists
	public final void prepareFaces() {
		// Sized to itemCapacity, so indices up to itemCount - 1 are always present.
		allocateItemNormals();
		// Allocating from null gives each item a fresh size-0 element, which setSize then grows to
		// the item's point count.
		neighbors = DataElement.allocate(null, itemCount, 0);
		Hashtable edges = new Hashtable();
		for (int i = 0; i < itemCount; i++) {
			int[] points = items[i].values;
			int n = points.length;
			// For the triangle (0,0,0), (1,0,0), (0,1,0), only the middle edge contributes (1 - 0)
			// * (0 + 1) = 1 to normal[2], giving (0,0,1); the sign follows the point order.
			double[] normal = new double[3];
			for (int k = 0; k < n; k++) {
				double[] a = vertices[points[k]].coords;
				double[] b = vertices[points[(k + 1) % n]].coords;
				// Newell's method
				normal[0] += (component(a, 1) - component(b, 1)) * (component(a, 2) + component(b, 2));
				normal[1] += (component(a, 2) - component(b, 2)) * (component(a, 0) + component(b, 0));
				normal[2] += (component(a, 0) - component(b, 0)) * (component(a, 1) + component(b, 1));
			}
			// Clearing first zeroes any components past the third when dimension is above 3.
			itemNormals[i].fill(0.0);
			System.arraycopy(normal, 0, itemNormals[i].coords, 0, Math.min(3, dimension));
			// A degenerate item whose sum is zero keeps a zero normal, since normalize skips zero
			// length.
			itemNormals[i].normalize();
			neighbors[i].setSize(n);
			neighbors[i].fill(-1);
			// Slot k uses the edge from point k + 1 to point k + 2. For the points {0, 1, 2}, slot
			// 0 is edge 1-2, slot 1 is edge 2-0 and slot 2 is edge 0-1.
			for (int k = 0; k < n; k++) {
				int a = points[(k + 1) % n];
				int b = points[(k + 2) % n];
				// Ordering the two indices makes the key the same in both directions. The smaller
				// index goes in the high 32 bits, so edge 7-3 and edge 3-7 both give (3 << 32) |
				// 7.
				Long edge = Long.valueOf((long) Math.min(a, b) << 32 | Math.max(a, b));
				int[] other = (int[]) edges.get(edge);
				// The first item to reach an edge records its item and slot. The second links both
				// items to each other, and an edge met only once keeps -1 as a boundary.
				if (other == null) {
					edges.put(edge, new int[] {i, k});
				}
				else {
					neighbors[i].values[k] = other[0];
					neighbors[other[0]].values[other[1]] = i;
				}
			}
		}
	}

	/**
	 * Missing coordinates count as 0, so vertices with fewer than three values still give a
	 * result.
	 */
	private static double component(double[] values, int index) {
		return index < values.length ? values[index] : 0.0;
	}

	// drops the normals and neighbours, so that they are computed again
	public final void clearData() {
		itemNormals = null;
		neighbors = null;
	}

	// modelTransform = first * second
	public void transformFaces(Matrix4 first, Matrix4 second) {
		// Only modelTransform changes; the vertices are not moved.
		modelTransform = new Matrix4(first.size());
		modelTransform.multiply(first, second);
	}

	// applies the matrix to every vertex in place
	public void projectFaces(Matrix4 matrix) {
		// Vertices are overwritten, and only the first vertexCount are moved. Through
		// Coordinates.transform, a three-value vertex uses just the first three rows and columns
		// of the matrix.
		for (int i = 0; i < vertexCount; i++) vertices[i].transform(matrix);
	}

	// the translation by origin
	public final Matrix4 buildTransform() {
		Matrix4 matrix = new Matrix4(4);
		// origin must be set. A two-value origin fills only the first two rows of column 3.
		for (int i = 0; i < Math.min(3, origin.size()); i++) matrix.elements[i][3] = origin.coords[i];
		return matrix;
	}

								// COPYING

	// copies the whole chart into the target, through its setters; layer stays the target's
	public final void copyInto(SurfacePlot target) {
		// Dimension and counts are set before the loops, because the loops index the target's
		// arrays up to these counts.
		target.setDimension(dimension);
		target.setModelType(modelType);
		target.setVertexCount(vertexCount);
		for (int i = 0; i < vertexCount; i++) copyPoint(target.vertices[i], vertices[i]);
		target.setItemCount(itemCount);
		for (int i = 0; i < itemCount; i++) {
			target.items[i].copyFrom(items[i]);
			// copyFrom moves only the values, so name and flags are copied separately.
			target.items[i].name = items[i].name;
			target.items[i].flags = items[i].flags;
		}
		// Fresh DataElements are used so that the target never shares this chart's line objects.
		DataElement[] copies = new DataElement[lineCount];
		for (int i = 0; i < lineCount; i++) {
			copies[i] = new DataElement();
			copies[i].copyFrom(lines[i]);
			copies[i].name = lines[i].name;
			copies[i].flags = lines[i].flags;
		}
		target.setLines(copies);
		ColorPalette.copyColors(target.lineColors, 0, lineColors, 0, lineCount);
		if (vertexVectors == null) target.vertexVectors = null;
		else {
			target.allocateVertexVectors();
			// At most min(vertexCount, array length) entries are copied into the target's newly
			// allocated array.
			Coordinates.copy(target.vertexVectors, 0, vertexVectors, 0, Math.min(vertexCount, vertexVectors.length));
		}
		if (itemNormals == null) target.itemNormals = null;
		else {
			target.allocateItemNormals();
			Coordinates.copy(target.itemNormals, 0, itemNormals, 0, Math.min(itemCount, itemNormals.length));
		}
		if (neighbors == null) target.neighbors = null;
		else {
			// Each neighbour list is copied into a fresh element, so the target can change its
			// lists without touching these.
			target.neighbors = DataElement.allocate(null, neighbors.length, 0);
			DataElement.copy(target.neighbors, 0, neighbors, 0, neighbors.length);
		}
		target.texCoordDimension = texCoordDimension;
		if (vertexTexCoords == null) target.vertexTexCoords = null;
		else {
			target.allocateTexCoords();
			Coordinates.copy(target.vertexTexCoords, 0, vertexTexCoords, 0, Math.min(vertexCount, vertexTexCoords.length));
		}
		// Shared by reference, not copied.
		target.itemTexCoords = itemTexCoords;
		target.setVectorLayerCount(vectorLayerCount);
		for (int i = 0; i < vectorLayerCount; i++) {
			if (vectorLayers[i] != null) {
				int size = vectorLayers[i].length;
				// A layer's value count is taken from its first entry; an empty layer falls back
				// to the chart's dimension.
				target.allocateVectorLayer(i, size, size > 0 ? vectorLayers[i][0].size() : dimension);
				Coordinates.copy(target.vectorLayers[i], 0, vectorLayers[i], 0, size);
			}
			// allocateVectorLayer just made the layer visible, so the real visibility has to be
			// restored afterwards.
			target.setVectorLayerVisible(i, vectorLayerVisible[i]);
		}
		if (vectorLayerCount > 0) {
			// Array clone is shallow, so the per-layer colour arrays inside vectorLayerColors stay
			// shared between both charts.
			target.vectorLayerPerItem = vectorLayerPerItem.clone();
			target.vectorLayerColored = vectorLayerColored.clone();
			target.vectorLayerArrows = vectorLayerArrows.clone();
			target.vectorLayerColor = vectorLayerColor.clone();
			target.vectorLayerColors = vectorLayerColors.clone();
			target.vectorLayerWidths = vectorLayerWidths.clone();
			target.vectorLayerScales = vectorLayerScales.clone();
		}

		// These colour arrays are passed by reference, not copied.
		target.fillColor = fillColor;
		target.fillColors = fillColors;
		target.selectedFillColor = selectedFillColor;
		target.backFaceColor = backFaceColor;
		target.backFaceColors = backFaceColors;
		target.edgeColor = edgeColor;
		target.edgeColors = edgeColors;
		target.selectedEdgeColor = selectedEdgeColor;
		target.lineColor = lineColor;
		target.selectedLineColor = selectedLineColor;
		target.boundaryColor = boundaryColor;
		target.vertexColor = vertexColor;
		target.vertexColors = vertexColors;
		target.selectedVertexColor = selectedVertexColor;
		target.vertexVectorColor = vertexVectorColor;
		target.itemNormalColor = itemNormalColor;
		target.setLineWidth(lineWidth);
		target.setMarkerWidth(markerWidth);
		target.setItemEdgeWidth(itemEdgeWidth);
		target.setItemNormalWidth(itemNormalWidth);
		target.setVertexVectorWidth(vertexVectorWidth);
		target.setBoundaryWidth(boundaryWidth);
		target.vertexSize = vertexSize;
		target.itemNormalScale = itemNormalScale;
		target.vertexVectorScale = vertexVectorScale;
		// copyLabelStyles receives this chart's label styles.
		target.copyLabelStyles(labelStyles);

		target.drawVertices = drawVertices;
		target.highlightSelectedVertices = highlightSelectedVertices;
		target.drawItemEdges = drawItemEdges;
		target.highlightSelectedItemEdges = highlightSelectedItemEdges;
		target.drawLines = drawLines;
		target.highlightSelectedLines = highlightSelectedLines;
		target.fillItems = fillItems;
		target.highlightSelectedItems = highlightSelectedItems;
		target.drawBoundary = drawBoundary;
		target.smoothItems = smoothItems;
		target.drawVertexVectors = drawVertexVectors;
		target.vertexVectorArrows = vertexVectorArrows;
		target.drawItemNormals = drawItemNormals;
		target.itemNormalArrows = itemNormalArrows;
		target.drawLinePoints = drawLinePoints;
		target.linePointArrows = linePointArrows;
		target.showBackFaces = showBackFaces;
		target.smooth = smooth;
		target.smoothAlways = smoothAlways;
		target.vertexTextured = vertexTextured;
		target.itemTextured = itemTextured;
		target.blendEnabled = blendEnabled;
		target.showLabels = showLabels;
		target.showVertexLabels = showVertexLabels;
		target.showLineLabels = showLineLabels;
		target.showRangeLabels = showRangeLabels;
		target.showItemLabels = showItemLabels;
		target.autoNumberLabels = autoNumberLabels;
		target.showTitle = showTitle;
		target.drawSilhouette = drawSilhouette;
		target.lineStartArrows = lineStartArrows;
		target.lineEndArrows = lineEndArrows;
		target.useVertexColors = useVertexColors;
		target.useLineColors = useLineColors;
		target.useEdgeColors = useEdgeColors;
		target.useFillColors = useFillColors;
		target.colorBackFaces = colorBackFaces;
		target.useBackFaceColors = useBackFaceColors;

		target.visible = visible;
		target.projectionAxis = projectionAxis;
		target.projectionType = projectionType;
		// The origin gets its own copy, unlike modelTransform below, which is shared.
		if (origin == null) target.origin = null;
		else {
			target.origin = new Coordinates(origin.size());
			target.origin.copyFrom(origin);
		}
		target.modelTransform = modelTransform;
	}

	// copies the values, name and flags of a point
	private static void copyPoint(Coordinates target, Coordinates source) {
		// copyFrom copies only min(size) values, so a target with a different size keeps its own
		// length.
		target.copyFrom(source);
		target.name = source.name;
		target.flags = source.flags;
	}

	/**
	 * When set, every written pixel is mixed with the pixel already in the buffer by blendColor.
	 */
	public boolean blendEnabled;
	/**
	 * true if any segments were clipped
	 */
	public boolean clipped;

	/**
	 * Returns the state of the given flag.
	 *
	 * @param which flag to retrieve
	 * @see #setFlag
	 */
	public boolean getFlag(int which) {
		// Only three flags can be read back; any other id gives false.
		switch (which) {
			// The same ids switch these three options in setFlag.
			case 50:
				return drawVertices;
			case 69:
				return smooth;
			case 73:
				return blendEnabled;
			default:
				return false;
		}
	}

	/**
	 * Turns the given flag on or off.
	 *
	 * @param which flag to set
	 * @param value new value of the flag
	 * @see #getFlag
	 */
	public void setFlag(int which, boolean value) {
		// Each id sets one option and unknown ids are ignored; attach must run again for changes
		// that affect which element classes are painted.
		switch (which) {
			// Ids 66, 67, 74 to 79, 91 and 95 to 98 fall through to default and change nothing.
			case 50:
				this.drawVertices = value;
				return;
			case 51:
				highlightSelectedVertices = value;
				return;
			case 52:
				drawItemEdges = value;
				return;
			case 53:
				highlightSelectedItemEdges = value;
				return;
			case 54:
				drawLines = value;
				return;
			case 55:
				highlightSelectedLines = value;
				return;
			case 56:
				fillItems = value;
				return;
			case 57:
				highlightSelectedItems = value;
				return;
			case 58:
				drawBoundary = value;
				return;
			case 59:
				smoothItems = value;
				return;
			case 60:
				drawVertexVectors = value;
				return;
			case 61:
				vertexVectorArrows = value;
				return;
			case 62:
				drawItemNormals = value;
				return;
			case 63:
				itemNormalArrows = value;
				return;
			case 64:
				drawLinePoints = value;
				return;
			case 65:
				linePointArrows = value;
				return;
			case 68:
				showBackFaces = value;
				return;
			case 69:
				smooth = value;
				return;
			case 70:
				smoothAlways = value;
				return;
			case 71:
				vertexTextured = value;
				return;
			case 72:
				itemTextured = value;
				return;
			case 73:
				blendEnabled = value;
				return;
			case 80:
				showLabels = value;
				return;
			case 81:
				showVertexLabels = value;
				return;
			case 82:
				showLineLabels = value;
				return;
			case 83:
				showRangeLabels = value;
				return;
			case 84:
				showItemLabels = value;
				return;
			case 85:
				autoNumberLabels = value;
				return;
			case 86:
				showTitle = value;
				return;
			case 87:
				drawSilhouette = value;
				return;
			case 88:
				lineStartArrows = value;
				return;
			case 89:
				lineEndArrows = value;
				return;
			case 90:
				useVertexColors = value;
				return;
			case 92:
				useLineColors = value;
				return;
			case 93:
				useEdgeColors = value;
				return;
			case 94:
				useFillColors = value;
				return;
			case 99:
				colorBackFaces = value;
				return;
			case 100:
				useBackFaceColors = value;
				return;
			default:
				return;
		}
	}
}
