/*
 * Renders a mesh of vertices, polylines and polygon items, either through plain AWT Graphics calls
 * or, when depthBuffered is set, by rasterizing into an int pixel array that a MemoryImageSource
 * turns into an image, testing each pixel against the host's zBuffer so that the larger depth
 * value wins. project first maps every vertex, vector tip, normal tip and title anchor to integer
 * screen coordinates in nodePositions and the tip arrays. attach then decides which element
 * classes are painted, and getElementCount and paint(index) walk the same layout of vertices,
 * items and segments. Polygons go through optional depth clipping, triangulation, scanline filling
 * with interpolated texture and shade values, and edge or silhouette drawing. Scratch arrays such
 * as tmpXs, edgePoints and the bounds fields are shared by all drawing methods, so drawing calls
 * must not overlap, and every selection, flag or element change is applied here and mirrored to
 * the controller peer.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;

/**
 *  class SurfacePlot - draws vertices, polylines and items (polygons), either directly
 *  or shaded into an off-screen buffer with a depth buffer
 */
public final class SurfacePlot extends Chart {
	/**
	 * Cast to Grid to reach its zBuffer and to Component to create the off-screen image, so the
	 * depth-buffered paths need a host that is both.
	 */
	public Renderer host;
	/**
	 * Peer that receives a copy of every flag, vertex, line and item change made here; many
	 * methods call it without a null check, so setController must run before them.
	 */
	public GraphPeer controller;
	/**
	 * Static, so one multiplier applies to every instance: it scales label offsets, arrow head
	 * size, vertex radius and the perspective offsets.
	 */
	public static int scale = 1;
	public Color outlineColor;
	public boolean showOutline;
	public int pendingCount = 0;
	/**
	 * minimum and maximum corner of the vertex extents
	 */
	public Coordinates[] extents;
	/**
	 * Projected screen positions of the two extents corners, recomputed by project; drawTitle
	 * anchors the title at entry 1, the maximum corner.
	 */
	public DataElement[] titleAnchors;
	/**
	 * Number of ints per projected point; the constructor sets 3, for x, y and depth.
	 */
	public int screenDimension;
	/**
	 * Index of the vertex last found by pickVertex, or -1 after deselectVertex.
	 */
	public int selectedNode;
	/**
	 * texture pixels, textureWidth * textureHeight
	 */
	public int[] texture;
	public int textureWidth;
	public int textureHeight;
	/**
	 * true if drawing goes through the off-screen buffer and depth buffer
	 */
	public boolean depthBuffered = false;
	/**
	 * Texture and shade coordinates recorded by traceEdge alongside edgePoints, read by
	 * shadeScanline as the start and end values of each span.
	 */
	public Coordinates[] edgeTexCoords;
	/**
	 * Points traced along the polygon perimeter, each holding x, y, depth and, at index 3, how
	 * many pixels shadeScanline skips at that end of the span.
	 */
	public DataElement[] edgePoints;
	/**
	 * Size of the span last sent to the image; flushBuffer refreshes the larger of the old and new
	 * areas so pixels left from the previous polygon are republished too.
	 */
	public int cachedHeight;
	public int cachedWidth;
	public transient Image offscreen;
	/**
	 * Capacity of pixels and backBuffer; prepareBuffer only grows these, so a large polygon keeps
	 * the buffer large for later ones.
	 */
	public int bufferHeight;
	public int bufferWidth;
	/**
	 * Animated source over pixels.values, so newPixels republishes the array without building a
	 * new image.
	 */
	public transient MemoryImageSource imageSource;
	/**
	 * alpha bits or-ed into every pixel written to the buffer
	 */
	public int shadeBits;
	/**
	 * blend weight of the existing pixel when blending
	 */
	public float blend;
	/**
	 * Turned on by setVectorLayerVisible(true) and off by setVectorLayerCount and by
	 * projectVectorLayers when there is nothing to project.
	 */
	public boolean hasVectorLayers;
	public boolean anySelected;
	/**
	 * Total segments over all lines, a line of k points giving k - 1; countSegments recomputes it
	 * after every line change.
	 */
	public int segmentCount;
	public boolean anyLineSelected;
	public boolean anyItemEdgeSelected;
	public boolean anyItemSelected;
	/**
	 * true if the neighbor lists are valid for the items
	 */
	public boolean hasNeighbors;
	/**
	 * tmp coord for transforms
	 */
	public Coordinates tmpPoint;
	/**
	 * Screen x, y and depth of each vertex written by projectVertices; sized to the vertex
	 * capacity by setVertexCapacity and read by every drawing and picking method.
	 */
	public DataElement[] nodePositions;
	public DataElement[] vertexVectorTips;
	public DataElement[] itemNormalTips;
	public DataElement[][] vectorLayerTips;
	/**
	 * true if all vertices are drawn as separate elements
	 */
	public boolean drawNodes;
	/**
	 * true if only vertices not used by items or lines are drawn as separate elements
	 */
	public boolean drawFreeNodes;
	public boolean drawItems;
	public boolean drawSegments;
	/**
	 * screen coordinates of the polygon being drawn
	 */
	public int[] tmpXs = new int[maxItemVertices];
	/**
	 * tmpXs, tmpYs, tmpZs and tmpIds hold at most maxItemVertices points and are overwritten by
	 * each item or segment, so their contents hold only until the next draw call.
	 */
	public int[] tmpYs = new int[maxItemVertices];
	public int[] tmpZs = new int[maxItemVertices];
	/**
	 * fade toward white with depth
	 */
	public double fadeAmount = 200.0;
	/**
	 * vertex indices of the polygon being drawn, -1 for clipped points
	 */
	public int[] tmpIds = new int[maxItemVertices];
	/**
	 * Pixel array behind imageSource, addressed as (y - boundsMin[1]) * bufferWidth + (x -
	 * boundsMin[0]); the top byte of a pixel may also carry the highlightAlpha edge mark.
	 */
	public DataElement pixels = new DataElement();
	/**
	 * Copied over pixels after each flush, so the next polygon starts from its contents instead of
	 * the last polygon's pixels.
	 */
	public DataElement backBuffer = new DataElement();
	/**
	 * use depth cueing
	 */
	public boolean depthCue;
	/**
	 * Enables the check in drawItemVertices that hides a vertex when a neighboring item lies
	 * deeper than depthRange.
	 */
	public boolean checkNeighborDepth;
	/**
	 * use clipping by minDepth and maxDepth
	 */
	public boolean clipEnabled;
	/**
	 * ignore points closer than this e.g. near clipping plane
	 */
	public double minDepth;
	/**
	 * ignore points farther than this
	 */
	public double maxDepth;
	/**
	 * Source of per-item depth values that drawItemVertices compares with depthRange.
	 */
	public ChartView chartView;
	/**
	 * Screen size; computeBounds, shadeScanline and the perspective offsets all measure against
	 * it.
	 */
	public Dimension viewBounds;
	/**
	 * Set by paint to 0.2 + 0.8 * depth, so a depth in [0, 1] maps to a factor in [0.2, 1] and
	 * cueing never darkens fully to black.
	 */
	public double depthFactor;
	/**
	 * Threshold passed to paint; a neighbor item deeper than this hides the shared vertices in
	 * drawItemVertices.
	 */
	public double depthRange;
	public static final int blackRgb = Color.black.getRGB();
	/**
	 * fill pixels while scanning
	 */
	public boolean fillFaces = false;
	/**
	 * mark edge pixels with highlightAlpha while tracing
	 */
	public boolean stencilEdges = false;
	/**
	 * true while drawing edges and lines
	 */
	public boolean edgePass = false;
	/**
	 * apply depth cueing to lines
	 */
	public boolean depthCueLines = false;
	/**
	 * When set, plotPixel uses depthFactor for every line pixel instead of deriving a factor from
	 * each pixel's own depth.
	 */
	public boolean fixedDepthFactor = false;
	/**
	 * Allocated on first need by drawItem with maxItemVertices entries of three values: texture u,
	 * v and a shade value in index 2.
	 */
	public Coordinates[] texCoords = null;
	/**
	 * vertex coords of a triangle
	 */
	public int[] triX = new int[3];
	public int[] triY = new int[3];
	public int[] triZ = new int[3];
	/**
	 * texture coords of a triangle
	 */
	public Coordinates[] triVecs = new Coordinates[3];
	/**
	 * index triples
	 */
	public int[][] triangles = new int[maxItemVertices][3];
	/**
	 * Circular linked list of polygon points used by triangulate; cutting a vertex relinks its
	 * predecessor to its successor.
	 */
	public int[] nextIdx = new int[maxItemVertices];
	public Coordinates[] anglePoints = Coordinates.allocate(null, maxItemVertices, 3);
	public double[] angles = new double[maxItemVertices];
	/**
	 * Center of the current item, with at least three entries so screen-space averages fit even
	 * for a lower dimension.
	 */
	public double[] itemCenter;
	/**
	 * direction of light source for shading
	 */
	public Coordinates light = new Coordinates(0.0, 0.7071, 0.7071);
	/**
	 * Results of prepareBuffer: invalidState means nothing is drawn, stateCreated means a new
	 * image must be made, stateCached means the existing image only needs newPixels.
	 */
	public static int invalidState = -1;
	public static int stateCreated = 0;
	public static int stateCached = 1;
	/**
	 * Screen-space bounding box of the last polygon passed to prepareBuffer; boundsMin is also the
	 * offset between screen and buffer coordinates.
	 */
	public int[] boundsMin = new int[2];
	public int[] boundsMax = new int[2];
	/**
	 * Width and height of that bounding box, counting both edges.
	 */
	public int spanWidth = 0;
	public int spanHeight = 0;
	/**
	 * true if the caller manages the off-screen buffer
	 */
	public boolean sharedBuffer = false;
	/**
	 * Depth array for vertex circles, indexed [y][x], written by plotDepth with pointDepthOffset
	 * applied.
	 */
	public int[][] depthBuffer = null;
	/**
	 * Colors with shadeBits already or-ed in: fillArgb for span pixels, edgeArgb for stencilled
	 * edge pixels.
	 */
	public int fillArgb = blackRgb;
	public int edgeArgb = blackRgb;
	/**
	 * Alpha written into edge pixels as a mark; shadeScanline recognizes a mark by comparing the
	 * top byte with this value, then replaces it with the edge color or restores normal alpha.
	 */
	public static int highlightAlpha = 254;
	/**
	 * edge orientation classes used when tracing polygon edges
	 */
	public static int kindRight = 1;
	public static int kindUp = 2;
	public static int kindLeft = 3;
	public static int kindDown = 4;
	public static int kindTopOnly = 5;
	public static int kindBottomOnly = 6;
	public static int kindNone = 7;
	public static int kindAll = 8;
	/**
	 * shadeScanline treats a pixel as hidden when the stored depth is at least depth -
	 * depthTolerance; with 5 and a stored 100, a new depth of 104 is hidden and 106 is drawn.
	 */
	public int depthTolerance = 5;
	/**
	 * depth tolerance used while drawing lines
	 */
	public int lineDepthTolerance = -30;
	/**
	 * plotDepth stores depth - pointDepthOffset, here depth + 60, and a point is drawn unless the
	 * stored value is more than 60 above its own depth.
	 */
	public int pointDepthOffset = -60;
	/**
	 * After collectFreeVertices, the first freeNodeCount values list the indices of vertices used
	 * by no item and no line.
	 */
	public DataElement freeNodes = new DataElement();
	public int freeNodeCount = 0;
	/**
	 * Stored by project; only the perspective branch of transformPoint reads it, for the divisor
	 * weight.
	 */
	public Matrix4 camera;
	/**
	 * One extra entry for the homogeneous coordinate used with the model transform.
	 */
	public Coordinates tmpVec = new Coordinates(this.dimension + 1);
	public Coordinates tmpVec2 = new Coordinates(this.dimension);
	/**
	 * When non-null, transformPoint takes the perspective path that divides by a weight instead of
	 * the affine path.
	 */
	public int[] perspective = null;
	/**
	 * Minimum depth of all points
	 */
	public static int minZ = Integer.MAX_VALUE;
	/**
	 * Maximum depth of all points
	 */
	public static int maxZ = Integer.MIN_VALUE;

	/**
	 * Wide depth-buffered line: drawThickSegment rasterizes it as a quadrilateral and runs its own
	 * buffer cycle through drawShadedPolygon, so nothing is set up here.
	 */
	private final boolean drawZLine(Graphics graphics, int width, int[] xs, int[] ys, int[] zs, int count, Color color) {
		drawThickSegment(graphics, width, xs[0], ys[0], zs[0], xs[1], ys[1], zs[1], pixels.values, bufferWidth, boundsMin[0], boundsMin[1], ((Grid) host).zBuffer, color);
		return true;
	}

	/**
	 * Thin depth-buffered line: sets the fill color, prepares a buffer over the two end points
	 * unless the caller shares one, rasterizes with rasterLine, then flushes; returns false only
	 * when the end points' box misses the view or is too large.
	 */
	private final boolean drawZLine(Graphics graphics, int[] xs, int[] ys, int[] zs, int count, Color color) {
		if (color != null) {
			fillArgb = shadeBits | color.getRGB();
		}
		int state = invalidState;
		if (!sharedBuffer) {
			state = prepareBuffer(xs, ys, count);
			if (state == invalidState) {
				return false;
			}
		}
		// lines use their own depth tolerance
		int savedTolerance = this.depthTolerance;
		this.depthTolerance = lineDepthTolerance;
		rasterLine(xs[0], ys[0], zs[0], xs[1], ys[1], zs[1], pixels.values, bufferWidth, boundsMin[0], boundsMin[1], ((Grid) host).zBuffer, color);
		// Restored before the flush so polygon fills drawn later use the normal tolerance again.
		this.depthTolerance = savedTolerance;
		if (!sharedBuffer) {
			flushBuffer(graphics, state);
		}
		return true;
	}

	/**
	 * draws a polygon with interpolated texture coordinates into the depth buffer
	 */
	private final boolean drawShadedPolygon(Graphics graphics, int[] xs, int[] ys, int[] zs, int count, Color color, Coordinates[] coords) {
		// Same buffer cycle as the thin drawZLine but fills with fillPolygonScanline; spanHeight
		// from prepareBuffer bounds the rows, and in shared-buffer mode boundsMin and spanHeight
		// keep whatever the last prepareBuffer left.
		if (color != null) {
			fillArgb = shadeBits | color.getRGB();
		}
		int state = invalidState;
		if (!sharedBuffer) {
			state = prepareBuffer(xs, ys, count);
			if (state == invalidState) {
				return false;
			}
		}
		fillPolygonScanline(xs, ys, zs, count, boundsMin[0], boundsMin[1], pixels.values, bufferWidth, spanHeight, coords, ((Grid) host).zBuffer);
		if (!sharedBuffer) {
			flushBuffer(graphics, state);
		}
		return true;
	}

	/**
	 * Widths above 1 are stored as 2 * width - 1, so 2 becomes 3 and 3 becomes 5; widths of 1 or
	 * less are kept. The other width setters use the same mapping.
	 */
	public final void setLineWidth(double width) {
		lineWidth = width;
		if (lineWidth > 1.0) {
			lineWidth = 2.0 * width - 1.0;
		}
	}

	public final void setMarkerWidth(double width) {
		this.markerWidth = width;
		if (this.markerWidth > 1.0) {
			this.markerWidth = 2.0 * width - 1.0;
		}
	}

	/**
	 * Recounts segments so segmentCount, and with it getElementCount and paint, match the new
	 * lines.
	 */
	public final void setLines(DataElement[] newLines) {
		super.setLines(newLines);
		countSegments();
	}

