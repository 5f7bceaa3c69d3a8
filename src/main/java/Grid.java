/*
 * Paints every SurfacePlot of its ChartView from one fixed oblique direction, scaled and centred
 * to fit the data bounds. The constructor builds three orthonormal view axes once, and getMatrix
 * turns them into world-to-screen or rotation matrices around the centre of the current bounds.
 * Each paint clears the background and the depth buffer, hands every item this grid as host and
 * re-attaches it to its controller, then lets the view paint the items, through its shared image
 * when directDraw is set. A mouse press and release feed select, which acts only on the view's
 * selected item. Most Renderer setters only store a field that the painting code reads back
 * through the matching getter.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The display: paints the items of its ChartView in a fixed oblique view, z up, fitted to the
 * data, and picks and selects vertices and items with the mouse.
 */
public class Grid extends Canvas implements Renderer, Owner, AxisListener {

	public ChartView view = new ChartView();

	// depth of each pixel, the larger depth wins
	public int[][] zBuffer;
	// z-buffer drawing
	public boolean isSorted;
	// all items draw into the view's one screen buffer
	public boolean directDraw;
	// null for a parallel projection
	public int[] perspective;
	public Image backgroundImage;
	public double ambientLight;
	public double diffuseLight;

	public boolean fill;
	public boolean grid;
	public boolean outline;
	public boolean smooth;
	public boolean layered;
	public boolean blend;
	public boolean antialias;
	public Color borderColor;
	public String label;
	/**
	 * Bit mask built by setFlag, which ORs a flag in or masks it out.
	 */
	public int flags;
	public boolean clipped;
	public boolean dashed;
	public boolean solid;
	public boolean active;
	/**
	 * Series per slot id, keyed by Integer; getSlot returns null for an id never added.
	 */
	public Hashtable slots = new Hashtable();

	// unit vectors of the view in world space: right, up and toward the viewer
	public double[][] viewAxes = new double[3][];

