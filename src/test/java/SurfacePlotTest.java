/*
 * Checks that attaching a Chart to a SurfacePlot copies its geometry, names, flags, colours and
 * derived data into the plot. The plot keeps its own vertex objects, and a later attach resizes
 * the plot to follow the chart. Synced flags set on the plot are written to the controller as
 * well.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

public class SurfacePlotTest {

	// a square of two triangles with a line through it
	static Chart square() {
		Chart chart = new Chart();
		chart.setName("square");
		chart.setModelType(33);
		chart.appendVertex(new Coordinates(0, 0, 0));
		chart.appendVertex(new Coordinates(2, 0, 0));
		chart.appendVertex(new Coordinates(2, 2, 0));
		chart.appendVertex(new Coordinates(0, 2, 0));
		DataElement face = new DataElement(3);
		face.set(0, 1, 2);
		chart.addItem(face);
		face.set(0, 2, 3);
		chart.addItem(face);
		DataElement line = new DataElement();
		line.setRange(0, 2);
		chart.addLine(line);
		ObjLoader.applyMode(chart);
		return chart;
	}

	@Test
	public void attachCopiesTheController() {
		Chart chart = square();
		chart.vertices[1].name = "corner";
		chart.setVertexFlag(2, 1);
		chart.items[1].name = "second";
		chart.lines[0].name = "diagonal";
		chart.lineColors[0] = Color.green;
		chart.fillColor = Color.orange;
		chart.lineWidth = 2;
		chart.setLabelStyle(3, 4, 5, 1, 2, 0);
		chart.setFlag(87, true);
		chart.layer = 1;
		SurfacePlot plot = new SurfacePlot(3);
		plot.setController(chart);

		// The plot name is the chart name with "_Container" appended.
		assertEquals("square_Container", plot.getName());
		assertEquals(4, plot.vertexCount);
		assertArrayEquals(chart.vertices[2].coords, plot.vertices[2].coords);
		// Coordinates are equal but held in separate objects, so changing the chart's vertices
		// does not move the plot.
		assertNotSame(chart.vertices[2], plot.vertices[2]);
		assertEquals("corner", plot.vertices[1].name);
		assertTrue(plot.vertices[2].hasFlag(1));
		assertEquals(2, plot.itemCount);
		assertArrayEquals(new int[] {0, 2, 3}, plot.items[1].values);
		assertEquals("second", plot.items[1].name);
		assertEquals("diagonal", plot.lines[0].name);
		// The line covers vertices 0 to 2, three points and therefore two segments.
		assertEquals(2, plot.segmentCount);
		assertEquals(Color.green, plot.lineColors[0]);
		assertArrayEquals(chart.itemNormals[1].coords, plot.itemNormals[1].coords);
		assertArrayEquals(chart.neighbors[0].values, plot.neighbors[0].values);
		assertEquals(Color.orange, plot.fillColor);
		// The chart's width of 2 comes out as 3.0 on the plot.
		assertEquals(3.0, plot.lineWidth);
		// The first argument of setLabelStyle selects the slot, and the other five are stored
		// there in order.
		assertArrayEquals(new int[] {4, 5, 1, 2, 0}, plot.labelStyles[3].values);
		assertTrue(plot.drawSilhouette && plot.fillItems && plot.drawItemEdges);
		assertEquals(33, plot.modelType);
		// The chart's layer is not carried over; the plot stays on layer 0.
		assertEquals(0, plot.layer);
		assertTrue(plot.drawItems && plot.hasNeighbors);

		// a later attach follows the controller
		chart.appendVertex(new Coordinates(5, 5, 5));
		chart.setFlag(87, false);
		plot.attach(chart);
		assertEquals(5, plot.vertexCount);
		// nodePositions is resized along with the vertex count.
		assertEquals(5, plot.nodePositions.length);
		assertFalse(plot.drawSilhouette);
		// Attaching an empty Chart is refused and returns false.
		assertFalse(plot.attach(new Chart()));
	}

	@Test
	public void syncedFlagsReachTheController() {
		Chart chart = square();
		SurfacePlot plot = new SurfacePlot(3);
		plot.setController(chart);
		plot.setSyncedFlag(62, true);
		plot.setSyncedFlag(73, true);
		// Flag 62 drives drawItemNormals on both the plot and its controller.
		assertTrue(plot.drawItemNormals && chart.drawItemNormals);
		assertTrue(plot.getFlag(73) && chart.getFlag(73));
	}
}