	/**
	 * Applies the transforms here and then to the controller when one is attached.
	 */
	public final void transformFaces(Matrix4 first, Matrix4 second) {
		super.transformFaces(first, second);
		if (controller != null) {
			controller.transformFaces(first, second);
		}
	}

	public final void projectFaces(Matrix4 matrix) {
		super.projectFaces(matrix);
		if (controller != null) {
			controller.projectFaces(matrix);
		}
	}

	/**
	 * Appends locally, then returns the index the controller reports; the controller must be set.
	 */
	public final int addVertex(Coordinates point) {
		appendVertex(point);
		return controller.appendVertex(point);
	}

	/**
	 * draws a wide line as a shaded quadrilateral
	 */
	private final boolean drawThickSegment(Graphics graphics, int width, int x1, int y1, int z1, int x2, int y2, int z2, int[] buffer, int bufWidth, int originX, int originY, int[][] zBuffer, Color color) {
		// A width of 1 is left to the thin path and reports false; otherwise the quadrilateral's
		// corners are the end points moved by half the width along the perpendicular.
		if (width == 1) {
			return false;
		}
		double halfWidth = width / 2.0;
		double dx = x2 - x1;
		// Uses y1 - y2 because screen y grows downward, so the angle is measured as on an upright
		// plot.
		double dy = y1 - y2;
		double angle;
		// A vertical segment would divide by zero in the slope, so it takes angle 0 and is widened
		// horizontally.
		if (x1 == x2) {
			angle = 0.0;
		}
		else {
			angle = Math.atan(dy / dx) - Math.PI / 2.0;
		}
		// For a horizontal segment the angle is -PI / 2, so with width 6 offsetX is 0 and offsetY
		// is -3, giving corners 3 pixels below and above each end.
		int offsetX = (int) (halfWidth * Math.cos(angle));
		int offsetY = (int) (halfWidth * Math.sin(angle));
		// corners of the quadrilateral
		int[] quadXs = {x1 + offsetX, x2 + offsetX, x2 - offsetX, x1 - offsetX};
		int[] quadYs = {y1 - offsetY, y2 - offsetY, y2 + offsetY, y1 + offsetY};
		int[] quadZs = {z1, z2, z2, z1};
		// Corner shade values are depths normalized to the shared range, e.g. min 0, max 200 and
		// depth 50 give 0.25; a zero range is replaced by 1 to avoid dividing by zero.
		double min = ChartView.sharedMin;
		double max = ChartView.sharedMax;
		double range = 1.0;
		if (max - min != 0.0) {
			range = max - min;
		}
		int n = 4;
		Coordinates[] cornerCoords = Coordinates.allocate(null, n, 3);
		for (int i = 0; i < n; i++) {
			// Every corner gets the same texture coordinate, the last texel, so interpolation
			// across the quadrilateral leaves u and v fixed.
			cornerCoords[i].coords[0] = this.textureWidth - 1.0;
			cornerCoords[i].coords[1] = this.textureHeight - 1.0;
			cornerCoords[i].setValue(2, (quadZs[i] - min) / range);
		}
		drawShadedPolygon(graphics, quadXs, quadYs, quadZs, n, color, cornerCoords);
		return true;
	}

	public final void setVertexFlag(int index, int flag) {
		vertices[index].setFlag(flag);
		controller.setVertexFlag(index, flag);
	}

	/**
	 * draws a one pixel line into the buffer, checking the depth buffer
	 */
	private final void rasterLine(int x1, int y1, int z1, int x2, int y2, int z2, int[] buffer, int bufWidth, int originX, int originY, int[][] zBuffer, Color color) {
		// Bresenham line with depth interpolated linearly per major-axis step; the end point
		// itself is not plotted, and a zero-length line plots nothing.
		int rgb = color.getRGB();
		int deltaX = x2 - x1;
		int deltaY = y2 - y1;
		double deltaZ = z2 - z1;
		int x = x1;
		int y = y1;
		double z = z1;
		int stepX = 1;
		int stepY = 1;
		if (deltaX < 0) {
			deltaX = -deltaX;
			stepX = -1;
		}
		if (deltaY < 0) {
			deltaY = -deltaY;
			stepY = -1;
		}
		// x-major case. For (0,0) to (4,2) the error starts at 0 and the loop plots (0,0), (1,0),
		// (2,1), (3,1), stepping y whenever the error is positive.
		if (Math.abs(deltaX) >= Math.abs(deltaY)) {
			double step = deltaZ / Math.abs(deltaX);
			int error = 2 * deltaY - deltaX;
			int edgeIn = 2 * deltaY;
			int edgeOut = 2 * (deltaY - deltaX);
			while (x != x2) {
				plotPixel(x, y, buffer, bufWidth, originX, originY, zBuffer, rgb, z);
				x = x + stepX;
				z = z + step;
				if (error <= 0) {
					error = error + edgeIn;
					continue;
				}
				error = error + edgeOut;
				y = y + stepY;
			}
			return;
		}
		// y-major case, the same scheme with x and y swapped; the depth change is spread over
		// deltaY pixels.
		double step = deltaZ / Math.abs(deltaY);
		int error = 2 * deltaX - deltaY;
		int edgeIn = 2 * deltaX;
		int edgeOut = 2 * (deltaX - deltaY);
		while (y != y2) {
			plotPixel(x, y, buffer, bufWidth, originX, originY, zBuffer, rgb, z);
			y = y + stepY;
			z = z + step;
			if (error <= 0) {
				error = error + edgeIn;
				continue;
			}
			error = error + edgeOut;
			x = x + stepX;
		}
	}

	public final void setItemNormalWidth(double width) {
		this.itemNormalWidth = width;
		if (this.itemNormalWidth > 1.0) {
			this.itemNormalWidth = 2.0 * width - 1.0;
		}
	}

	public final void setItemEdgeWidth(double width) {
		this.itemEdgeWidth = width;
		if (this.itemEdgeWidth > 1.0) {
			this.itemEdgeWidth = 2.0 * width - 1.0;
		}
	}

	public final void setVertexVectorWidth(double width) {
		this.vertexVectorWidth = width;
		if (this.vertexVectorWidth > 1.0) {
			this.vertexVectorWidth = 2.0 * width - 1.0;
		}
	}

	/**
	 * fills a polygon with scanlines, interpolating depth and texture coordinates
	 * along its edges and checking the depth buffer
	 */
	private final void fillPolygonScanline(int[] xs, int[] ys, int[] zs, int count, int originX, int originY, int[] buffer, int bufWidth, int bufHeight, Coordinates[] coords, int[][] zBuffer) {
		// find the top vertex
		int vert = 0;
		// Finds the topmost vertex; on ties it prefers a vertex whose successor lies lower, so
		// tracing starts where the top row leads down.
		int topY = ys[0];
		for (int i = 1; i < count; i++) {
			if (ys[i] < topY || ys[i] == topY && ys[(i + 1) % count] > ys[i]) {
				topY = ys[i];
				vert = i;
			}
		}
		// get next and prev. points and determine whether polygon is drawn clockwise
		int px = xs[vert];
		int py = ys[vert];
		int nx = xs[(vert + 1) % count];
		int ny = ys[(vert + 1) % count];
		int prevX = xs[(vert - 1 + count) % count];
		int prevY = ys[(vert - 1 + count) % count];
		// Sign of the signed area of the triangle formed by the top vertex, its successor and its
		// predecessor; a negative value counts as clockwise, and leftward and rightward are
		// mirrored for the other winding.
		boolean clockwise = nx * (prevY - py) + prevX * (py - ny) - (prevY - ny) * px < 0;
		// trace the edges
		int n = 0;
		// Traces every edge starting at the top vertex, so edgePoints runs from the top down one
		// side and back up the other. Each edge is classed by whether it is steeper than 45
		// degrees and by its direction relative to the winding, and the class decides the skip
		// counts traceEdge stores.
		for (int i = 0; i < count; i++) {
			int a = (vert + i) % count;
			int b = (a + 1) % count;
			boolean leftward;
			boolean rightward;
			if (clockwise) {
				leftward = xs[b] < xs[a];
				rightward = xs[b] > xs[a];
			}
			else {
				leftward = xs[b] > xs[a];
				rightward = xs[b] < xs[a];
			}
			int difX = xs[b] - xs[a];
			int difY = ys[b] - ys[a];
			int kind;
			if (Math.abs(difX) < Math.abs(difY)) {
				if (clockwise && difX < 0 || !clockwise && difX > 0) {
					if (clockwise && difY < 0 || !clockwise && difY > 0) {
						kind = kindNone;
					}
					else {
						kind = kindUp;
					}
				}
				else if (clockwise && difY > 0 || !clockwise && difY < 0) {
					kind = kindLeft;
				}
				else {
					kind = kindBottomOnly;
				}
			}
			else if (clockwise && difX < 0 || !clockwise && difX > 0) {
				if (clockwise && difY < 0 || !clockwise && difY > 0) {
					kind = kindAll;
				}
				else {
					kind = kindRight;
				}
			}
			else if (clockwise && difY > 0 || !clockwise && difY < 0) {
				kind = kindDown;
			}
			else {
				kind = kindTopOnly;
			}
			n = traceEdge(xs[a], ys[a], zs[a], xs[b], ys[b], zs[b], coords[a], coords[b], edgePoints, edgeTexCoords, n, stencilEdges, leftward, rightward, clockwise, kind, buffer, bufWidth, originX, originY);
			// -1 means the perimeter needs more points than the edge arrays hold; the polygon is
			// then left unfilled.
			if (n == -1) {
				return;
			}
		}
		// nothing to fill
		if (n == 0) {
			return;
		}
		// Each iteration consumes one point on the low side and the points split roughly between
		// the two sides, so (n + 2) / 2 iterations run; 10 points give 6.
		int steps = (int) ((n + 2) / 2.0);
		int row = -1;
		int low = 0;
		int high = 0;
		// eliminate degeneracies
		if (edgePoints[n - 1].values[1] == edgePoints[0].values[1] && edgePoints[n - 1].values[1] == edgePoints[n - 2].values[1]
				&& Math.abs(edgePoints[n - 1].values[0] - edgePoints[0].values[0]) <= Math.abs(edgePoints[n - 2].values[0] - edgePoints[0].values[0])) {
			// Drops the last point when it lies on the top row with the first and second-to-last
			// points and is no farther from the first than the second-to-last is, so the top row
			// is not walked twice.
			n--;
		}
		if (edgePoints[n - 1].values[1] == edgePoints[0].values[1]) {
			// high walks backward from the end of the trace, down the closing side; it starts at
			// the last point only when that point is on the top row, otherwise the first span uses
			// point 0 and high then wraps to n - 1.
			high = n - 1;
		}
		// low starts at 1 when the first two points share the top row, except when the last point
		// is on that row too and lies nearer point 1 than point 0.
		if (edgePoints[0].values[1] == edgePoints[1].values[1]) {
			if (edgePoints[n - 1].values[1] == edgePoints[0].values[1]) {
				if (Math.abs(edgePoints[n - 1].values[0] - edgePoints[0].values[0]) <= Math.abs(edgePoints[n - 1].values[0] - edgePoints[1].values[0])) {
					low = 1;
				}
			}
			else {
				low = 1;
			}
		}
		// walk both sides of the polygon, one scanline per row
		for (int i = 0; i < steps; i++) {
			// A span is shaded only when the low point reaches a new row; further points on an
			// already shaded row just advance low.
			int skipEnd = 0;
			int skipStart = 0;
			int left = edgePoints[low].values[0] - originX;
			if (!stencilEdges) {
				skipStart = edgePoints[low].values[3];
			}
			if (left >= bufWidth) {
				left = bufWidth - 1;
			}
			if (left < 0) {
				left = 0;
			}
			// Rows are in buffer coordinates; reaching a row outside 0 to bufHeight - 1 ends the
			// fill.
			if (edgePoints[low].values[1] - originY > row && edgePoints[low].values[1] >= 0) {
				row = edgePoints[low].values[1] - originY;
				if (row < 0 || row >= bufHeight) {
					return;
				}
				int leftZ = edgePoints[low].values[2];
				// Moves high back past points still above the current row, so both ends of the
				// span lie on the same row where possible.
				for (; edgePoints[high].values[1] - originY < row && high > 0; high--) {}
				if (high < 0) {
					return;
				}
				int right = edgePoints[high].values[0] - originX;
				if (!stencilEdges) {
					skipEnd = edgePoints[high].values[3];
				}
				if (right >= bufWidth) {
					right = bufWidth - 1;
				}
				if (right < 0) {
					right = 0;
				}
				int rightRow = edgePoints[high].values[1] - originY;
				int rightZ = edgePoints[high].values[2];
				// If the right point's row falls outside the buffer or the view, the span is drawn
				// on the low point's row instead.
				if (rightRow < 0 || rightRow >= bufHeight) {
					rightRow = row;
				}
				if (rightRow + originY < 0 || rightRow + originY >= viewBounds.height) {
					rightRow = row;
				}
				shadeScanline(buffer, bufWidth, left, row, leftZ, right, rightRow, rightZ, edgeTexCoords[low].coords, edgeTexCoords[high].coords, zBuffer, originX, originY, skipStart, skipEnd);
				// Both sides advance one point per shaded row; high wraps from 0 to n - 1.
				low++;
				if (high == 0) {
					high = n - 1;
				}
				else {
					high--;
				}
			}
			else {
				low++;
			}
		}
	}

	/**
	 * computes the minimum and maximum corner of all vertices
	 */
	public final Coordinates[] computeExtents() {
		// Returns null for an empty mesh and leaves extents unchanged; otherwise fills both
		// corners from the vertices.
		if (vertexCount == 0) {
			return null;
		}
		Coordinates.minimum(extents[0], vertices, vertexCount);
		Coordinates.maximum(extents[1], vertices, vertexCount);
		// Zeroes components from screenDimension - 1 down to dimension; with the constructor's
		// values, screenDimension 3 and dimension at least 3, the loop body does not run.
		for (int i = screenDimension - 1; i >= dimension; i--) {
			extents[0].setValue(i, 0.0);
			extents[1].setValue(i, 0.0);
		}
		return extents;
	}

	public final boolean copyLabelStyles(DataElement[] styles) {
		// Copies styles.length entries, so labelStyles must be at least that long; the result is
		// always true.
		DataElement.copy(labelStyles, 0, styles, 0, styles.length);
		return true;
	}

	/**
	 * draws a polygon outline
	 */
	private final void drawPolygonShape(Graphics graphics, int width, int[] xs, int[] ys, int[] zs, int count, Color color) {
		// Depth-buffered outlines go to drawZPolygonOutline, which picks thin or thick drawing
		// itself; otherwise AWT draws widths below 3 and Draw.drawThickPolygon the rest.
		if (depthBuffered) {
			if (width < 3) {
				drawZPolygonOutline(graphics, width, xs, ys, zs, count, color);
				return;
			}
			drawZPolygonOutline(graphics, width, xs, ys, zs, count, color);
			return;
		}
		graphics.setColor(color);
		if (width < 3) {
			graphics.drawPolygon(xs, ys, count);
			return;
		}
		Draw.drawThickPolygon(graphics, width, xs, ys, count);
	}

