/*
 * Tests a ChartView that holds several SurfacePlots: adding, finding, removing and bounding them,
 * the depth range shared across data sets, extra layers painted before or after the rest, and
 * picking, selecting and editing that reach both the plot and its Chart controller. Helpers wrap a
 * chart in a plot and build scaling matrices, and the GridTest helpers make the grids and coloured
 * squares that get painted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ChartViewTest {

	/**
	 * Wraps chart in a 3-dimension plot that is not yet in any view.
	 */
	static SurfacePlot plot(Chart chart) {
		SurfacePlot plot = new SurfacePlot(3);
		plot.setController(chart);
		return plot;
	}

	@Test
	public void holdsSeveralDataSets() {
		ChartView view = new ChartView();
		Chart first = SurfacePlotTest.square();
		Chart second = SurfacePlotTest.square();
		// Scaling by 3 takes the second square's largest x from 2 to 6, which the bounds report
		// until b is hidden.
		second.projectFaces(scaling(3));
		SurfacePlot a = plot(first), b = plot(second);
		view.addItem(a);
		view.addItem(b);
		// Adding a again is ignored, so the count stays 2, and the first item added is the
		// selected one.
		view.addItem(a);
		assertEquals(2, view.getAllItems().length);
		assertSame(a, view.selected);
		assertSame(b, view.findItem(second));
		assertEquals(6.0, view.computeBounds()[1].get(0));
		b.visible = false;
		assertEquals(2.0, view.computeBounds()[1].get(0));
		// Removing a gives back b, the item that remains; removing the last item gives null.
		assertSame(b, view.removeItem(a));
		assertFalse(view.containsItem(first));
		assertTrue(view.containsItem(second));
		assertNull(view.removeItem(b));
	}

	@Test
	public void sharesTheDepthRangeAndKeepsEachSetsValues() {
		Grid grid = GridTest.grid(true);
		GridTest.square(grid, 0, Color.blue);
		GridTest.square(grid, 1, Color.red);
		GridTest.paint(grid);
		// the shared range holds the depths of the last set projected
		assertTrue(ChartView.sharedMin <= SurfacePlot.minZ && SurfacePlot.maxZ <= ChartView.sharedMax);
		// past the first set's values is no value of the second
		grid.view.currentIndex = 0;
		assertEquals(Double.NEGATIVE_INFINITY, grid.view.getValue(grid.view.ranges[0][2]));
	}

	static Matrix4 scaling(double factor) {
		Matrix4 m = new Matrix4(3);
		for (int i = 0; i < 3; i++) m.elements[i][i] = factor;
		return m;
	}

	// a filled face and a thick red line across it on the given layer
	static Color layered(int layer) {
		Grid grid = GridTest.grid(false);
		SurfacePlot face = GridTest.square(grid, 0, Color.green);
		Chart line = new Chart();
		line.setName("line");
		line.appendVertex(new Coordinates(0, 0, 0));
		line.appendVertex(new Coordinates(4, 4, 0));
		DataElement segment = new DataElement();
		segment.setRange(0, 1);
		line.addLine(segment);
		// Model type 32 is set before ObjLoader.applyMode, the same type the edit test later sets
		// so the chart takes an element as a line.
		line.setModelType(32);
		ObjLoader.applyMode(line);
		line.lineColor = Color.red;
		line.lineWidth = 3;
		SurfacePlot plot = new SurfacePlot(3);
		plot.setController(line);
		plot.layer = layer;
		grid.view.addItem(plot);
		return GridTest.centre(GridTest.paint(grid), face);
	}

	@Test
	public void extraLayersPaintBeforeAndAfterTheOthers() {
		assertEquals(Color.red, layered(1));
		assertNotEquals(Color.red, layered(-1));
	}

	@Test
	public void picksAndSelectsMirroredToTheController() {
		Grid grid = GridTest.grid(false);
		SurfacePlot plot = GridTest.square(grid, 0, Color.green);
		Chart chart = (Chart) plot.getController();
		GridTest.paint(grid);
		// Projected positions exist only after a paint, so paint must come first.
		int[] p = plot.nodePositions[2].values;
		// A zero-size rectangle one pixel off vertex 2 is a click; the pick sets flag 1 on the
		// plot vertex and on the chart vertex, and records vertex 2 as selectedNode.
		grid.select(new Rectangle(p[0] + 1, p[1] - 1, 0, 0), false);
		assertTrue(plot.vertices[2].hasFlag(1) && chart.vertices[2].hasFlag(1));
		assertEquals(2, plot.selectedNode);
		assertEquals(-1, plot.pickVertex(-50, -50));
		grid.select(new Rectangle(-50, -50, 1, 1), false);
		assertEquals(0, plot.countSelectedVertices());

		// A 300x200 drag covers the whole square, selecting its four vertices and its item.
		grid.select(new Rectangle(0, 0, 300, 200), false);
		assertArrayEquals(new int[] {0, 1, 2, 3}, plot.getSelectedVertices().values);
		assertTrue(chart.vertices[3].hasFlag(1) && chart.items[0].hasFlag(1));
		grid.select(new Rectangle(0, 0, 300, 200), true);
		// With nothing selected, getSelectedVertices gives null rather than an empty list.
		assertNull(plot.getSelectedVertices());
		assertFalse(chart.vertices[3].hasFlag(1) || chart.items[0].hasFlag(1));

		plot.selectVerticesInRect(0, 0, 300, 200);
		// An index past the vertices gives -1 and leaves the selection as it was.
		assertEquals(-1, plot.deselectVertex(99));
		assertEquals(4, plot.countSelectedVertices());
		plot.deselectVertex(1);
		assertFalse(chart.vertices[1].hasFlag(1));
		assertEquals(3, plot.countSelectedVertices());
	}

	@Test
	public void editsReachTheControllerAndTheNextPaint() {
		Grid grid = GridTest.grid(false);
		SurfacePlot plot = GridTest.square(grid, 0, Color.green);
		Chart chart = (Chart) plot.getController();
		assertEquals(4, plot.addVertex(new Coordinates(2, 2, 3)));
		assertArrayEquals(new double[] {2, 2, 3}, chart.vertices[4].coords);
		DataElement face = new DataElement();
		face.setRange(2, 4);
		assertEquals(1, plot.addElement(face));
		assertArrayEquals(new int[] {2, 3, 4}, chart.items[1].values);
		// Cut to two vertices the element is refused as a face with -1.
		face.setSize(2);
		assertEquals(-1, plot.addElement(face));
		assertTrue(plot.updateVertex(0, new Coordinates(-1, -1, 0)));
		assertEquals(-1.0, chart.vertices[0].get(0));
		GridTest.paint(grid);
		assertEquals(5, plot.nodePositions.length);
		assertNotEquals(plot.nodePositions[2].values[1], plot.nodePositions[4].values[1]);

		chart.setModelType(32);
		plot.attach(chart);
		assertEquals(0, plot.addElement(face));
		assertEquals(1, chart.lineCount);

		// projectFaces scales coordinates in both the chart and the plot, so x -1 becomes -2 in
		// each.
		plot.projectFaces(scaling(2));
		assertEquals(-2.0, chart.vertices[0].get(0));
		assertEquals(-2.0, plot.vertices[0].get(0));
		Matrix4 shift = new Matrix4(4);
		shift.elements[0][3] = 5;
		// The chart's model transform shows the scale 2 and the plot's shows the shift 5.
		plot.transformFaces(shift, scaling4(2));
		assertEquals(2.0, chart.modelTransform.elements[0][0]);
		assertEquals(5.0, plot.modelTransform.elements[0][3]);
	}

	@Test
	public void addedVertexGetsAnEntryInEachVectorLayer(@TempDir Path dir) throws Exception {
		File obj = dir.resolve("octa.obj").toFile();
		// An octahedron with one vd vector per vertex, so the chart has one vector layer.
		Files.writeString(obj.toPath(), "v 2 0 0\nv -2 0 0\nv 0 2 0\nv 0 -2 0\nv 0 0 2\nv 0 0 -2\n"
			+ "vd 1 0 0\nvd -1 0 0\nvd 0 1 0\nvd 0 -1 0\nvd 0 0 1\nvd 0 0 -1\n"
			+ "f 1 3 5\nf 3 2 5\nf 2 4 5\nf 4 1 5\nf 3 1 6\nf 2 3 6\nf 4 2 6\nf 1 4 6\n");
		Grid grid = new Grid();
		grid.setSize(300, 200);
		Viewer.load(new String[] {obj.getPath()}, grid, new ChartModel());
		SurfacePlot plot = grid.view.getAllItems()[0];
		Chart chart = (Chart) plot.getController();
		// The vertex added at index 6 gets a zero vector in layer 0, while vertex 5 keeps the
		// vector read from the file.
		assertEquals(6, plot.addVertex(new Coordinates(0, 0, 4)));
		GridTest.paint(grid);
		assertArrayEquals(new double[] {0, 0, 0}, chart.vectorLayers[0][6].coords);
		assertArrayEquals(new double[] {0, 0, -1}, chart.vectorLayers[0][5].coords);
	}

	static Matrix4 scaling4(double factor) {
		Matrix4 m = new Matrix4(4);
		for (int i = 0; i < 3; i++) m.elements[i][i] = factor;
		return m;
	}
}
