/*
 * Renders small scenes through a Grid and checks pixels of the resulting image. square builds a
 * one-face Chart, wraps it in a SurfacePlot and adds it to the grid's view. paint draws the grid
 * into a 300 by 200 image. centre then reads back the screen positions that painting stored in the
 * plot, so it has to be called after paint. The last test drives Viewer.load with a mix of flags
 * and file names, and checks which files loaded and which flags took effect.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GridTest {

	// a square face at height z, filled with color
	static SurfacePlot square(Grid grid, double z, Color color) {
		Chart chart = new Chart();
		chart.setName("z" + z);
		// Corner i gets x = 4 for i 1 and 2 and y = 4 for i 2 and 3, giving (0,0), (4,0), (4,4),
		// (0,4) in order around the square.
		for (int i = 0; i < 4; i++) chart.appendVertex(new Coordinates(i == 1 || i == 2 ? 4 : 0, i >= 2 ? 4 : 0, z));
		DataElement face = new DataElement();
		face.setRange(0, 3);
		chart.addItem(face);
		// Type 33 is what ObjLoader reports for a file with faces, so applyMode sets the chart up
		// as a filled mesh with edges.
		chart.setModelType(33);
		ObjLoader.applyMode(chart);
		chart.fillColor = color;
		SurfacePlot plot = new SurfacePlot(3);
		plot.setController(chart);
		grid.view.addItem(plot);
		return plot;
	}

	static BufferedImage paint(Grid grid) {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		grid.paint(image.getGraphics());
		return image;
	}

	// the screen point at the centre of a plot's first item
	static Color centre(BufferedImage image, SurfacePlot plot) {
		int x = 0, y = 0;
		for (int i = 0; i < 4; i++) {
			// nodePositions hold the screen coordinates that the last paint computed, one per
			// vertex; the first four are the square's corners.
			x += plot.nodePositions[i].values[0];
			y += plot.nodePositions[i].values[1];
		}
		// Averaging the four corners with integer division lands inside the square, away from its
		// black edges.
		return new Color(image.getRGB(x / 4, y / 4));
	}

	static Grid grid(boolean depthTest) {
		Grid grid = new Grid();
		grid.setSize(300, 200);
		ChartModel model = new ChartModel();
		model.setFeature(15, true);
		// Only feature 2 differs between the two tests: off for the fill test, on for the depth
		// test.
		model.setFeature(2, depthTest);
		model.applyTo(grid);
		return grid;
	}

	@Test
	public void paintsFilledFacesAndEdges() {
		Grid grid = grid(false);
		SurfacePlot plot = square(grid, 0, Color.green);
		BufferedImage image = paint(grid);
		Color inside = centre(image, plot);
		assertTrue(inside.getGreen() > 100 && inside.getRed() < 50 && inside.getBlue() < 50, inside.toString());
		// Pixel (2,2) lies outside the projected square, so it shows the white background.
		assertEquals(Color.white.getRGB(), image.getRGB(2, 2));
		int[] corner = plot.nodePositions[0].values;
		// The first corner's pixel is on the face's edge line, which is drawn black over the fill.
		assertEquals(Color.black.getRGB(), image.getRGB(corner[0], corner[1]));
	}

	@Test
	public void depthBufferHidesTheFartherFace() {
		Grid grid = grid(true);
		// the lower face is added first, so it is drawn last
		square(grid, 0, Color.blue);
		SurfacePlot near = square(grid, 1, Color.red);
		BufferedImage image = paint(grid);
		Color seen = centre(image, near);
		// Without the depth buffer the blue face, painted last, would cover the red one at the
		// centre.
		assertTrue(seen.getRed() > 100 && seen.getBlue() < 50, seen.toString());
	}

	@Test
	public void viewerLoadsFilesFlagsAndAxes(@TempDir Path dir) throws Exception {
		File obj = dir.resolve("tri.obj").toFile();
		Files.writeString(obj.toPath(), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		File other = dir.resolve("notes.txt").toFile();
		Files.writeString(other.toPath(), "v 0 0 0\n");
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// stderr is captured to check the loader's message and restored in finally, so a failing
		// load cannot leave it redirected.
		System.setErr(new PrintStream(captured, true));
		Grid grid = new Grid();
		grid.setSize(300, 200);
		try {
			Viewer.load(new String[] {"+15", obj.getPath(), other.getPath(), "+62"}, grid, new ChartModel());
		} finally {
			System.setErr(err);
		}
		// The .txt file is the only one that fails, and it fails with this exact single message.
		assertEquals("cannot read " + other.getPath(), captured.toString().trim());
		assertTrue(grid.fill && grid.directDraw);
		SurfacePlot[] plots = grid.view.getAllItems();
		// The loaded file becomes plot 0, followed by three extra plots on layer 1, the first of
		// them a TickPlot.
		assertEquals(4, plots.length);
		Chart chart = (Chart) plots[0].getController();
		assertEquals("tri.obj", chart.getName());
		// The "+62" given after the file name still reaches the chart loaded before it.
		assertTrue(chart.drawItemNormals && chart.fillItems);
		for (int i = 1; i < 4; i++) assertEquals(1, plots[i].layer);
		assertTrue(((TickPlot) plots[1].getController()).vertexCount > 0);
	}
}