	/**
	 * draws one segment of the polylines, counted over all lines
	 */
	private final void drawSegment(Graphics graphics, int segment) {
		int line;
		for (line = 0; line < lineCount; line++) {
			int len = lines[line].size() - 1;
			if (segment < len) {
				break;
			}
			segment -= len;
		}
		if (line == lineCount) {
			return;
		}
		// isFirst and isLast select the start and end arrows; a line of k points has its last
		// segment at k - 2.
		int isFirst = segment != 0 ? 0 : 1;
		int isLast = segment != lines[line].size() - 2 ? 0 : 1;
		int ends = 2;
		if (!clipEnabled) {
			for (int i = 0; i < ends; i++) {
				int vertex = lines[line].values[segment + i];
				tmpXs[i] = nodePositions[vertex].values[0];
				tmpYs[i] = nodePositions[vertex].values[1];
				tmpZs[i] = nodePositions[vertex].values[2];
				tmpIds[i] = vertex;
			}
		}
		else {
			clipped = false;
			// clipSegment yields two points, a vertex or a plane crossing at each end, or none
			// when both ends lie outside; crossings get id -1 so paint skips them when drawing end
			// vertices.
			if (clipSegment(line, segment, tmpXs, tmpYs, tmpZs, tmpIds) == 0) {
				return;
			}
		}
		int width = (int) lineWidth;
		Color color;
		if (highlightSelectedLines && anyLineSelected && lines[line].hasFlag(1)) {
			// selected lines are twice as thick
			width = (int) (2.0 * lineWidth);
			// A selected line is drawn even when drawLines is off, at twice the width and in the
			// selection color.
			color = this.selectedLineColor;
		}
		else {
			if (!drawLines) {
				return;
			}
			// The outline is drawn first, at least 6 pixels wide, with both depths lowered by 30
			// so the line drawn over it wins the depth test, which keeps the larger depth;
			// depthCueLines is cleared so the outline is not faded.
			if (showOutline) {
				depthCueLines = false;
				drawLineSegment(graphics, Math.max(6, 2 * (int) lineWidth), tmpXs[0], tmpYs[0], tmpZs[0] - 30, tmpXs[1], tmpYs[1], tmpZs[1] - 30, outlineColor);
			}
			if (useLineColors && lineColors != null) {
				color = lineColors[line];
			}
			else {
				color = lineColor;
			}
			// Without the depth buffer cueing is applied to the whole color here; in buffered mode
			// plotPixel fades each pixel instead.
			if (depthCue && !depthBuffered) {
				color = ColorPalette.shiftColor(color, depthFactor, fadeAmount * (1.0 - depthFactor));
			}
		}
		// Makes plotPixel fade the line's own pixels by depth.
		depthCueLines = true;
		drawLineSegment(graphics, width, tmpXs[0], tmpYs[0], tmpZs[0], tmpXs[1], tmpYs[1], tmpZs[1], color);
		// The end arrow points at the second end point; the start arrow swaps the ends so it
		// points back at the first.
		if (lineEndArrows && isLast != 0) {
			drawArrowHead(graphics, width, tmpXs[0], tmpYs[0], tmpZs[0], tmpXs[1], tmpYs[1], tmpZs[1], false, color);
		}
		if (lineStartArrows && isFirst != 0) {
			drawArrowHead(graphics, width, tmpXs[1], tmpYs[1], tmpZs[1], tmpXs[0], tmpYs[0], tmpZs[0], false, color);
		}
		// labels for lines
		if ((showLabels || showLineLabels) && (drawLines || highlightSelectedLines && anyLineSelected)) {
			String s = lines[line].name;
			// Lines without a name get "line,segment" when auto numbering is on, e.g. "1,0"; the
			// label sits at the segment midpoint using style 2.
			if (s == null && autoNumberLabels) {
				s = "" + line + "," + segment;
			}
			int[] style = labelStyles[2].values;
			drawLabel(graphics, s, (tmpXs[0] + tmpXs[1]) / 2, (tmpYs[0] + tmpYs[1]) / 2, width, style);
		}
	}

	/**
	 * maintains segmentCount, returns success
	 */
	public final boolean setLine(int index, DataElement line) {
		// The segment count is refreshed only when the superclass accepted the line.
		if (!super.setLine(index, line)) {
			return false;
		}
		countSegments();
		return true;
	}

	/**
	 * Draws the title of the surface.
	 *
	 * @param graphics graphics context
	 */
	public final void drawTitle(Graphics graphics) {
		// The title is the controller's name, drawn black with style 5 at titleAnchors[1]; nothing
		// is drawn without a name.
		if (!showTitle) {
			return;
		}
		String s = controller.getName();
		if (s == null) {
			return;
		}
		graphics.setColor(Color.black);
		int[] style = labelStyles[5].values;
		drawLabel(graphics, s, titleAnchors[1].values[0], titleAnchors[1].values[1], 0, style);
	}

	public final boolean attach(Object peer) {
		// Accepts only the current controller, copies its data in and recomputes everything paint
		// depends on: extents, the selection summaries, the free vertex list and the drawNodes,
		// drawFreeNodes, drawItems and drawSegments choices, so it must run again after data or
		// flags change.
		if (peer != controller) {
			return false;
		}
		if (controller == null) {
			return false;
		}
		controller.copyInto(this);
		// Renames only when the current name does not already begin with the controller's name; a
		// null name counts as empty.
		if (!(name == null ? "" : name).startsWith(controller.getName())) {
			setName(controller.getName() + "_Container");
		}
		computeExtents();
		// Each summary is recomputed only when its highlight option is on; the others keep their
		// previous values.
		if (highlightSelectedVertices) {
			anySelected = false;
			for (int i = 0; i < vertexCount; i++) {
				if (vertices[i].hasFlag(1)) {
					anySelected = true;
					break;
				}
			}
		}
		if (highlightSelectedLines) {
			anyLineSelected = false;
			for (int i = 0; i < lineCount; i++) {
				if (lines[i].hasFlag(1)) {
					anyLineSelected = true;
					break;
				}
			}
		}
		if (highlightSelectedItems) {
			anyItemSelected = false;
			for (int i = 0; i < itemCount; i++) {
				if (items[i].hasFlag(1)) {
					anyItemSelected = true;
					break;
				}
			}
		}
		freeNodeCount = 0;
		// Free vertices matter only when items or segments exist to use the others; otherwise
		// freeNodeCount stays 0.
		if (vertexCount > 0 && drawVertices && (itemCount > 0 || segmentCount > 0)) {
			collectFreeVertices();
		}
		drawNodes = false;
		drawFreeNodes = false;
		drawItems = false;
		drawSegments = false;
		// All vertices become elements when there are no items or segments but something
		// per-vertex is enabled, or when no item or line option is on at all; otherwise only free
		// vertices do, if any exist.
		if (itemCount == 0 && segmentCount == 0 && (drawVertices || highlightSelectedVertices || drawVertexVectors || hasVectorLayers)
				|| !fillItems && !drawItemEdges && !drawBoundary && !drawItemNormals && !hasVectorLayers && !drawLines) {
			drawNodes = true;
		}
		else if (drawVertices && freeNodeCount > 0 && (itemCount > 0 || segmentCount > 0)) {
			drawFreeNodes = true;
		}
		// Segments are painted when lines, selected lines or line points are requested.
		if (segmentCount > 0 && (drawLines || highlightSelectedLines || drawLinePoints)) {
			drawSegments = true;
		}
		hasNeighbors = false;
		// Items are painted when any item option is on.
		if (itemCount > 0 && (fillItems || drawItemEdges || drawSilhouette || drawBoundary || drawItemNormals || hasVectorLayers || highlightSelectedItems && anyItemSelected || highlightSelectedItemEdges && anyItemEdgeSelected)) {
			drawItems = true;
			// neighbor list must have the same size and polygons as the item list
			if (neighbors != null && neighbors.length >= itemCount && neighbors[0] != null && neighbors[0].size() == items[0].size()) {
				// Neighbor-based features need a neighbor list covering every item, with polygons
				// of the first item's size.
				hasNeighbors = true;
			}
		}
		return true;
	}

	public final void setVertexCapacity(int n) {
		// An unchanged capacity does nothing; otherwise nodePositions and, when vertex vectors
		// exist, their tips are resized with screenDimension ints per entry.
		if (vertexCapacity == n) {
			return;
		}
		super.setVertexCapacity(n);
		nodePositions = DataElement.allocate(nodePositions, n, screenDimension);
		if (vertexVectors != null) {
			vertexVectorTips = DataElement.allocate(vertexVectorTips, n, screenDimension);
		}
	}

	/**
	 * draws an arrow head at the second end point
	 */
	private final void drawArrowHead(Graphics graphics, int width, int tailX, int tailY, int tailZ, int headX, int headY, int headZ, boolean scaleWithLength, Color color) {
		// The head's arms are the reversed direction turned by plus and minus 45 degrees: the (-a
		// + b, -a - b) and (-a - b, a - b) offsets do this with a length factor of the square root
		// of 2.
		double dx = headX - tailX;
		double dy = headY - tailY;
		double dz = headZ - tailZ;
		// distance squared
		double len2 = dx * dx + dy * dy;
		// Arm length grows with atan toward size, which is scale * (width + 4), so width 1 at
		// scale 1 gives 5.
		double size = scale * (width + 4.0);
		// Vectors shorter than one pixel on screen get no head, which also keeps the division by
		// the length away from zero.
		if (len2 < 1.0) {
			return;
		}
		double factor;
		if (scaleWithLength) {
			// In scaling mode short vectors get small heads: atan of length squared over 50 is
			// small for short lengths and nears PI / 2 for long ones.
			factor = 2.0 * size / Math.PI / Math.sqrt(len2) * Math.atan(len2 / 50.0 / scale / scale);
		}
		else {
			// Otherwise the head has a fixed size; atan(8) is about 1.45, so with size 5 the arms
			// reach about 4.6 pixels back along the line.
			factor = 2.0 * size / Math.PI / Math.sqrt(len2) * Math.atan(8.0 / scale / scale);
		}
		double arrowDx = (int) (dx * factor);
		double arrowDy = (int) (dy * factor);
		double arrowDz = (int) (dz * factor);
		int arrowX1 = headX + (int) (-arrowDx + arrowDy);
		int arrowY1 = headY + (int) (-arrowDx - arrowDy);
		int arrowZ = headZ - (int) arrowDz;
		drawLineSegment(graphics, width, headX, headY, headZ, arrowX1, arrowY1, arrowZ, color);
		drawLineSegment(graphics, width, headX, headY, headZ, headX + (int) (-arrowDx - arrowDy), headY + (int) (arrowDx - arrowDy), arrowZ, color);
	}

	/**
	 * projects all vertices to screen coordinates and records the depth range
	 */
	public final void projectVertices(Matrix4 view, Matrix4 extra) {
		// Does nothing for an empty mesh, leaving the static minZ and maxZ from the previous
		// projection.
		if (vertexCount == 0) {
			return;
		}
		// minZ and maxZ are static, so each call overwrites the range any other instance recorded.
		minZ = Integer.MAX_VALUE;
		maxZ = Integer.MIN_VALUE;
		for (int i = 0; i < vertexCount; i++) {
			// Copied because transformPoint overwrites its point argument with intermediate
			// values.
			tmpPoint.copyFrom(vertices[i]);
			transformPoint(nodePositions[i], tmpPoint, view, extra);
			if (nodePositions[i].values[2] < minZ) {
				minZ = nodePositions[i].values[2];
			}
			if (nodePositions[i].values[2] > maxZ) {
				maxZ = nodePositions[i].values[2];
			}
		}
	}

	/**
	 * draws the vertices of an item, skipping those hidden behind neighbors
	 */
	private final void drawItemVertices(Graphics graphics, int item, int count, int[] ids) {
		// Points with id -1 are clipping crossings and have no vertex to draw.
		for (int i = 0; i < count; i++) {
			if (ids[i] != -1) {
				if (showBackFaces && checkNeighborDepth && hasNeighbors && (!clipEnabled || !clipped) && freeNodeCount == 0) {
					// Neighbor i belongs to the edge from point i + 1 to i + 2, so point i touches
					// the edges of neighbors i - 2 and i - 1; either one deeper than depthRange
					// hides the vertex. An out-of-range neighbor ends the loop for the rest of
					// this item.
					int before = neighbors[item].values[(i - 2 + count) % count];
					int after = neighbors[item].values[(i - 1 + count) % count];
					if (before >= itemCount || after >= itemCount) {
						return;
					}
					if (before != -1 && depthRange < chartView.getValue(before) || after != -1 && depthRange < chartView.getValue(after)) {
						continue;
					}
				}
				drawVertex(graphics, ids[i]);
			}
		}
	}

	/**
	 * draws the edges of an item, thick where front and back faces meet
	 */
	private final void drawItemOutline(Graphics graphics, int item, int count, int[] xs, int[] ys, int[] zs, Coordinates[] coords) {
		// With outlines on and no fill, a wide outline in outlineColor is drawn first, at least 6
		// pixels or twice the edge width.
		if (showOutline && !fillItems) {
			graphics.setColor(outlineColor);
			Draw.drawThickPolygon(graphics, Math.max(6, (int) (2.0 * this.itemEdgeWidth)), xs, ys, count, !isBackFacing(item, count));
		}
		Color color = itemEdgeColor(item);
		// Silhouette mode needs neighbors and normals, and is skipped when clipping changed this
		// item.
		if (drawSilhouette && hasNeighbors && itemNormals != null && itemNormals.length >= itemCount && (!clipEnabled || !clipped)) {
			for (int i = 0; i < count; i++) {
				int neighbor = neighbors[item].values[i];
				if (neighbor < itemCount) {
					// Neighbor i shares the edge from point i + 1 to i + 2; a neighbor index of
					// itemCount or more is ignored.
					int a = (i + 1) % count;
					int b = (i + 2) % count;
					int width = (int) this.itemEdgeWidth;
					// use thick line for front - back edges
					if (neighbor != -1 && isBackFacing(item, count) != isBackFacing(neighbor, count)) {
						// Edges between a front and a back facing item are drawn 2 * boundaryWidth
						// + 1 wide, so a stored boundaryWidth of 3 gives 7; other edges are drawn
						// only when item edges are on.
						width = (int) (2.0 * boundaryWidth + 1.0);
					}
					else if (!this.drawItemEdges) {
						continue;
					}
					drawLineSegment(graphics, width, xs[a], ys[a], zs[a], xs[b], ys[b], zs[b], color);
				}
			}
			return;
		}
		drawPolygonShape(graphics, (int) this.itemEdgeWidth, xs, ys, zs, count, color);
	}

	public final boolean selectVerticesInRect(int x, int y, int width, int height) {
		// Tests projected positions, so project must have run; anySelected is not updated here.
		Rectangle rect = new Rectangle(x, y, width, height);
		for (int i = 0; i < vertexCount; i++) {
			if (rect.contains(nodePositions[i].values[0], nodePositions[i].values[1])) {
				vertices[i].setFlag(1);
				controller.setVertexFlag(i, 1);
			}
		}
		return true;
	}