	public Grid() {
		setBackground(Color.white);
		// The view direction (0.55, -1, 0.6) has length about 1.289; right is its horizontal
		// perpendicular, about (0.876, 0.482, 0), and up = toViewer x right has a positive z part,
		// so world z points up on screen and right x up gives back toViewer.
		double[] toViewer = unit(new double[] {0.55, -1.0, 0.6});
		double[] right = unit(new double[] {-toViewer[1], toViewer[0], 0.0});
		double[] up = {toViewer[1] * right[2] - toViewer[2] * right[1], toViewer[2] * right[0] - toViewer[0] * right[2], toViewer[0] * right[1] - toViewer[1] * right[0]};
		viewAxes[0] = right;
		viewAxes[1] = up;
		viewAxes[2] = toViewer;
		MouseAdapter mouse = new MouseAdapter() {
			int startX, startY;

			public void mousePressed(MouseEvent e) {
				startX = e.getX();
				startY = e.getY();
			}

			public void mouseReleased(MouseEvent e) {
				// Min and abs keep the rectangle's width and height non-negative whatever way the
				// mouse was dragged.
				Rectangle rect = new Rectangle(Math.min(startX, e.getX()), Math.min(startY, e.getY()), Math.abs(e.getX() - startX), Math.abs(e.getY() - startY));
				select(rect, (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0);
			}
		};
		addMouseListener(mouse);
	}

	/**
	 * Divides the three components of v in place by Coordinates.weight(3, v) and returns the same
	 * array.
	 */
	private static double[] unit(double[] v) {
		double length = Coordinates.weight(3, v);
		for (int i = 0; i < 3; i++) v[i] /= length;
		return v;
	}

	// a click picks a vertex of the selected item, a drag selects (or with shift deselects)
	// the vertices and items inside the rectangle
	public final void select(Rectangle rect, boolean deselect) {
		SurfacePlot item = view.selected;
		// With no selected item nothing changes and no repaint is asked for.
		if (item == null) return;
		// A rectangle under 3 pixels both ways counts as a click; pickVertex gives -1 on a miss,
		// and a miss clears the vertex selection.
		if (rect.width < 3 && rect.height < 3) {
			if (item.pickVertex(rect.x, rect.y) == -1) item.deselectAllVertices();
		}
		else if (deselect) {
			item.deselectVerticesInRect(rect.x, rect.y, rect.width, rect.height);
			item.deselectItemsInRect(rect.x, rect.y, rect.width, rect.height);
		}
		else {
			item.selectVerticesInRect(rect.x, rect.y, rect.width, rect.height);
			item.selectItemsInRect(rect.x, rect.y, rect.width, rect.height);
		}
		repaint();
	}

								// VIEW

	// the direction the view looks in, in world space
	public final Coordinates getViewVector() {
		// The negated toViewer axis.
		return new Coordinates(-viewAxes[2][0], -viewAxes[2][1], -viewAxes[2][2]);
	}

	// 1: world to screen, 2: rotation about the data centre, 4: rotation alone
	public final Matrix4 getMatrix(int which) {
		Matrix4 matrix = new Matrix4(4);
		// centre is the midpoint of the two bound corners, and each mode below rotates about it.
		Coordinates[] bounds = view.computeBounds();
		double[] centre = new double[3];
		for (int i = 0; i < 3; i++) centre[i] = (bounds[0].get(i) + bounds[1].get(i)) / 2.0;
		Dimension size = getSize();
		double scale = 1.0;
		double[] offset = new double[3];
		if (which == 1) {
			// Fits the bound diagonal into 70% of the shorter side, e.g. 0.7 * 300 / 5 = 42 pixels
			// per unit on a 400x300 canvas with diagonal 5; the 1e-10 floor keeps single-point
			// data from dividing by zero.
			scale = 0.7 * Math.min(size.width, size.height) / Math.max(Coordinates.distance(bounds[0], bounds[1]), 1e-10);
			offset[0] = size.width / 2.0;
			offset[1] = size.height / 2.0;
		}
		for (int i = 0; i < 3; i++) {
			// screen y grows downward
			double sign = which == 1 && i == 1 ? -scale : scale;
			double turned = 0.0;
			for (int j = 0; j < 3; j++) {
				matrix.elements[i][j] = sign * viewAxes[i][j];
				turned += matrix.elements[i][j] * centre[j];
			}
			// Subtracting the rotated centre maps the data centre to the canvas middle, at depth
			// 0; mode 2 maps it back onto itself, and any other mode leaves the translation at
			// zero, scale 1.
			if (which == 1) matrix.elements[i][3] = offset[i] - turned;
			if (which == 2) matrix.elements[i][3] = centre[i] - turned;
		}
		return matrix;
	}

								// PAINTING

	public final void update(Graphics g) {
		// Calls paint directly, skipping AWT's default clear; paint fills the background itself.
		paint(g);
	}

	public final void paint(Graphics g) {
		Dimension size = getSize();
		if (size.width <= 0 || size.height <= 0) return;
		g.setColor(getBackground());
		g.fillRect(0, 0, size.width, size.height);
		// The depth buffer is reallocated only when the canvas size changes, but reset to
		// Integer.MIN_VALUE on every paint so any drawn depth beats an empty pixel.
		if (zBuffer == null || zBuffer.length != size.height || zBuffer[0].length != size.width) zBuffer = new int[size.height][size.width];
		for (int i = 0; i < size.height; i++) Arrays.fill(zBuffer[i], Integer.MIN_VALUE);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		SurfacePlot[] all = view.getAllItems();
		for (int i = 0; i < all.length; i++) {
			// Every paint gives each item this grid as host and re-attaches its controller before
			// the view draws it.
			all[i].host = this;
			all[i].attach(all[i].getController());
			view.removeComponent(all[i]);
		}
		int state = 0;
		// The state that prepareImage returns must go unchanged to drawBuffer after the items are
		// painted.
		if (directDraw) state = view.prepareImage(size.width, size.height, this, blend);
		view.paintItems(g, this);
		if (directDraw) view.drawBuffer(g, state, this);
		if (borderColor != null) {
			g.setColor(borderColor);
			// Width - 1 and height - 1 keep the right and bottom edges inside the canvas.
			g.drawRect(0, 0, size.width - 1, size.height - 1);
		}
		if (label != null) {
			g.setColor(getForeground());
			// The baseline sits one ascent below y 4, so the label's top is about 4 pixels from
			// the edge.
			g.drawString(label, 4, 4 + g.getFontMetrics().getAscent());
		}
	}

	public final boolean onChange(Object source) {
		repaint();
		return true;
	}

	// shows each axis as a SurfacePlot on layer direction
	public final void updateAxis(int direction, TickPlot axis) {
		SurfacePlot item = view.findItem(axis);
		// The first call for an axis wraps it in a new 3-dimension SurfacePlot with fixed synced
		// flags; later calls reuse that item.
		if (item == null) {
			item = new SurfacePlot(3);
			item.setController(axis);
			item.setSyncedFlag(54, true);
			item.setSyncedFlag(92, true);
			item.setSyncedFlag(50, true);
			item.setSyncedFlag(80, true);
			item.setSyncedFlag(85, false);
			item.layer = direction;
			view.addItem(item);
		}
		// Reassigned on every call, so a later mode change moves an existing axis item to the new
		// direction's layer.
		item.layer = direction;
	}

								// RENDERER

	public final void setBuffered(boolean buffered) {
		directDraw = buffered;
		// Only turning buffering on asks for a repaint.
		if (buffered) repaint();
	}

	public final void setClipped(boolean clipped) {
		this.clipped = clipped;
	}

	public final void setFlag(int flag, boolean on) {
		if (on) flags |= flag;
		else flags &= ~flag;
	}

	public final void setDepthTest(boolean on) {
		isSorted = on;
	}

	public final void setAntialias(boolean on) {
		antialias = on;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setBlend(boolean on) {
		blend = on;
	}

	public final void setDashed(boolean on) {
		dashed = on;
	}

	public final void setSmooth(boolean on) {
		smooth = on;
	}

	public final void setBorderColor(Color color) {
		borderColor = color;
	}

	public final void setFill(boolean on) {
		fill = on;
	}

	public final void setSolid(boolean on) {
		solid = on;
	}

	public final void setGrid(boolean on) {
		grid = on;
	}

	public final void setOutline(boolean on) {
		outline = on;
	}

	public final void setLayered(boolean on) {
		layered = on;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean hasSlot(int id) {
		return slots.containsKey(Integer.valueOf(id));
	}

	public final void addSlot(int id) {
		// Replaces any Series already held for the id with a fresh one.
		slots.put(Integer.valueOf(id), new Series());
	}

	public final Series getSlot(int id) {
		return (Series) slots.get(Integer.valueOf(id));
	}

	public final Component getComponent() {
		return this;
	}

	public final boolean isDepthCued() {
		// The getters map onto differently named fields: isDepthCued reads smooth, hasItemEdges
		// reads grid, isDepthSorted reads layered.
		return smooth;
	}

	public final Color getBackgroundColor() {
		return getBackground();
	}

	public final int[] getPerspective() {
		return perspective;
	}

	public final boolean hasItemEdges() {
		return grid;
	}

	public final boolean fillsItems() {
		return fill;
	}

	public final boolean hasOutlines() {
		return outline;
	}

	public final double getAmbientLight() {
		return ambientLight;
	}

	public final double getDiffuseLight() {
		return diffuseLight;
	}

	public final boolean isDepthSorted() {
		return layered;
	}

	public final boolean hasBackgroundImage() {
		return backgroundImage != null;
	}

	public final Image getBackgroundImage() {
		return backgroundImage;
	}
}
