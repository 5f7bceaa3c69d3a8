/*
 * Tests the axes that Viewer.load builds around a two-vertex .obj file: where the x axis puts its
 * labelled ticks and ends, how major units follow an explicit setting and the size of the data,
 * the two helpers that generate tick positions, and how modes hide axes, enable faces and move
 * axis items between layers through listener calls.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class AxesTest {

	// The axes that Viewer.load sets up around the box (0.5,0.5,0.5)-(size,size,3.5), in mode.
	private static Axes3D join(Grid grid, double size, int mode) throws IOException {
		Path file = Files.createTempFile("box", ".obj");
		Files.writeString(file, "v 0.5 0.5 0.5\nv " + size + " " + size + " 3.5\n");
		// The file is deleted once load has returned, so everything read from it must already be
		// in the grid.
		Axes3D axes = Viewer.load(new String[] {file.toString()}, grid, new ChartModel());
		Files.delete(file);
		axes.setMode(mode);
		// onChange after setMode makes the axes rebuild for the new mode.
		axes.onChange(axes);
		return axes;
	}

	private static Grid grid() {
		Grid grid = new Grid();
		grid.setSize(400, 300);
		return grid;
	}

	// "x:label" for every labelled vertex of the axis, in order
	private static List<String> ticks(TickPlot axis) {
		// Entries look like "2.0:2", x coordinate then label; unlabelled vertices are skipped.
		List<String> ticks = new ArrayList<>();
		for (int i = 0; i < axis.vertexCount; i++)
			if (axis.vertices[i].name != null && !axis.vertices[i].name.isEmpty())
				ticks.add(axis.vertices[i].coords[0] + ":" + axis.vertices[i].name);
		return ticks;
	}

	@Test
	void axesTickTheBoxAndFollowTheUnits() throws IOException {
		Grid grid = grid();
		Axes3D axes = join(grid, 4.5, 2);
		TickPlot x = axes.xAxis;

		// The box runs from 0.5 to 4.5 in x, so with unit 1 the labelled ticks are 1 to 4 and the
		// axis line runs from bound to bound.
		assertEquals(1.0, x.getMajorUnit());
		assertEquals(List.of("1.0:1", "2.0:2", "3.0:3", "4.0:4"), ticks(x));
		DataElement line = x.lines[0];
		assertEquals(0.5, x.vertices[(int) line.values[0]].coords[0]);
		assertEquals(4.5, x.vertices[(int) line.values[1]].coords[0]);
		boolean labelled = false;
		for (int i = 0; i < x.lineCount; i++)
			labelled |= "x".equals(x.lines[i].name);
		assertTrue(labelled);
		assertNotNull(grid.view.findItem(x));

		// Setting majorUnits re-ticks at once, with no onChange: unit 2 leaves only 2 and 4.
		axes.majorUnits.setValue(2);
		assertEquals(2.0, x.getMajorUnit());
		assertEquals(List.of("2.0:2", "4.0:4"), ticks(x));
		axes.setUnits(1, 0.5);
		assertEquals(List.of("1.0:1", "2.0:2", "3.0:3", "4.0:4"), ticks(x));

		// larger data get larger units
		TickPlot wide = join(grid(), 50, 2).xAxis;
		assertEquals(5.0, wide.getMajorUnit());
		assertEquals("5.0:5", ticks(wide).get(0));
	}

	@Test
	void fillMultiplesAndFillLinear() {
		double[] v = new double[8];
		// multiples strictly inside, appended after index 1
		assertEquals(4, TickPlot.fillMultiples(1, v, 1, 0.5, true, 3.5, true));
		assertArrayEquals(new double[] {0, 1, 2, 3}, Arrays.copyOf(v, 4));
		// end points that are multiples are left out
		assertEquals(2, TickPlot.fillMultiples(0, v, 0.5, -1, false, 0.5, false));
		assertArrayEquals(new double[] {-0.5, 0}, Arrays.copyOf(v, 2));
		// and kept when asked for
		assertEquals(3, TickPlot.fillMultiples(0, v, 1, 0, true, 2, true));
		assertArrayEquals(new double[] {0, 1, 2}, Arrays.copyOf(v, 3));
		// never writes past the array
		assertEquals(8, TickPlot.fillMultiples(0, v, 1, 0, false, 100, false));
		assertEquals(8.0, v[7]);

		TickPlot axis = new Axes3D(1).xAxis;
		v = new double[8];
		// The third argument counts the points between the ends: 3 points between 0 and 4 give
		// step 1, and with both ends kept the result is 0, 1, 2, 3, 4.
		assertEquals(5, axis.fillLinear(0, v, 3, 0, true, 4, true));
		assertArrayEquals(new double[] {0, 1, 2, 3, 4, 0}, Arrays.copyOf(v, 6));
		v = new double[8];
		// Two points between 1 and 4, ends left out, give 2 and 3 at indices 2 and 3, leaving the
		// rest at 0.
		assertEquals(4, axis.fillLinear(2, v, 2, 1, false, 4, false));
		assertArrayEquals(new double[] {0, 0, 2, 3, 0}, Arrays.copyOf(v, 5));
	}

	@Test
	void modesHideAxesAndSetDirection() throws IOException {
		Grid grid = grid();
		// Mode 4 hides the x axis and keeps y and z visible.
		Axes3D axes = join(grid, 4.5, 4);
		assertFalse(axes.xAxis.visible);
		assertTrue(axes.yAxis.visible && axes.zAxis.visible);
		// only the faces of the y-z plane show
		assertArrayEquals(new boolean[] {false, false, true, false, false, true}, axes.faceEnabled);
		axes.setMode(0);
		axes.onChange(axes);
		assertTrue(axes.xAxis.visible && axes.yAxis.visible && axes.zAxis.visible);
		assertArrayEquals(new boolean[] {true, true, true, true, true, true}, axes.faceEnabled);

		List<String> calls = new ArrayList<>();
		// Each listener call records the direction followed by the axis label.
		axes.addListener((AxisListener) (direction, axis) -> calls.add(direction + axis.label));
		// setMode alone calls the listeners, once per axis in x, y, z order; the grid, a listener
		// since load, moves the z axis item to layer -1 here and to 1 after mode 3.
		axes.setMode(1);
		assertEquals(List.of("-1x", "-1y", "-1z"), calls);
		assertEquals(-1, grid.view.findItem(axes.zAxis).layer);
		calls.clear();
		axes.setMode(3);
		assertEquals(List.of("1x", "1y", "1z"), calls);
		assertEquals(1, grid.view.findItem(axes.zAxis).layer);
	}
}