	/**
	 * Draws a label, placed according to the given style.
	 */
	private final void drawLabel(Graphics graphics, String text, int x, int y, int offset, int[] style) {
		// A null text draws nothing; the font is changed only when style[4] names a different one.
		if (text == null) {
			return;
		}
		if (graphics.getFont() != Fonts.get(style[4])) {
			graphics.setFont(Fonts.get(style[4]));
		}
		int dx = 0;
		int dy = 0;
		FontMetrics fm = graphics.getFontMetrics();
		// style[2] aligns horizontally: 0 starts the text offset pixels right of the point, 1
		// centers it, 2 ends it offset pixels left.
		if (style[2] == 0) {
			dx = offset;
		}
		else if (style[2] == 1) {
			dx = -fm.stringWidth(text) / 2;
		}
		else if (style[2] == 2) {
			dx = -fm.stringWidth(text) - offset;
		}
		// style[3] aligns vertically: 0 moves it down by offset, 1 by half the font height, 2 by
		// the full height plus offset.
		if (style[3] == 0) {
			dy = offset;
		}
		else if (style[3] == 1) {
			dy = fm.getHeight() / 2;
		}
		else if (style[3] == 2) {
			dy = fm.getHeight() + offset;
		}
		// The style's offsets in style[0] and style[1] are added and the total is multiplied by
		// scale; centered text 40 wide with height 12, style offsets 2 and -3, at scale 1 lands at
		// x - 18, y + 3.
		graphics.drawString(text, x + (style[0] + dx) * scale, y + (style[1] + dy) * scale);
	}

	/**
	 * fills a polygon of an item
	 */
	private final void fillItem(Graphics graphics, int item, int count, int[] xs, int[] ys, int[] zs, Coordinates[] coords) {
		// A selected item uses the selection color even when filling is off; otherwise back faces
		// take the back face colors when either back face option is on.
		Color color;
		if (highlightSelectedItems && anyItemSelected && this.items[item].hasFlag(1)) {
			color = this.selectedFillColor;
		}
		else {
			if (!fillItems) {
				return;
			}
			if (!colorBackFaces && !useBackFaceColors || !isBackFacing(item, count)) {
				if (useFillColors && fillColors != null) {
					color = fillColors[item];
				}
				else {
					color = this.fillColor;
				}
			}
			else if (useBackFaceColors && backFaceColors != null) {
				color = backFaceColors[item];
			}
			else {
				color = backFaceColor;
			}
			// Without the depth buffer the color is depth cued as a whole; otherwise, with
			// normals, it is darkened by how directly the face points along the light.
			if (depthCue && !depthBuffered) {
				color = ColorPalette.scaleColor(color, depthFactor);
			}
			else if (itemNormals != null && itemNormals.length >= itemCount) {
				// shade by the angle to the light
				double dotProduct = Coordinates.dot(itemNormals[item], light);
				if (dotProduct < 0.0) {
					dotProduct = -dotProduct;
				}
				// The absolute dot product shades both sides of a face alike; dot 0 keeps the full
				// color, dot 1 scales it to 0.7, and 0.5 gives 0.85.
				color = ColorPalette.scaleColor(color, 1.0 - dotProduct * 0.3);
			}
		}
		// Plain AWT fill when there is neither texture nor depth buffer; the shaded path also
		// needs edgeArgb for pixels the fill pass marks as edges.
		if (!vertexTextured && !itemTextured && !depthBuffered) {
			graphics.setColor(color);
			graphics.fillPolygon(xs, ys, count);
			return;
		}
		edgeArgb = shadeBits | itemEdgeColor(item).getRGB();
		drawShadedPolygon(graphics, xs, ys, zs, count, color, coords);
	}

	/**
	 * draws an item with its fill, edges, vertices, label, normal and vectors
	 *
	 * @param graphics
	 * @param item item index
	 */
	private final void drawItem(Graphics graphics, int item) {
		// Draws fill, edges, boundary, vertices, label, normal and vectors in that order, using
		// tmpXs, tmpYs, tmpZs, tmpIds and texCoords as the item's working polygon.
		int count = items[item].values.length;
		if (count == 0) {
			return;
		}
		// Back facing items are dropped here when back faces are hidden.
		if (!showBackFaces && isBackFacing(item, count)) {
			return;
		}
		// Texture modes without coordinates are switched off on the chart itself, not just for
		// this item.
		if (vertexTextured && vertexTexCoords == null) {
			vertexTextured = false;
		}
		if (itemTextured && itemTexCoords == null) {
			itemTextured = false;
		}
		if ((vertexTextured || itemTextured || depthBuffered) && texCoords == null) {
			texCoords = Coordinates.allocate(texCoords, maxItemVertices, 3);
		}
		if (!clipEnabled) {
			for (int i = 0; i < count; i++) {
				int vertex = items[item].values[i];
				tmpXs[i] = nodePositions[vertex].values[0];
				tmpYs[i] = nodePositions[vertex].values[1];
				tmpZs[i] = nodePositions[vertex].values[2];
				tmpIds[i] = vertex;
			}
			if (!vertexTextured && !itemTextured) {
				if (depthBuffered) {
					for (int i = 0; i < count; i++) {
						texCoords[i].coords[0] *= textureWidth - 1.0;
						texCoords[i].coords[1] *= textureHeight - 1.0;
					}
				}
			}
			else if (texCoordDimension == 3) {
				for (int i = 0; i < count; i++) {
					if (vertexTextured) {
						texCoords[i].copyFrom(vertexTexCoords[items[item].values[i]]);
					}
					else if (itemTextured) {
						texCoords[i].copyFrom(itemTexCoords[item][i]);
					}
				}
			}
			else {
				for (int i = 0; i < count; i++) {
					if (vertexTextured) {
						texCoords[i].copyFrom(vertexTexCoords[items[item].values[i]]);
					}
					else if (itemTextured) {
						texCoords[i].copyFrom(itemTexCoords[item][i]);
					}
					texCoords[i].coords[0] *= textureWidth - 1.0;
					texCoords[i].coords[1] *= textureHeight - 1.0;
				}
			}
		}
		else {
			// With clipping, clipItem rebuilds the polygon between the depth planes and
			// interpolates texture coordinates for crossings; vertexCoords gathers per-vertex
			// coordinates in item order so they line up with the points.
			clipped = false;
			if (vertexTextured) {
				Coordinates[] vertexCoords = new Coordinates[count];
				for (int i = 0; i < count; i++) {
					vertexCoords[i] = vertexTexCoords[items[item].values[i]];
				}
				count = clipItem(item, count, tmpXs, tmpYs, tmpZs, tmpIds, texCoords, vertexCoords);
			}
			else if (itemTextured) {
				count = clipItem(item, count, tmpXs, tmpYs, tmpZs, tmpIds, texCoords, itemTexCoords[item]);
			}
			else {
				count = clipItem(item, count, tmpXs, tmpYs, tmpZs, tmpIds, null, null);
			}
			if (vertexTextured || itemTextured) {
				for (int i = 0; i < count; i++) {
					if (vertexTextured || itemTextured) {
						texCoords[i].coords[0] *= textureWidth - 1.0;
						texCoords[i].coords[1] *= textureHeight - 1.0;
					}
				}
			}
			// An item entirely outside the depth planes draws nothing.
			if (count == 0) {
				return;
			}
		}
		if (vertexTextured || itemTextured || depthBuffered) {
			// rescale depth for depth cueing
			double min = ChartView.sharedMin;
			double max = ChartView.sharedMax;
			double range = 1.0; // range to avoid divide by 0
			if (max - min != 0.0) {
				range = max - min;
			}
			for (int i = 0; i < count; i++) {
				// The square root lifts low values: with min 0 and max 100, a depth of 25 gives
				// 0.5 instead of 0.25. The value lands in index 2, which shadeScanline multiplies
				// into each channel.
				texCoords[i].setValue(2, Math.sqrt((tmpZs[i] - min) / range));
			}
		}
		// During the fill pass stencilEdges makes traceEdge mark edge pixels, so shadeScanline can
		// paint them in the edge color where visible.
		fillFaces = fillItems || highlightSelectedItems && anyItemSelected;
		stencilEdges = drawItemEdges || drawSilhouette || highlightSelectedItemEdges && anyItemEdgeSelected;
		edgePass = false;
		depthCueLines = false;
		if (fillItems || highlightSelectedItems && anyItemSelected) {
			// Shaded polygons of more than four points are cut into count - 2 triangles, each
			// filled separately with its corners' texture coordinates.
			if ((vertexTextured || itemTextured || depthBuffered) && count > 4) {
				triangles = triangulate(tmpXs, tmpYs, tmpZs, count);
				for (int i = 0; i < count - 2; i++) {
					int corner = 0;
					do {
						this.triX[corner] = tmpXs[triangles[i][corner]];
						this.triY[corner] = tmpYs[triangles[i][corner]];
						this.triZ[corner] = tmpZs[triangles[i][corner]];
						this.triVecs[corner] = texCoords[triangles[i][corner]];
					}
					while (++corner < 3);
					fillItem(graphics, item, 3, this.triX, this.triY, this.triZ, this.triVecs);
				}
			}
			else {
				fillItem(graphics, item, count, tmpXs, tmpYs, tmpZs, texCoords);
			}
		}
		// Edge pass settings: lines fill their spans, leave no edge marks and skip texture
		// lookups.
		fillFaces = true;
		stencilEdges = false;
		edgePass = true;
		// shape borders
		if ((drawItemEdges || drawSilhouette || highlightSelectedItemEdges && anyItemEdgeSelected)
				&& (!vertexTextured && !itemTextured && !depthBuffered || !(this.itemEdgeWidth < 2.0) || !fillItems || drawSilhouette)) {
			// Outlines are drawn unless the shaded fill already painted thin edges through the
			// stencil, that is in textured or buffered mode with edges narrower than 2, filling on
			// and no silhouette; edges are depth cued only when not filling.
			depthCueLines = !fillItems;
			drawItemOutline(graphics, item, count, tmpXs, tmpYs, tmpZs, texCoords);
		}
		depthCueLines = false;
		if (drawBoundary && (!clipEnabled || !clipped)) {
			drawBoundaryEdges(graphics, item, count, tmpXs, tmpYs, tmpZs);
		}
		// Vertices are drawn per item only when they are not painted as separate elements.
		if (!drawNodes && (drawVertices || highlightSelectedVertices && anySelected || drawVertexVectors || hasVectorLayers)) {
			drawItemVertices(graphics, item, count, tmpIds);
		}
		if ((showLabels || showItemLabels) && (fillItems || highlightSelectedItems && anyItemSelected)) {
			// label at the center of the item
			int sumX = 0;
			int sumY = 0;
			for (int i = count - 1; i >= 0; i--) {
				sumX += tmpXs[i];
				sumY += tmpYs[i];
			}
			graphics.setColor(Color.orange);
			String s = items[item].name;
			if (s == null && autoNumberLabels) {
				s = String.valueOf(item);
			}
			int[] style = labelStyles[3].values;
			// The label sits at the average of the screen points, by integer division, using style
			// 3.
			drawLabel(graphics, s, sumX / count, sumY / count, 0, style);
		}
		if (drawItemNormals) {
			drawItemNormal(graphics, item, count, tmpXs, tmpYs, tmpZs);
		}
		if (hasVectorLayers) {
			drawItemVectors(graphics, item, count, tmpXs, tmpYs, tmpZs, tmpIds);
		}
	}

	public final void clearItemFlag(int item, int flag) {
		items[item].clearFlag(flag);
		controller.clearItemFlag(item, flag);
	}

	public final boolean updateVertex(int index, Coordinates point) {
		super.setVertex(index, point);
		return controller.setVertex(index, point);
	}

	/**
	 * Clears the flag only for a valid index but always resets selectedNode and returns -1.
	 */
	public final int deselectVertex(int index) {
		if (index >= 0 && index < vertexCount) {
			vertices[index].clearFlag(1);
			controller.clearVertexFlag(index, 1);
		}
		selectedNode = -1;
		return -1;
	}

	public final int pickVertex(int mx, int my) {
		// The hit box is 7 by 7 pixels centered on the projected vertex; the lowest matching index
		// wins, is selected here and in the controller, and is returned.
		Rectangle rect = new Rectangle();
		for (int i = 0; i < vertexCount; i++) {
			rect.setBounds(nodePositions[i].values[0] - 3, nodePositions[i].values[1] - 3, 7, 7);
			if (rect.contains(mx, my)) {
				vertices[i].setFlag(1);
				controller.setVertexFlag(i, 1);
				anySelected = true;
				selectedNode = i;
				return selectedNode;
			}
		}
		return -1;
	}

	public final void setController(GraphPeer peer) {
		// A null peer is ignored; otherwise dimension and name follow the peer and attach pulls in
		// its data.
		if (peer == null) {
			return;
		}
		this.controller = peer;
		super.setDimension(this.controller.getDimension());
		setName(peer.getName() + "_Container");
		attach(this.controller);
	}

	public final GraphPeer getController() {
		return controller;
	}

	public final void selectItemsInRect(int x, int y, int width, int height) {
		// An item is selected when any of its projected vertices lies inside the rectangle.
		int count = this.itemCount;
		if (count == 0) {
			return;
		}
		Rectangle rect = new Rectangle(x, y, width, height);
		for (int i = 0; i < count; i++) {
			int size = items[i].size();
			for (int j = 0; j < size; j++) {
				int index = items[i].values[j];
				if (rect.contains(nodePositions[index].values[0], nodePositions[index].values[1])) {
					items[i].setFlag(1);
					controller.setItemFlag(i, 1);
					break;
				}
			}
		}
	}

	/**
	 * averages the coordinates of the points of an item
	 */
	private final void average(double[] result, DataElement item, Coordinates[] points, int dims) {
		// Averages the first dims components over the item's points; an empty item divides 0.0 by
		// 0 and yields NaN.
		int n = item.values.length;
		for (int i = 0; i < dims; i++) {
			result[i] = 0.0;
			for (int j = 0; j < n; j++) {
				result[i] += points[item.values[j]].coords[i];
			}
			result[i] /= n;
		}
	}

	private final void average(double[] result, DataElement item, DataElement[] points, int dims) {
		int n = item.values.length;
		for (int i = 0; i < dims; i++) {
			result[i] = 0.0;
			for (int j = 0; j < n; j++) {
				result[i] += points[item.values[j]].values[i];
			}
			result[i] /= n;
		}
	}

	/**
	 * draws the off-screen buffer and clears it for the next polygon
	 */
	private final void flushBuffer(Graphics graphics, int state) {
		// A new image is made only after prepareBuffer allocated a new array; otherwise newPixels
		// republishes an area covering this and the previous span, e.g. 50 by 40 for a 30 by 40
		// span after a 50 by 20 one.
		if (state == stateCreated) {
			offscreen = ((Component) host).createImage(imageSource);
		}
		else {
			imageSource.newPixels(0, 0, Math.max(spanWidth, cachedWidth), Math.max(spanHeight, cachedHeight));
		}
		if (offscreen != null) {
			// The image is drawn at the polygon's top-left bounds, since buffer pixel (0, 0)
			// stands for screen point boundsMin.
			graphics.drawImage(offscreen, boundsMin[0], boundsMin[1], null);
		}
		// Resets the used rows from backBuffer so the next polygon starts from its contents; only
		// bufferWidth * spanHeight values are copied.
		System.arraycopy(backBuffer.values, 0, pixels.values, 0, bufferWidth * spanHeight);
		cachedWidth = spanWidth;
		cachedHeight = spanHeight;
	}

	/**
	 * Tests if the item faces away from the viewer.
	 *
	 * @param item - item index
	 */
	private final boolean isBackFacing(int item, int count) {
		// Reads flag 14, which projectItemNormals sets on the normal tip; without tips every item
		// counts as front facing.
		if (itemNormalTips != null && itemNormalTips.length >= item) {
			if (itemNormalTips[item].hasFlag(14)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Deselects all vertices.
	 */
	public final boolean deselectAllVertices() {
		for (int i = 0; i < vertexCount; i++) {
			vertices[i].clearFlag(1);
			controller.clearVertexFlag(i, 1);
		}
		return true;
	}

	public final void setVectorLayerCount(int n) {
		// Surviving layers keep their projected tips and new ones stay null until
		// allocateVectorLayer; hasVectorLayers stays cleared until a layer is shown again.
		if (n == vectorLayerCount) {
			return;
		}
		DataElement[][] layers = new DataElement[n][];
		for (int i = 0; i < Math.min(n, vectorLayerCount); i++) {
			layers[i] = vectorLayerTips[i];
		}
		vectorLayerTips = layers;
		hasVectorLayers = false;
		super.setVectorLayerCount(n);
	}

	/**
	 * Returns the number of selected vertices.
	 */
	public final int countSelectedVertices() {
		int j = 0;
		for (int i = 0; i < vertexCount; i++) {
			if (vertices[i].hasFlag(1)) {
				j++;
			}
		}
		return j;
	}

	/**
	 * draws a polygon outline into the depth buffer
	 */
	private final boolean drawZPolygonOutline(Graphics graphics, int width, int[] xs, int[] ys, int[] zs, int count, Color color) {
		// Thin outlines share one buffer cycle over the whole polygon; thick ones draw each side
		// as its own quadrilateral through drawThickSegment, which runs its own cycles.
		if (color != null) {
			fillArgb = shadeBits | color.getRGB();
		}
		// The line tolerance applies to both cases and is restored on every exit, including the
		// early return.
		int savedTolerance = this.depthTolerance;
		this.depthTolerance = lineDepthTolerance;
		if (width < 3) {
			int state = invalidState;
			if (!this.sharedBuffer) {
				state = prepareBuffer(xs, ys, count);
				if (state == invalidState) {
					this.depthTolerance = savedTolerance;
					return false;
				}
			}
			for (int i = 0; i < count; i++) {
				int next = (i + 1) % count;
				rasterLine(xs[i], ys[i], zs[i], xs[next], ys[next], zs[next], pixels.values, bufferWidth, boundsMin[0], boundsMin[1], ((Grid) host).zBuffer, color);
			}
			if (!this.sharedBuffer) {
				flushBuffer(graphics, state);
			}
		}
		else {
			for (int i = 0; i < count; i++) {
				int next = (i + 1) % count;
				drawThickSegment(graphics, width, xs[i], ys[i], zs[i], xs[next], ys[next], zs[next], pixels.values, bufferWidth, boundsMin[0], boundsMin[1], ((Grid) host).zBuffer,
						color);
			}
		}
		this.depthTolerance = savedTolerance;
		return true;
	}

	public final void setBoundaryWidth(double width) {
		this.boundaryWidth = width;
		if (this.boundaryWidth > 1.0) {
			this.boundaryWidth = 2.0 * width - 1.0;
		}
	}

	public final void allocateVectorLayer(int layer, int size, int dims) {
		// Tips get one entry per layer element with screenDimension ints each.
		super.allocateVectorLayer(layer, size, dims);
		vectorLayerTips[layer] = DataElement.allocate(vectorLayerTips[layer], size, screenDimension);
	}

	/**
	 * traces one polygon edge, storing its points and interpolated texture
	 * coordinates, and marking edge pixels when stencilling
	 *
	 * @return the new number of points, or -1 if the arrays are too small
	 */
	private final int traceEdge(int x1, int y1, int z1, int x2, int y2, int z2, Coordinates from, Coordinates to, DataElement[] points, Coordinates[] pointCoords, int n,
			boolean stencil, boolean leftward, boolean rightward, boolean clockwise, int kind, int[] buffer, int bufWidth, int originX, int originY) {
		// Records the points the scanline fill uses, starting at its first end but not its last, since
		// the next edge starts there.
		int first = n;
		int dx = x2 - x1;
		int dy = y2 - y1;
		double dz = z2 - z1;
		int x = x1;
		int y = y1;
		double z = z1;
		// Texture coordinates are offset by 0.5 so that truncating them later rounds to the
		// nearest texel.
		double u = from.coords[0] + 0.5;
		double v = from.coords[1] + 0.5;
		double w = from.coords[2];
		int stepX = 1;
		int stepY = 1;
		if (dx < 0) {
			dx = -dx;
			stepX = -1;
		}
		if (dy < 0) {
			dy = -dy;
			stepY = -1;
		}
		int length = buffer.length;
		int rgbMask = 0x00ffffff;
		if (Math.abs(dx) > Math.abs(dy)) {
			int steps = Math.abs(dx);
			// Capacity is checked before any point is written, so a failing edge leaves the
			// earlier points as they are.
			if (n + steps >= pointCoords.length) {
				return -1;
			}
			double du = (to.coords[0] - from.coords[0]) / steps;
			double dv = (to.coords[1] - from.coords[1]) / steps;
			double dw = (to.coords[2] - from.coords[2]) / steps;
			if (steps == 0) {
				return n;
			}
			double zStep = dz / Math.abs(dx);
			int error = 2 * dy - dx;
			int edgeIn = 2 * dy;
			int edgeOut = 2 * (dy - dx);
			pointCoords[n].set(u, v, w);
			points[n].set(x, y, (int) z);
			// When stencilling, the edge pixel's alpha is replaced by highlightAlpha while its
			// color stays, marking it for shadeScanline.
			if (stencilEdges && x - originX >= 0 && x - originX < bufWidth) {
				int index = (y - originY) * bufWidth + (x - originX);
				if (index >= 0 && index < length) {
					buffer[index] = highlightAlpha << 24 | buffer[index] & rgbMask;
				}
			}
			n++;
			// Shallow edges cover several pixels per row; diagonalFirst records the first pixel of
			// each new row, otherwise the last pixel of the old row is recorded before stepping
			// down.
			boolean diagonalFirst = leftward && stepY < 0 || rightward && stepY > 0;
			while (x != x2) {
				if (error <= 0) {
					u += du;
					v += dv;
					w += dw;
					error += edgeIn;
					x += stepX;
					z += zStep;
				}
				else if (diagonalFirst) {
					u += du;
					v += dv;
					w += dw;
					error += edgeOut;
					x += stepX;
					z += zStep;
					y += stepY;
					if (x != x2) {
						pointCoords[n].set(u, v, w);
						points[n].set(x, y, (int) z);
						n++;
					}
				}
				else {
					pointCoords[n].set(u, v, w);
					points[n].set(x, y, (int) z);
					n++;
					u += du;
					v += dv;
					w += dw;
					error += edgeOut;
					x += stepX;
					z += zStep;
					y += stepY;
				}
				if (stencilEdges && x - originX >= 0 && x - originX < bufWidth) {
					int index = (y - originY) * bufWidth + (x - originX);
					if (index >= 0 && index < length) {
						buffer[index] = highlightAlpha << 24 | buffer[index] & rgbMask;
					}
				}
			}
		}
		else {
			int steps = Math.abs(dy);
			if (n + steps >= pointCoords.length) {
				return -1;
			}
			double du = (to.coords[0] - from.coords[0]) / steps;
			double dv = (to.coords[1] - from.coords[1]) / steps;
			double dw = (to.coords[2] - from.coords[2]) / steps;
			// Only a point-sized edge reaches this; it adds no points.
			if (steps == 0) {
				return n;
			}
			double zStep = dz / Math.abs(dy);
			int error = 2 * dx - dy;
			int edgeIn = 2 * dx;
			int edgeOut = 2 * (dx - dy);
			// Steep edges step one row per iteration, so every row gets exactly one point.
			do {
				pointCoords[n].set(u, v, w);
				points[n].set(x, y, (int) z);
				if (stencilEdges && x - originX >= 0 && x - originX < bufWidth) {
					int index = (y - originY) * bufWidth + (x - originX);
					if (index >= 0 && index < length) {
						buffer[index] = highlightAlpha << 24 | buffer[index] & rgbMask;
					}
				}
				n++;
				u += du;
				v += dv;
				w += dw;
				y += stepY;
				z += zStep;
				if (error <= 0) {
					error += edgeIn;
				}
				else {
					error += edgeOut;
					x += stepX;
				}
			}
			while (y != y2);
		}
		// number of pixels to skip at each point, by edge orientation
		if (!stencil) {
			// Skip counts are written only when the fill does not stencil edges; most kinds skip
			// nothing.
			if (kind == kindRight || kind == kindUp || kind == kindLeft || kind == kindAll) {
				for (int i = first; i < n; i++) {
					points[i].values[3] = 0;
				}
				return n;
			}
			if (kind == kindBottomOnly || kind == kindNone) {
				for (int i = first; i < n; i++) {
					points[i].values[3] = 0;
				}
				return n;
			}
			if (kind == kindTopOnly) {
				// kindTopOnly skips the run between consecutive points plus one: going down,
				// points at x 10 and 14 give the first a skip of 5, and the last point copies its
				// predecessor's count.
				if (stepY < 0) {
					points[first].values[3] = 0;
					for (int i = first + 1; i < n; i++) {
						points[i].values[3] = points[i - 1].values[0] - points[i].values[0] + 1;
					}
					return n;
				}
				for (int i = first; i < n - 1; i++) {
					points[i].values[3] = points[i + 1].values[0] - points[i].values[0] + 1;
				}
				if (n - 2 >= first) {
					points[n - 1].values[3] = points[n - 2].values[3];
					return n;
				}
				points[n - 1].values[3] = 0;
				return n;
			}
			if (kind == kindDown) {
				// kindDown uses the same runs minus one instead of plus one, so 10 then 14 gives
				// 3.
				if (stepY < 0) {
					points[first].values[3] = 0;
					for (int i = first + 1; i < n; i++) {
						points[i].values[3] = points[i - 1].values[0] - points[i].values[0] - 1;
					}
					return n;
				}
				for (int i = first; i < n - 1; i++) {
					points[i].values[3] = points[i + 1].values[0] - points[i].values[0] - 1;
				}
				if (n - 2 >= first) {
					points[n - 1].values[3] = points[n - 2].values[3];
					return n;
				}
				points[n - 1].values[3] = 0;
				return n;
			}
		}
		return n;
	}

	/**
	 * Applies the model transform, axis projection and view transform to a point
	 * and stores the screen coordinates in result.
	 */
	private final void transformPoint(DataElement result, Coordinates point, Matrix4 view, Matrix4 extra) {
		// Works in place on point, which ends up holding transformed values; result receives
		// integer screen x, y and depth.
		if (modelTransform != null) {
			tmpVec.copyFrom(point);
			if (perspective == null) {
				// The affine model transform uses homogeneous weight 1; the perspective form sets
				// it to 0 and scales by 1 / weight computed from the transform's first row.
				tmpVec.coords[dimension] = 1.0;
				tmpVec.transform(modelTransform);
			}
			else {
				if (tmpVec.size() != modelTransform.size()) {
					tmpVec.setSize(modelTransform.size());
				}
				double weight = Coordinates.weight(dimension, modelTransform.elements[0]);
				tmpVec.coords[dimension] = 0.0;
				tmpVec.transform(modelTransform);
				tmpVec.scale(1.0 / weight);
			}
			// The homogeneous slot is cleared again before copying back into point.
			tmpVec.coords[dimension] = 0.0;
			point.copyFrom(tmpVec);
		}
		if (perspective == null && projectionAxis != 0) {
			if (modelTransform != null) {
				tmpVec2.copyFrom(tmpVec);
			}
			else {
				tmpVec2.copyFrom(point);
			}
			// The listed projection types apply warpMap only on axis 1; types 5, 8 and 11 use
			// warpX, warpY or warpZ for axis 1, 2 or 3; any other type leaves the copy unchanged.
			if (projectionType != 9 && projectionType != 6 && projectionType != 3 && projectionType != 1 && projectionType != 2 && projectionType != 4 && projectionType != 7
					&& projectionType != 10) {
				if (projectionType == 5 || projectionType == 8 || projectionType == 11) {
					if (projectionAxis == 2) {
						Draw.warpY(tmpVec2, tmpVec2);
					}
					else if (projectionAxis == 1) {
						Draw.warpX(tmpVec2, tmpVec2);
					}
					else if (projectionAxis == 3) {
						Draw.warpZ(tmpVec2, tmpVec2);
					}
				}
			}
			else if (projectionAxis == 1) {
				Draw.warpMap(tmpVec2, tmpVec2);
			}
			// The first dimension - 1 components are taken back and the rest up to index 2 are
			// zeroed, so with dimension 3 the third component is dropped.
			for (int i = 0; i < dimension - 1; i++) {
				point.coords[i] = tmpVec2.coords[i];
			}
			for (int i = dimension - 1; i < 3; i++) {
				point.coords[i] = 0.0;
			}
		}
		// homogeneous coordinates
		if (extra != null) {
			// extra is applied with weight 1, or in perspective mode with weight 0 and a division
			// by the weight from its third row.
			point.coords[3] = 1.0;
			if (perspective == null) {
				point.transform(extra);
			}
			else {
				double weight = Coordinates.weight(3, extra.elements[2]);
				point.coords[3] = 0.0;
				point.transform(extra);
				point.scale(1.0 / weight);
			}
		}
		point.coords[3] = 1.0;
		if (perspective == null) {
			// Affine screen mapping: rows 0 to 2 of view plus their translation column, rounded by
			// adding 0.5 before truncation; row (2, 0, 0, 10) and x = 3.4 give 16.8 and then 17.
			int i = 0;
			do {
				double sum = view.elements[i][3];
				int j = 0;
				do {
					sum += view.elements[i][j] * point.coords[j];
				}
				while (++j < 3);
				result.values[i] = (int) (sum + 0.5);
			}
			while (++i < 3);
			return;
		}
		// Perspective mapping divides by the camera weight; x and y start with the view
		// translation and subtract it again, so they keep only the fixed offsets dx and dy, while
		// depth keeps its translation. A 500 by 400 view at scale 1 gives dx 50 and dy 350.
		double weight = Coordinates.weight(3, camera.elements[2]);
		int dx = scale * viewBounds.width / 10;
		int dy = scale * viewBounds.height - dx;
		double offX = view.elements[0][3];
		double offY = view.elements[1][3];
		double sumX = view.elements[0][3];
		int i = 0;
		do {
			sumX += view.elements[0][i] * point.coords[i] / weight;
		}
		while (++i < 3);
		result.values[0] = (int) (sumX + dx - offX + 0.5);
		double sumY = view.elements[1][3];
		int j = 0;
		do {
			sumY += view.elements[1][j] * point.coords[j] / weight;
		}
		while (++j < 3);
		result.values[1] = (int) (sumY + dy - offY + 0.5);
		double sumZ = view.elements[2][3];
		int k = 0;
		do {
			sumZ += view.elements[2][k] * point.coords[k] / weight;
		}
		while (++k < 3);
		result.values[2] = (int) (sumZ + 0.5);
	}

	/**
	 * draws the edges that have no neighboring item
	 */
	private final void drawBoundaryEdges(Graphics graphics, int item, int count, int[] xs, int[] ys, int[] zs) {
		// Neighbor -1 marks an edge with no adjacent item; neighbor i covers the edge from point i
		// + 1 to i + 2, so in a triangle neighbor 0 is the edge from point 1 to point 2.
		if (hasNeighbors && neighbors[item].values.length >= count && (!clipEnabled || !clipped)) {
			for (int i = 0; i < count; i++) {
				if (neighbors[item].values[i] == -1) { // edge has no polygon on the other side
					int a = (i + 1) % count;
					int b = (i + 2) % count;
					drawLineSegment(graphics, (int) boundaryWidth, xs[a], ys[a], zs[a], xs[b], ys[b], zs[b], boundaryColor);
				}
			}
		}
	}

	/**
	 * computeBounds - calculates the screen extents of the points
	 *
	 * @return true if the extents overlap the view
	 */
	private final boolean computeBounds(int[] min, int[] max, int[] xs, int[] ys, int n) {
		// Returns true when the box overlaps the view; with n = 0 the extremes keep their initial
		// values and the result is false.
		int i = 0;
		do {
			min[i] = Integer.MAX_VALUE;
			max[i] = Integer.MIN_VALUE;
		}
		while (++i < 2);
		for (int j = 0; j < n; j++) {
			if (xs[j] < min[0]) {
				min[0] = xs[j];
			}
			if (xs[j] > max[0]) {
				max[0] = xs[j];
			}
			if (ys[j] < min[1]) {
				min[1] = ys[j];
			}
			if (ys[j] > max[1]) {
				max[1] = ys[j];
			}
		}
		if (min[0] < viewBounds.width && max[0] >= 0 && min[1] < viewBounds.height && max[1] >= 0) {
			return true;
		}
		return false;
	}

	public final int addLine(DataElement line) {
		// Grows the line list by one, copies the points, recounts segments and returns the new
		// line's index.
		super.setLineCount(lineCount + 1);
		lines[lineCount - 1].setSize(line.size());
		lines[lineCount - 1].copyFrom(line);
		countSegments();
		return lineCount - 1;
	}

	public final boolean putVectorLayer(int layer, Coordinates[] vectors) {
		super.setVectorLayer(layer, vectors);
		return true;
	}

	public final void deselectItemsInRect(int x, int y, int width, int height) {
		// Only selected items are tested; one projected vertex inside the rectangle is enough to
		// deselect.
		int count = this.itemCount;
		if (count == 0) {
			return;
		}
		Rectangle rect = new Rectangle(x, y, width, height);
		for (int item = 0; item < count; item++) {
			if (items[item].hasFlag(1)) {
				int size = items[item].size();
				for (int j = 0; j < size; j++) {
					int index = items[item].values[j];
					if (rect.contains(nodePositions[index].values[0], nodePositions[index].values[1])) {
						items[item].clearFlag(1);
						controller.clearItemFlag(item, 1);
						break;
					}
				}
			}
		}
	}

	/**
	 * determines the color of the edges of an item
	 */
	private final Color itemEdgeColor(int item) {
		Color color;
		// Selected items get the edge selection color; other edges are faded only when drawn
		// alone, without fill or depth buffer.
		if (highlightSelectedItemEdges && anyItemEdgeSelected && items[item].hasFlag(1)) {
			color = this.selectedEdgeColor;
		}
		else {
			if (useEdgeColors && edgeColors != null) {
				color = edgeColors[item];
			}
			else {
				color = edgeColor;
			}
			if (depthCue && !fillItems && !depthBuffered) {
				color = ColorPalette.shiftColor(color, depthFactor, fadeAmount * (1.0 - depthFactor));
			}
		}
		return color;
	}

	/**
	 * draws a segment and an arrow head, if enabled
	 */
	private final void drawVector(Graphics graphics, int width, int x1, int y1, int z1, int x2, int y2, int z2, boolean scaleWithLength, boolean arrow, Color color) {
		// The arrow head goes at the second point.
		drawLineSegment(graphics, width, x1, y1, z1, x2, y2, z2, color);
		if (arrow) {
			drawArrowHead(graphics, width, x1, y1, z1, x2, y2, z2, scaleWithLength, color);
		}
	}

	private final void drawVector(Graphics graphics, int width, int x1, int y1, int z1, int x2, int y2, int z2, boolean arrow, Color color) {
		// Heads from this overload scale with the vector's length.
		drawVector(graphics, width, x1, y1, z1, x2, y2, z2, true, arrow, color);
	}

	/**
	 * fills one horizontal span of a polygon, checking and updating the depth buffer
	 */
	private final void shadeScanline(int[] buffer, int bufWidth, int x1, int y, int z1, int x2, int y2, int z2, double[] start, double[] end, int[][] zBuffer, int originX,
			int originY, int skipStart, int skipEnd) {
		// Fills pixels from x1 to x2 on row y, interpolating texture u, v, shade and depth
		// linearly between start and end; x1 and x2 are buffer columns, and originX converts them
		// to screen columns for the depth test.
		float dDepth = 0.0F;
		float dU = 0.0F;
		float dV = 0.0F;
		float dShade = 0.0F;
		int spanLength = x2 - x1;
		int screenY = y + originY;
		if (screenY >= 0 && screenY < viewBounds.height) {
			int rowStart = y * bufWidth;
			int pos;
			float u;
			float v;
			float shade;
			float depth;
			int screenX;
			// Spans run left to right: a reversed span starts from its end values and swaps the
			// skip counts.
			if (spanLength >= 0) {
				pos = rowStart + x1;
				u = (float) start[0];
				v = (float) start[1];
				shade = (float) start[2];
				depth = z1 + 0.5F;
				screenX = originX + x1;
			}
			else {
				pos = rowStart + x2;
				u = (float) end[0];
				v = (float) end[1];
				shade = (float) end[2];
				depth = z2 + 0.5F;
				screenX = originX + x2;
				int tmp = skipStart;
				skipStart = skipEnd;
				skipEnd = tmp;
			}
			if (spanLength != 0) {
				dU = (float) ((end[0] - start[0]) / spanLength);
				dV = (float) ((end[1] - start[1]) / spanLength);
				dShade = (float) ((end[2] - start[2]) / spanLength);
				dDepth = (float) (z2 - z1) / spanLength;
				if (spanLength < 0) {
					spanLength = -spanLength;
				}
			}
			// Both ends are inclusive: x1 10, x2 15 and skipStart 2 pass over 10 and 11 and draw
			// 12 through 15.
			int remaining = spanLength + skipEnd;
			if (skipStart > 0) {
				for (int i = 0; i < skipStart; i++) {
					pos++;
					screenX++;
					u += dU;
					v += dV;
					shade += dShade;
					depth += dDepth;
					remaining--;
				}
			}
			for (; remaining >= 0; remaining--) {
				if (screenX >= 0 && screenX < viewBounds.width) {
					// Hidden when the stored depth is at least depth - depthTolerance.
					if (zBuffer != null && zBuffer[screenY][screenX] >= (int) depth - depthTolerance) {
						// hidden pixel: clear the stencil mark
						if ((buffer[pos] >> 24 & 0xff) == highlightAlpha) {
							// In a shared buffer a hidden edge mark is blended with the edge color
							// when blending and stencilling within the tolerance, otherwise
							// restored to normal alpha; in a private buffer it is cleared to 0.
							if (sharedBuffer) {
								if (stencilEdges && blendEnabled && zBuffer[screenY][screenX] < (int) depth + depthTolerance) {
									buffer[pos] = blendColor(buffer[pos], edgeArgb);
								}
								else {
									buffer[pos] = shadeBits | buffer[pos] & 0xffffff;
								}
							}
							else {
								buffer[pos] = 0;
							}
						}
					}
					else {
						if (zBuffer != null) {
							zBuffer[screenY][screenX] = (int) depth;
						}
						// A visible marked pixel becomes the edge color, blended if enabled.
						if (stencilEdges && (buffer[pos] >> 24 & 0xff) == highlightAlpha) {
							if (blendEnabled) {
								buffer[pos] = blendColor(buffer[pos], edgeArgb);
							}
							else {
								buffer[pos] = edgeArgb;
							}
						}
						else if (fillFaces) {
							int rgb;
							if (texture != null && (vertexTextured || itemTextured) && !edgePass) {
								// Rows are flipped so v counts up from the texture's bottom; an
								// index outside the texture falls back to fillArgb.
								int texel = (textureHeight - (int) v - 1) * textureWidth + (int) u;
								if (texel >= 0 && texel < texture.length) {
									rgb = texture[texel];
								}
								else {
									rgb = fillArgb;
								}
							}
							else {
								rgb = fillArgb;
							}
							// Channels are multiplied by the interpolated shade; edge-pass lines
							// with cueing also add fadeAmount * (1 - shade), so shade 0.5 and
							// fadeAmount 200 turn red 200 into 100 + 100 = 200.
							if (depthCue && (!edgePass || depthCueLines)) {
								int red = (int) ((rgb >> 16 & 0xff) * shade);
								int green = (int) ((rgb >> 8 & 0xff) * shade);
								int blue = (int) ((rgb & 0xff) * shade);
								if (edgePass && depthCueLines) {
									int fade = (int) (fadeAmount * (1.0 - shade));
									red += fade;
									green += fade;
									blue += fade;
								}
								rgb = red << 16 | green << 8 | blue;
							}
							int argb = shadeBits | rgb;
							if (blendEnabled) {
								argb = blendColor(buffer[pos], argb);
							}
							buffer[pos] = argb;
						}
						else if ((buffer[pos] >> 24 & 0xff) == highlightAlpha) {
							buffer[pos] = shadeBits | buffer[pos] & 0xffffff;
						}
					}
				}
				pos++;
				screenX++;
				u += dU;
				v += dV;
				shade += dShade;
				depth += dDepth;
			}
			return;
		}
	}

	/**
	 * sets a flag here and in the synchronized peer
	 */
	public final void setSyncedFlag(int flag, boolean value) {
		// Without a controller nothing changes; otherwise every flag goes to setFlag here and in
		// the controller.
		if (controller == null) {
			return;
		}
		switch (flag) {
			default:
				setFlag(flag, value);
				controller.setFlag(flag, value);
				return;
		}
	}

	/**
	 * collects the vertices used by no item and no line into freeNodes
	 */
	public final int collectFreeVertices() {
		// Marks used vertices with -1 in freeNodes, then compacts the unmarked indices to the
		// front in place. With 5 vertices and one item {0, 1, 2} the marks become -1, -1, -1, 0, 0
		// and the list starts 3, 4 with count 2; entries past the count keep stale marks.
		int used = -1;
		freeNodes.setSize(vertexCount);
		freeNodes.fill(0);
		int[] marks = freeNodes.values;
		for (int i = 0; i < itemCount; i++) {
			for (int k = items[i].values.length - 1; k >= 0; k--) {
				marks[items[i].values[k]] = used;
			}
		}
		for (int i = 0; i < lineCount; i++) {
			for (int k = lines[i].values.length - 1; k >= 0; k--) {
				marks[lines[i].values[k]] = used;
			}
		}
		int count = 0;
		for (int i = 0; i < vertexCount; i++) {
			if (marks[i] != used) {
				marks[count++] = i;
			}
		}
		freeNodeCount = count;
		return freeNodeCount;
	}

	/**
	 *  sets pixel within buffer, at given depth
	 */
	private final void plotPixel(int x, int y, int[] buffer, int bufWidth, int originX, int originY, int[][] zBuffer, int rgb, double depth) {
		// Skips pixels outside the depth buffer, whose last row is also excluded, and pixels
		// behind the stored depth, so the larger depth wins.
		if (y >= 0 && y < zBuffer.length - 1 && x >= 0 && x < zBuffer[0].length) {
			if ((int) depth < zBuffer[y][x]) {
				return;
			}
			int color = rgb;
			if (depthCue && depthCueLines) {
				// The cueing factor is the pixel's own normalized depth unless fixedDepthFactor;
				// min 0, max 200 and depth 150 give 0.75, turning red 200 into 150 plus a fade of
				// 50.
				double factor = this.depthFactor;
				if (!fixedDepthFactor) {
					double min = ChartView.sharedMin;
					double max = ChartView.sharedMax;
					double range = 1.0; // range to avoid divide by 0
					if (max - min != 0.0) {
						range = max - min;
					}
					factor = (depth - min) / range;
				}
				int red = (int) ((color >> 16 & 0xff) * factor);
				int green = (int) ((color >> 8 & 0xff) * factor);
				int blue = (int) ((color & 0xff) * factor);
				int fade = (int) (fadeAmount * (1.0 - factor));
				// + binds tighter than <<, so each channel is faded before it is shifted.
				color = red + fade << 16 | green + fade << 8 | blue + fade;
			}
			// The pixel index subtracts the origin while the depth buffer uses screen coordinates.
			int argb = shadeBits | color;
			if (blendEnabled) {
				argb = blendColor(buffer[(y - originY) * bufWidth + (x - originX)], argb);
			}
			buffer[(y - originY) * bufWidth + (x - originX)] = argb;
			zBuffer[y][x] = (int) depth;
			return;
		}
	}

	/**
	 * draws the normal of an item from its center
	 */
	private final void drawItemNormal(Graphics graphics, int item, int count, int[] xs, int[] ys, int[] zs) {
		// The center is averaged from projected positions, so it is already in screen space like
		// the tip.
		average(itemCenter, this.items[item], nodePositions, 3);
		Color color;
		if (depthCue) {
			color = ColorPalette.scaleColor(itemNormalColor, depthFactor);
		}
		else {
			color = itemNormalColor;
		}
		drawVector(graphics, (int) itemNormalWidth, (int) itemCenter[0], (int) itemCenter[1], (int) itemCenter[2], itemNormalTips[item].values[0], itemNormalTips[item].values[1],
				itemNormalTips[item].values[2], itemNormalArrows, color);
	}

	/**
	 * plots a pixel into the own depth buffer, with pointDepthOffset
	 */
	private final void plotDepth(int x, int y, int width, int depth, int argb) {
		// With pointDepthOffset -60 the stored value is depth + 60; a point is rejected only when
		// the stored value is larger, and when blending it still mixes into the pixel.
		if (depthBuffer[y][x] > depth - pointDepthOffset) {
			if (blendEnabled) {
				pixels.values[y * width + x] = blendColor(pixels.values[y * width + x], argb);
			}
			return;
		}
		if (blendEnabled) {
			argb = blendColor(pixels.values[y * width + x], argb);
		}
		pixels.values[y * width + x] = argb;
		depthBuffer[y][x] = depth - pointDepthOffset;
	}

	public final int addElement(DataElement element) {
		// Edit mode 32 adds the element as a line of at least 2 points and 33 as an item of at
		// least 3; the controller's index is returned, or -1 for short elements and other modes.
		int n = element.size();
		switch (modelType) {
			case 32: {
				if (n < 2) {
					return -1;
				}
				addLine(element);
				return controller.addLine(element);
			}
			case 33: {
				if (n < 3) {
					return -1;
				}
				super.addItem(element);
				return controller.addItem(element);
			}
			default:
				return -1;
		}
	}

	/**
	 * clips an item between minDepth and maxDepth
	 *
	 * @return number of points of the clipped polygon
	 */
	private final int clipItem(int item, int count, int[] xs, int[] ys, int[] zs, int[] ids, Coordinates[] clippedCoords, Coordinates[] coords) {
		// For each edge the start point is kept when inside, followed by one or two crossings with
		// the depth planes; edges wholly beyond one plane add nothing. Crossing points get id -1.
		int behind = -2;
		int ahead = -1;
		int inside = 1;
		double[] ratios = null;
		int n = 0;
		for (int i = 0; i < count; i++) {
			int ind2 = (i + 1) % count;
			int vertex1 = this.items[item].values[i];
			int vertex2 = this.items[item].values[ind2];
			int[] p1 = nodePositions[vertex1].values;
			int[] p2 = nodePositions[vertex2].values;
			int kind1 = inside;
			int kind2 = inside;
			if (p1[2] < minDepth) {
				kind1 = behind;
			}
			if (p1[2] > maxDepth) {
				kind1 = ahead;
			}
			if (p2[2] < minDepth) {
				kind2 = behind;
			}
			if (p2[2] > maxDepth) {
				kind2 = ahead;
			}
			if (kind1 != inside || kind2 != inside) {
				clipped = true;
			}
			// edges entirely outside are skipped
			if ((kind1 != behind || kind2 != behind) && (kind1 != ahead || kind2 != ahead)) {
				if (kind1 == inside) {
					if (i < count) {
						xs[n] = p1[0];
						ys[n] = p1[1];
						zs[n] = p1[2];
						if (coords != null) {
							clippedCoords[n].copyFrom(coords[i]);
						}
						ids[n] = vertex1;
						n++;
					}
					if (kind2 == inside) {
						continue;
					}
				}
				if (ratios == null) {
					ratios = new double[2];
				}
				double x1 = p1[0];
				double y1 = p1[1];
				double z1 = p1[2];
				double x2 = p2[0];
				double y2 = p2[1];
				double z2 = p2[2];
				Coordinates c1 = null;
				Coordinates c2 = null;
				if (coords != null) {
					c1 = coords[i];
					c2 = coords[ind2];
				}
				// number of crossings of the clipping planes
				int crossings = 1;
				if (kind1 == inside && kind2 == behind || kind1 == behind && kind2 == inside) {
					// Ratio along the edge from p1: z1 10, z2 -10 and minDepth 0 give 0.5, the
					// midpoint.
					ratios[0] = (z1 - minDepth) / (z1 - z2);
				}
				else if (kind1 == inside && kind2 == ahead || kind1 == ahead && kind2 == inside) {
					ratios[0] = (z1 - maxDepth) / (z1 - z2);
				}
				else if (kind1 == behind && kind2 == ahead) {
					ratios[0] = (z1 - minDepth) / (z1 - z2);
					ratios[1] = (z1 - maxDepth) / (z1 - z2);
					crossings = 2;
				}
				else if (kind1 == ahead && kind2 == behind) {
					ratios[0] = (z1 - maxDepth) / (z1 - z2);
					ratios[1] = (z1 - minDepth) / (z1 - z2);
					crossings = 2;
				}
				for (int j = 0; j < crossings; j++) {
					xs[n] = (int) ((1.0 - ratios[j]) * x1 + ratios[j] * x2);
					ys[n] = (int) ((1.0 - ratios[j]) * y1 + ratios[j] * y2);
					zs[n] = (int) ((1.0 - ratios[j]) * z1 + ratios[j] * z2);
					if (coords != null) {
						clippedCoords[n].coords[0] = (1.0 - ratios[j]) * c1.coords[0] + ratios[j] * c2.coords[0];
						clippedCoords[n].coords[1] = (1.0 - ratios[j]) * c1.coords[1] + ratios[j] * c2.coords[1];
						// The third coordinate is interpolated only when the source coordinates
						// have one.
						if (c1.coords.length > 2) {
							clippedCoords[n].coords[2] = (1.0 - ratios[j]) * c1.coords[2] + ratios[j] * c2.coords[2];
						}
					}
					ids[n] = -1;
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Draws a vertex with its vectors and label.
	 *
	 * @param index vertex index
	 */
	private final void drawVertex(Graphics graphics, int index) {
		// Vertices carrying flag 2 draw nothing here, nor do those outside the depth planes when
		// clipping.
		if (vertices[index].hasFlag(2)) {
			return;
		}
		if (clipEnabled && (nodePositions[index].values[2] < minDepth || nodePositions[index].values[2] > maxDepth)) {
			return;
		}
		if (drawVertexVectors) {
			Color color;
			if (depthCue && !depthBuffered) {
				color = ColorPalette.scaleColor(vertexVectorColor, depthFactor);
			}
			else {
				color = vertexVectorColor;
			}
			drawVector(graphics, (int) vertexVectorWidth, nodePositions[index].values[0], nodePositions[index].values[1], nodePositions[index].values[2],
					vertexVectorTips[index].values[0], vertexVectorTips[index].values[1], vertexVectorTips[index].values[2], vertexVectorArrows, color);
		}
		if (hasVectorLayers) {
			for (int layer = 0; layer < vectorLayerCount; layer++) {
				if (vectorLayerVisible[layer] && !vectorLayerPerItem[layer]) {
					Color color = vectorLayerColor[layer];
					if (vectorLayerColored[layer]) {
						color = vectorLayerColors[layer][index];
					}
					drawVector(graphics, (int) vectorLayerWidths[layer], nodePositions[index].values[0], nodePositions[index].values[1], nodePositions[index].values[2],
							vectorLayerTips[layer][index].values[0], vectorLayerTips[layer][index].values[1], vectorLayerTips[layer][index].values[2], vectorLayerArrows[layer], color);
				}
			}
		}
		int size = (int) vertexSize;
		Color color;
		// A selected vertex is drawn at twice the size in the selection color even when
		// drawVertices is off.
		if (highlightSelectedVertices && anySelected && vertices[index].hasFlag(1)) {
			size = (int) (2.0 * vertexSize);
			color = this.selectedVertexColor;
		}
		else {
			if (!drawVertices) {
				return;
			}
			if (useVertexColors && vertexColors != null) {
				color = vertexColors[index];
			}
			else {
				color = vertexColor;
			}
			if (depthCue) {
				color = ColorPalette.scaleColor(color, depthFactor);
			}
		}
		int radius = size * scale;
		int px = nodePositions[index].values[0];
		int py = nodePositions[index].values[1];
		// skip vertices near the border of the depth buffer
		if (depthBuffered && (py <= radius || py >= depthBuffer.length - 1 - radius || px <= radius || px >= depthBuffer[0].length - radius)) {
			// Buffered mode skips vertices whose circle would reach the depth buffer's border, so
			// fillCircle stays inside it.
			return;
		}
		if (radius > 0) {
			// A shared buffer gets the circle rasterized with depth; otherwise AWT draws it when
			// not buffered or when the center passes the point depth test.
			if (depthBuffered && sharedBuffer) {
				fillCircle(px, py, radius, pixels.values, bufferWidth, depthBuffer, color.getRGB(), nodePositions[index].values[2]);
			}
			else if (!depthBuffered || sharedBuffer || depthBuffer[py][px] <= nodePositions[index].values[2] - pointDepthOffset) {
				graphics.setColor(color);
				graphics.fillOval(px - radius, py - radius, 2 * radius, 2 * radius);
				graphics.setColor(Color.black);
				graphics.drawOval(px - radius, py - radius, 2 * radius, 2 * radius);
			}
		}
		// draw labels
		if (showLabels || showVertexLabels) {
			graphics.setColor(Color.black);
			String s = vertices[index].name;
			if (s == null && autoNumberLabels) {
				s = String.valueOf(index);
			}
			drawLabel(graphics, s, px, py, size, labelStyles[0].values);
		}
	}

	public final void setItemFlag(int item, int flag) {
		items[item].setFlag(flag);
		controller.setItemFlag(item, flag);
	}

	public final void clearVertexFlag(int index, int flag) {
		vertices[index].clearFlag(flag);
		controller.clearVertexFlag(index, flag);
	}

	public final void setActive(boolean active) {
		// The controller is updated only when its state differs.
		super.setActive(active);
		if (controller != null && controller.isActive() != active) {
			controller.setActive(active);
		}
	}

	public final void setVectorLayerVisible(int layer, boolean visible) {
		// Showing a layer turns vector layers on; hiding one leaves hasVectorLayers unchanged.
		super.setVectorLayerVisible(layer, visible);
		if (visible) {
			this.hasVectorLayers = visible;
		}
	}

	/**
	 * sets the opacity used for blending
	 *
	 * @param opacity [0-1]
	 */
	public final void setOpacity(double opacity) {
		if (Math.abs(1.0 - opacity) < 0.02) {
			shadeBits = 0x00000000;
		}
		else if (Math.abs(opacity) < 0.02) {
			shadeBits = 0xff000000;
		}
		else {
			shadeBits = ((255 - ((int) (255.0 * opacity))) & 0x000000FF) << 24;
		}
		// blend is the weight blendColor gives the existing pixel, so opacity 0.6 keeps 60 percent
		// of the old color.
		blend = (float) opacity;
		shadeBits = 0xff000000;
	}

	public SurfacePlot(int dim) {
		// Dimension is raised to at least 3; back faces and depth cueing start on and the depth
		// planes wide open; reset runs last so extents and itemCenter use the final dimension.
		super(dim);
		if (dim < 3) {
			this.dimension = 3;
		}
		else {
			this.dimension = dim;
		}
		screenDimension = 3;
		showBackFaces = true;
		depthCue = true;
		checkNeighborDepth = true;
		minDepth = Double.NEGATIVE_INFINITY;
		maxDepth = Double.POSITIVE_INFINITY;
		tmpPoint = new Coordinates(4);
		reset();
	}

	/**
	 * clips one line segment between minDepth and maxDepth
	 *
	 * @return number of points of the clipped segment
	 */
	private final int clipSegment(int line, int segment, int[] xs, int[] ys, int[] zs, int[] ids) {
		// Visits both end points in order; state is 0 before the first, 1 after an inside point
		// and -1 after an outside one, and each change adds a crossing with id -1.
		double x1 = 0.0;
		double y1 = 0.0;
		double z1 = 0.0;
		double x2 = 0.0;
		double y2 = 0.0;
		double z2 = 0.0;
		int n = 0;
		int state = 0;
		int end = 0;
		do {
			int vertex = lines[line].values[segment + end];
			if (!(nodePositions[vertex].values[2] < minDepth) && !(nodePositions[vertex].values[2] > maxDepth)) {
				x1 = nodePositions[vertex].values[0];
				y1 = nodePositions[vertex].values[1];
				z1 = nodePositions[vertex].values[2];
				if (state == -1) {
					// previous point was outside
					double t;
					// t measures from the inside point toward the outside one: inside z 10,
					// outside z -10 and minDepth 0 give t 0.5.
					if (z2 < minDepth) {
						t = (z1 - minDepth) / (z1 - z2);
					}
					else {
						t = (z1 - maxDepth) / (z1 - z2);
					}
					xs[n] = (int) ((1.0 - t) * x1 + t * x2);
					ys[n] = (int) ((1.0 - t) * y1 + t * y2);
					zs[n] = (int) ((1.0 - t) * z1 + t * z2);
					ids[n] = -1;
					n++;
				}
				xs[n] = nodePositions[vertex].values[0];
				ys[n] = nodePositions[vertex].values[1];
				zs[n] = nodePositions[vertex].values[2];
				ids[n] = vertex;
				n++;
				state = 1;
			}
			else {
				clipped = true;
				x2 = nodePositions[vertex].values[0];
				y2 = nodePositions[vertex].values[1];
				z2 = nodePositions[vertex].values[2];
				if (state == 1) {
					// previous point was inside
					double t;
					if (z2 < minDepth) {
						t = (z1 - minDepth) / (z1 - z2);
					}
					else {
						t = (z1 - maxDepth) / (z1 - z2);
					}
					xs[n] = (int) ((1.0 - t) * x1 + t * x2);
					ys[n] = (int) ((1.0 - t) * y1 + t * y2);
					zs[n] = (int) ((1.0 - t) * z1 + t * z2);
					ids[n] = -1;
					n++;
				}
				state = -1;
			}
		}
		while (++end < 2);
		return n;
	}

	public final void allocateItemNormals() {
		super.allocateItemNormals();
		// Tips follow itemCapacity, reallocated only when the size differs.
		if (itemNormalTips == null || itemNormalTips.length != itemCapacity) {
			itemNormalTips = DataElement.allocate(itemNormalTips, itemCapacity, screenDimension);
		}
	}

	public final void allocateVertexVectors() {
		super.allocateVertexVectors();
		if (vertexVectorTips == null || vertexVectorTips.length != vertexCapacity) {
			vertexVectorTips = DataElement.allocate(vertexVectorTips, vertexCapacity, screenDimension);
		}
	}

	/**
	 * projects the tips of the item normals and marks back facing items
	 */
	public final void projectItemNormals(Matrix4 view, Matrix4 extra) {
		// Each tip is the item center plus itemNormalScale times the normal, projected like a
		// vertex.
		if (itemCount != 0 && itemNormals != null && itemNormals.length >= itemCount) {
			for (int i = 0; i < itemCount; i++) {
				average(itemCenter, items[i], vertices, dimension);
				for (int j = 0; j < dimension; j++) {
					tmpPoint.coords[j] = itemCenter[j] + itemNormalScale * itemNormals[i].coords[j];
				}
				transformPoint(itemNormalTips[i], tmpPoint, view, extra);
				if (drawSilhouette || !showBackFaces || colorBackFaces || useBackFaceColors || showOutline) {
					int count = items[i].values.length;
					if (dimension >= 3) {
						double depthSum = nodePositions[items[i].values[0]].values[2];
						for (int j = 1; j < count; j++) {
							depthSum += nodePositions[items[i].values[j]].values[2];
						}
						// An item is back facing when its projected normal tip is less deep than
						// the item's average vertex depth, e.g. tip 90 against average 100; the
						// check runs only for options that use it and for at least three
						// dimensions.
						if (itemNormalTips[i].values[2] - (int) (depthSum / count) < 0) {
							itemNormalTips[i].setFlag(14);
						}
						else {
							itemNormalTips[i].clearFlag(14);
						}
					}
				}
			}
			return;
		}
		// Without usable normals, item normals are switched off.
		drawItemNormals = false;
	}

	/**
	 * projects the tips of the vertex vectors
	 */
	public final void projectVertexVectors(Matrix4 view, Matrix4 extra) {
		// Each tip is the vertex plus vertexVectorScale times its vector; without vectors covering
		// every vertex, vertex vectors are switched off.
		if (vertexCount != 0 && vertexVectors != null && vertexVectors.length >= vertexCount) {
			for (int i = 0; i < vertexCount; i++) {
				for (int j = 0; j < dimension; j++) {
					tmpPoint.coords[j] = vertices[i].coords[j] + vertexVectorScale * vertexVectors[i].coords[j];
				}
				transformPoint(vertexVectorTips[i], tmpPoint, view, extra);
			}
			return;
		}
		drawVertexVectors = false;
	}

	/**
	 * plots a horizontal span into the own depth buffer
	 */
	private final void fillSpan(int fromX, int toX, int y, int width, int depth, int argb) {
		// Both ends are inclusive.
		for (int x = fromX; x <= toX; x++) {
			plotDepth(x, y, width, depth, argb);
		}
	}

	/**
	 * draws a filled circle with a black border into the own depth buffer
	 */
	private final void fillCircle(int px, int py, int radius, int[] buffer, int width, int[][] zBuffer, int argb, int depth) {
		// Radius 1 is one pixel; radius 2 fills a 3 by 3 square framed by black lines one pixel
		// outside it.
		if (radius == 1) {
			plotDepth(px, py, width, depth, argb);
			return;
		}
		if (radius == 2) {
			int inner = radius - 1;
			for (int i = -inner; i <= inner; i++) {
				int row = py + i;
				plotDepth(px - radius, row, width, depth, blackRgb);
				plotDepth(px + radius, row, width, depth, blackRgb);
				plotDepth(px + i, py - inner - 1, width, depth, blackRgb);
				plotDepth(px + i, py + inner + 1, width, depth, blackRgb);
				for (int j = -inner; j <= inner; j++) {
					plotDepth(px + j, row, width, depth, argb);
				}
			}
			return;
		}
		// midpoint circle algorithm
		int y = radius;
		// Midpoint circle: d tracks whether the midpoint between candidate pixels lies inside the
		// circle, and each step fills the spans between the black border points on the rows it
		// reaches.
		int x = 0;
		int d = 1 - y;
		int centerX = px;
		int centerY = py;
		plotCirclePoints(px, py, x, y, width, depth, blackRgb);
		fillSpan(centerX - y + 1, centerX + y - 1, centerY, width, depth, argb);
		while (y > x) {
			if (d < 0) {
				d += 2 * x + 3;
				x++;
				fillSpan(centerX - y + 1, centerX + y - 1, centerY + x, width, depth, argb);
				fillSpan(centerX - y + 1, centerX + y - 1, centerY - x, width, depth, argb);
			}
			else {
				d += 2 * (x - y) + 5;
				x++;
				y--;
				fillSpan(centerX - y + 1, centerX + y - 1, centerY + x, width, depth, argb);
				fillSpan(centerX - y + 1, centerX + y - 1, centerY - x, width, depth, argb);
				if (x != y) {
					fillSpan(centerX - x + 1, centerX + x - 1, centerY + y, width, depth, argb);
					fillSpan(centerX - x + 1, centerX + x - 1, centerY - y, width, depth, argb);
				}
			}
			plotCirclePoints(px, py, x, y, width, depth, blackRgb);
		}
	}

	/**
	 * projects the tips of the vector layers
	 */
	public final void projectVectorLayers(Matrix4 view, Matrix4 extra) {
		// Per-vertex layers start at each vertex, per-item layers at the item center; with no
		// vertices or layers hasVectorLayers is cleared.
		if (vertexCount != 0 && vectorLayerCount != 0) {
			for (int i = 0; i < vectorLayerCount; i++) {
				if (!vectorLayerPerItem[i]) {
					for (int j = 0; j < vertexCount; j++) {
						for (int k = 0; k < dimension; k++) {
							tmpPoint.coords[k] = vertices[j].coords[k] + vectorLayerScales[i] * vectorLayers[i][j].coords[k];
						}
						transformPoint(vectorLayerTips[i][j], tmpPoint, view, extra);
					}
				}
				else {
					for (int j = 0; j < itemCount; j++) {
						average(itemCenter, items[j], vertices, dimension);
						for (int k = 0; k < dimension; k++) {
							tmpPoint.coords[k] = itemCenter[k] + vectorLayerScales[i] * vectorLayers[i][j].coords[k];
						}
						transformPoint(vectorLayerTips[i][j], tmpPoint, view, extra);
					}
				}
			}
			return;
		}
		hasVectorLayers = false;
	}

	/**
	 * Reset all flags of the surface to default values.
	 */
	public final void reset() {
		// Projected arrays are dropped until the capacity setters reallocate them; extents start
		// at -1 and 1 in every component.
		super.reset();
		drawNodes = true;
		drawItems = true;
		hasNeighbors = false;
		blendEnabled = false;
		shadeBits = 0xff000000;
		blend = 0.0f;
		anySelected = false;
		anyLineSelected = false;
		anyItemEdgeSelected = false;
		anyItemSelected = false;
		nodePositions = null;
		vertexVectorTips = null;
		itemNormalTips = null;
		vectorLayerTips = null;
		extents = Coordinates.allocate(extents, 2, dimension);
		extents[0].fill(-1.0);
		extents[1].fill(1.0);
		titleAnchors = DataElement.allocate(titleAnchors, 2, screenDimension);
		origin = new Coordinates(dimension);
		origin.fill(0.0);
		itemCenter = new double[Math.max(3, dimension)];
	}

	/**
	 * draws the per-item vector layers from the item center
	 */
	private final void drawItemVectors(Graphics graphics, int item, int count, int[] xs, int[] ys, int[] zs, int[] ids) {
		// Only visible per-item layers are drawn, from the projected item center.
		for (int i = 0; i < vectorLayerCount; i++) {
			if (vectorLayerVisible[i] && vectorLayerPerItem[i]) {
				Color color = vectorLayerColor[i];
				if (vectorLayerColored[i]) {
					color = vectorLayerColors[i][item];
				}
				average(itemCenter, this.items[item], nodePositions, 3);
				drawVector(graphics, (int) vectorLayerWidths[i], (int) itemCenter[0], (int) itemCenter[1], (int) itemCenter[2], vectorLayerTips[i][item].values[0],
						vectorLayerTips[i][item].values[1], vectorLayerTips[i][item].values[2], vectorLayerArrows[i], color);
			}
		}
	}

	/**
	 * projects vertices, title anchors, vectors and normals to screen coordinates
	 */
	public final void project(Matrix4 view, Matrix4 model, Matrix4 camera, Matrix4 extra) {
		// Projects vertices first, then the title anchors, then vertex vector tips, item normal
		// tips and vector layers when any option needs them; tmpVec is resized when the dimension
		// changed.
		if (dimension + 1 != tmpVec.size()) {
			tmpVec.setSize(dimension + 1);
			tmpVec2.setSize(dimension);
		}
		this.camera = camera;
		projectVertices(view, extra);
		// the title anchors are projected without axis projection
		int savedAxis = this.projectionAxis;
		// Axis projection is turned off for the anchors and restored afterwards, so the title
		// follows the unwarped extents.
		this.projectionAxis = 0;
		int i = 0;
		do {
			tmpPoint.copyFrom(extents[i]);
			transformPoint(titleAnchors[i], tmpPoint, view, extra);
		}
		while (++i < 2);
		this.projectionAxis = savedAxis;
		// Back face, outline and silhouette options also trigger this projection.
		if (drawVertexVectors || showOutline || drawSilhouette || !showBackFaces || colorBackFaces) {
			projectVertexVectors(view, extra);
		}
		// The same options need normal tips, since projectItemNormals sets the back facing flag.
		if (drawItemNormals || showOutline || drawSilhouette || !showBackFaces || colorBackFaces || useBackFaceColors) {
			projectItemNormals(view, extra);
		}
		if (hasVectorLayers) {
			projectVectorLayers(view, extra);
		}
	}

	/**
	 * prepares the off-screen buffer for the bounds of the given points
	 *
	 * @return invalidState, stateCached or stateCreated
	 */
	private final int prepareBuffer(int[] xs, int[] ys, int count) {
		// Finds the polygon's screen box; nothing is drawn when it misses the view.
		if (!computeBounds(boundsMin, boundsMax, xs, ys, count)) {
			return invalidState;
		}
		spanWidth = boundsMax[0] - boundsMin[0] + 1;
		spanHeight = boundsMax[1] - boundsMin[1] + 1;
		// too big
		if (spanHeight + spanWidth > (viewBounds.height + viewBounds.width) * 2.0) {
			// Boxes whose width plus height exceed twice the view's are rejected; a 400 by 300
			// view allows 1400.
			return invalidState;
		}
		// An existing image large enough is reused; otherwise the buffers grow in each direction
		// to the larger of old and new size and a new source is built over the new array.
		if (imageSource != null && bufferWidth >= spanWidth && bufferHeight >= spanHeight) {
			return stateCached;
		}
		bufferWidth = Math.max(spanWidth, bufferWidth);
		bufferHeight = Math.max(spanHeight, bufferHeight);
		pixels.setSize(bufferWidth * bufferHeight);
		backBuffer.setSize(bufferWidth * bufferHeight);
		imageSource = new MemoryImageSource(bufferWidth, bufferHeight, pixels.values, 0, bufferWidth);
		imageSource.setAnimated(true);
		return stateCreated;
	}

	/**
	 * Paints one element, in the order: vertices, items, line segments
	 */
	public final void paint(Graphics graphics, int index, double depth, double threshold) {
		// A depth of 0.5 gives a depth factor of 0.6.
		depthFactor = 0.2 + 0.8 * depth;
		depthRange = threshold;
		// Hiding back faces needs normals for every item, so without them back faces are shown.
		if (!showBackFaces && (itemNormals == null || itemNormals.length < itemCount)) {
			showBackFaces = true;
		}
		// Element indices run over vertices (all or only free ones), then items, then segments;
		// with 10 free vertices and 5 items, index 12 is item 2 and index 16 is segment 1.
		int offset = 0;
		if (drawNodes) {
			if (index < vertexCount) {
				drawVertex(graphics, index);
				return;
			}
			offset = vertexCount;
		}
		else if (drawFreeNodes) {
			if (index < freeNodeCount) {
				drawVertex(graphics, freeNodes.get(index));
				return;
			}
			offset = freeNodeCount;
		}
		if (drawItems) {
			if (index - offset < itemCount) {
				drawItem(graphics, index - offset);
				return;
			}
			offset += itemCount;
		}
		if (drawSegments) {
			if (index - offset < segmentCount) {
				// Segments fill their spans, leave no edge marks and skip texture lookups;
				// afterwards both end vertices are drawn, except clipping crossings.
				stencilEdges = false;
				fillFaces = true;
				edgePass = true;
				drawSegment(graphics, index - offset);
				int i = 0;
				do {
					if (tmpIds[i] != -1) {
						drawVertex(graphics, tmpIds[i]);
					}
				}
				while (++i < 2);
				return;
			}
			// An index past the segments only logs a warning.
			Log.warn("itemInd out of range, index = " + index, this);
		}
	}

	/**
	 * counts the segments of all lines
	 */
	public final int countSegments() {
		// A line of k points has k - 1 segments; null and empty lines add none.
		segmentCount = 0;
		for (int i = 0; i < lineCount; i++) {
			if (lines[i] != null) {
				segmentCount += Math.max(lines[i].size() - 1, 0);
			}
		}
		return segmentCount;
	}

	public final boolean deselectVerticesInRect(int x, int y, int width, int height) {
		// Only selected vertices inside the rectangle are cleared.
		Rectangle rect = new Rectangle(x, y, width, height);
		for (int i = 0; i < vertexCount; i++) {
			if (vertices[i].hasFlag(1) && rect.contains(nodePositions[i].values[0], nodePositions[i].values[1])) {
				vertices[i].clearFlag(1);
				controller.clearVertexFlag(i, 1);
			}
		}
		return true;
	}

	/**
	 * @return DataElement with the indices of the selected vertices, or null if none selected
	 */
	public final DataElement getSelectedVertices() {
		// Builds the list with a count pass and then a fill pass, in vertex order.
		int selection = countSelectedVertices();
		if (selection == 0) {
			return null;
		}
		DataElement list = new DataElement(selection);
		int j = 0;
		for (int i = 0; i < vertexCount; i++) {
			if (vertices[i].hasFlag(1)) {
				list.setValue(j++, i);
			}
		}
		return list;
	}

	/**
	 * blends two colors, weighting the first by blend
	 */
	private final int blendColor(int argb1, int argb2) {
		// Weights the first color by blend and the second by 1 - blend, then adds shadeBits; blend
		// 0.25 with reds 200 and 40 gives 50 + 30 = 80.
		int red = (int) ((argb1 >> 16 & 0xff) * blend);
		int green = (int) ((argb1 >> 8 & 0xff) * blend);
		int blue = (int) ((argb1 & 0xff) * blend);
		int mixedRed = red + (int) ((argb2 >> 16 & 0xff) * (1.0F - blend));
		int mixedGreen = green + (int) ((argb2 >> 8 & 0xff) * (1.0F - blend));
		int mixedBlue = blue + (int) ((argb2 & 0xff) * (1.0F - blend));
		return shadeBits | mixedRed << 16 | mixedGreen << 8 | mixedBlue;
	}

	/**
	 * plots the eight symmetric points of a circle
	 */
	private final void plotCirclePoints(int x0, int y0, int x, int y, int width, int depth, int argb) {
		// The eight points mirror (x, y) across both axes and the diagonals.
		plotDepth(x0 + x, y0 + y, width, depth, argb);
		plotDepth(x0 + x, y0 - y, width, depth, argb);
		plotDepth(x0 - x, y0 - y, width, depth, argb);
		plotDepth(x0 - x, y0 + y, width, depth, argb);
		plotDepth(x0 + y, y0 + x, width, depth, argb);
		plotDepth(x0 + y, y0 - x, width, depth, argb);
		plotDepth(x0 - y, y0 - x, width, depth, argb);
		plotDepth(x0 - y, y0 + x, width, depth, argb);
	}

	/**
	 * adds a new vertex to the surface
	 *
	 * @return vertex index
	 */
	public final int appendVertex(Coordinates point) {
		// The new vertex is always last, so its index is the new count minus one.
		super.setVertexCount(vertexCount + 1);
		vertices[vertexCount - 1].copyFrom(point);
		return vertexCount - 1;
	}

	/**
	 * count of the elements that are painted separately
	 */
	public final int getElementCount() {
		// Must match the layout paint walks; all vertices and free vertices are exclusive here as
		// in paint.
		int total = 0;
		if (drawNodes) {
			total += vertexCount;
		}
		else if (drawFreeNodes) {
			total += freeNodeCount;
		}
		if (drawItems) {
			total += itemCount;
		}
		if (drawSegments) {
			total += segmentCount;
		}
		return total;
	}

	/**
	 * draws a line between points of the given width
	 */
	private final void drawLineSegment(Graphics graphics, int width, int x1, int y1, int z1, int x2, int y2, int z2, Color color) {
		// Depth-buffered lines under width 3 use rasterLine and wider ones a shaded quadrilateral;
		// otherwise AWT draws them, and a null color keeps the current one.
		if (depthBuffered) {
			if (width < 3) {
				drawZLine(graphics, new int[] {x1, x2}, new int[] {y1, y2}, new int[] {z1, z2}, 2, color);
				return;
			}
			drawZLine(graphics, width, new int[] {x1, x2}, new int[] {y1, y2}, new int[] {z1, z2}, 2, color);
			return;
		}
		if (color != null) {
			graphics.setColor(color);
		}
		if (width < 3) {
			graphics.drawLine(x1, y1, x2, y2);
			return;
		}
		Draw.drawThickLine(graphics, width, x1, y1, x2, y2);
	}

	/**
	 * splits a polygon into triangles, cutting off the vertex with the largest angle first
	 */
	private final int[][] triangulate(int[] xs, int[] ys, int[] zs, int count) {
		// Ear clipping over the linked list nextIdx: each of n - 3 rounds cuts the remaining
		// vertex with the largest angle together with its neighbors, then the last three vertices
		// form the final triangle; a pentagon yields 3 triangles.
		int n = count;
		for (int i = 0; i < n; i++) {
			nextIdx[i] = (i + 1) % n;
		}
		int bestPrev = -1;
		int prev = n - 1;
		int start = 0;
		int k;
		for (k = 0; k < n - 3; k++) {
			int remaining = n - k;
			int vertex = start;
			for (int i = 0; i < remaining; i++) {
				anglePoints[i].set(xs[vertex], ys[vertex], 0.0);
				vertex = nextIdx[vertex];
			}
			Coordinates.computeAngles(angles, anglePoints, remaining);
			double maxAngle = Double.NEGATIVE_INFINITY;
			int best = -1;
			int current = start;
			for (int i = 0; i < remaining; i++) {
				if (angles[i] > maxAngle) {
					maxAngle = angles[i];
					best = current;
					bestPrev = prev;
				}
				prev = current;
				current = nextIdx[current];
			}
			// No angle compared greater than negative infinity, e.g. when all are NaN, so null is
			// returned.
			if (best == -1) {
				Log.warn("missing max angle");
				return null;
			}
			triangles[k][0] = bestPrev;
			triangles[k][1] = best;
			triangles[k][2] = nextIdx[best];
			// Relinking the predecessor to the successor removes the cut vertex from the list.
			nextIdx[bestPrev] = nextIdx[best];
			prev = bestPrev;
			start = nextIdx[best];
		}
		triangles[k][0] = start;
		triangles[k][1] = nextIdx[start];
		triangles[k][2] = nextIdx[nextIdx[start]];
		return triangles;
	}
}
