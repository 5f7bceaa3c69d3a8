/*
 * Feeds in-memory text to the block readers and checks the Charts they build. The OBJ loader is
 * covered for vertices, normals, texture coordinates, extra vector layers, faces, coloured lines
 * and the mode chosen from the contents. The text reader is covered for a mesh given in both a
 * free and a fixed-column layout. Input that cannot be parsed makes readBlocks return null rather
 * than an empty array.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

public class ReadersTest {

	static Chart[] read(BlockReader reader, String text) {
		return reader.readBlocks(new BufferedReader(new StringReader(text)));
	}

	/**
	 * The "10e-1" checks that exponent notation parses, as 1.0. The fourth normal (0 0 2) is kept
	 * unnormalised. The vd lines form one extra vector layer.
	 */
	static final String OBJ = "mt 1 2\n"
		+ "v 0 0 0\nv 10e-1 0 0\nv 1 1 0\nv 0 1 0\n"
		+ "vn 0 0 1\nvn 0 0 1\nvn 0 0 1\nvn 0 0 2\n"
		+ "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 0.5\n"
		+ "vd 1 0 0\nvd 0 1 0\nvd 0 0 1\nvd 1 1 1\n"
		+ "f 1/1/1 2/2/2 3/3/3\nf 1 3 4\n"
		+ "l 1 2\nlc 1 0 0\nl 2 3\nlc 0 0 1\nl 3 4 1\n";

	@Test
	public void readsAnObjFile() {
		Chart[] charts = read(new ObjLoader(), OBJ);
		assertEquals(1, charts.length);
		Chart chart = charts[0];
		assertEquals(33, chart.modelType);
		assertEquals(4, chart.vertexCount);
		assertArrayEquals(new double[] {1, 0, 0}, chart.vertices[1].coords, 1e-12);
		assertEquals(2, chart.itemCount);
		// OBJ indices are 1-based and the loader stores them 0-based, so "f 1/1/1 2/2/2 3/3/3"
		// keeps only the vertex parts, as {0,1,2}.
		assertArrayEquals(new int[] {0, 1, 2}, chart.items[0].values);
		assertArrayEquals(new int[] {0, 2, 3}, chart.items[1].values);
		assertEquals(3, chart.lineCount);
		assertArrayEquals(new int[] {2, 3, 0}, chart.lines[2].values);
		assertEquals(Color.red, chart.lineColors[0]);
		assertEquals(Color.red, chart.lineColors[1]);
		assertEquals(Color.blue, chart.lineColors[2]);
		assertArrayEquals(new double[] {0, 0, 2}, chart.vertexVectors[3].coords, 1e-12);
		assertArrayEquals(new double[] {0, 0.5}, chart.vertexTexCoords[3].coords, 1e-12);
		assertEquals(1, chart.vectorLayerCount);
		assertArrayEquals(new double[] {1, 1, 1}, chart.vectorLayers[0][3].coords, 1e-12);
		assertTrue(chart.vectorLayerVisible[0]);
		// applyMode for faces: filled with edges, normals and neighbours prepared
		assertTrue(chart.fillItems && chart.drawItemEdges);
		// For the triangle (0,0,0), (1,0,0), (1,1,0), the cross product of its edges (1,0,0) ×
		// (1,1,0) is (0,0,1).
		assertArrayEquals(new double[] {0, 0, 1}, chart.itemNormals[0].coords, 1e-12);
		// Entry k names the item across the edge opposite corner k, or -1 if there is none. The
		// two triangles share edge 0–2, which lies opposite corner 1 in the first and corner 3
		// (slot 2) in the second.
		assertArrayEquals(new int[] {-1, 1, -1}, chart.neighbors[0].values);
		assertArrayEquals(new int[] {-1, -1, 0}, chart.neighbors[1].values);
	}

	@Test
	public void objModelTypeAndApplyMode() {
		Chart lines = read(new ObjLoader(), "v 0 0 0\nv 1 0 0\nl 1 2\n")[0];
		assertEquals(32, lines.modelType);
		assertTrue(lines.drawLines && lines.drawVertices);
		Chart points = read(new ObjLoader(), "v 0 0 0\nv 1 2 3\n")[0];
		assertEquals(30, points.modelType);
		assertTrue(points.drawVertices);
		assertFalse(points.drawLines || points.fillItems);
		// An mt line outranks the contents: "mt 1 1" yields 32 even though the file has a face.
		assertEquals(32, read(new ObjLoader(), "mt 1 1\nv 0 0 0\nv 1 0 0\nv 1 1 0\nf 1 2 3\n")[0].modelType);
		// a loader read again keeps nothing of the file before
		ObjLoader loader = new ObjLoader();
		read(loader, OBJ);
		Chart again = read(loader, "v 0 0 0\nv 1 2 3\n")[0];
		assertEquals(30, again.modelType);
		assertEquals(0, again.lineCount);
		assertEquals(0, again.vectorLayerCount);
	}

	@Test
	public void badObjGivesNull() {
		// Face index 9 exceeds the two vertices, and a line starting "3" is not a known keyword;
		// either one rejects the whole file.
		assertNull(read(new ObjLoader(), "v 0 0 0\nv 1 0 0\nf 1 2 9\n"));
		assertNull(read(new ObjLoader(), "v 0 0 0\n3 4 5\n"));
	}

	/**
	 * Header counts: 5 vertices, 5 polygons and 16 connectivity entries. Indices are 1-based and a
	 * negative value closes a polygon, so "1 2 -5" becomes {0,1,4} and "1 4 3 -2" becomes
	 * {0,3,2,1}.
	 */
	static final String BYU_FREE = "       1       5       5      16\n       1       5\n"
		+ "0 0 0 4 0 0\n4 4 0 0 4 0\n2 2 3\n"
		+ "     1     2    -5     2     3    -5     3     4    -5     4     1    -5     1     4     3    -2\n";

	static final String BYU_FIXED = "       1       5       5      16       0\n       1       5\n"
		+ "      0.0000      0.0000      0.0000      4.0000      0.0000      0.0000\n"
		+ "      4.0000      4.0000      0.0000      0.0000      4.0000      0.0000\n"
		+ "      2.0000      2.0000      3.0000\n"
		+ "     1     2    -5     2     3    -5     3     4    -5     4     1    -5     1     4     3    -2\n";

	@Test
	public void readsByuMeshesInBothLayouts() {
		for (String text : new String[] {BYU_FREE, BYU_FIXED}) {
			Chart[] charts = read(new TextBlockReader(), text);
			assertEquals(1, charts.length);
			Chart chart = charts[0];
			assertEquals(33, chart.modelType);
			assertEquals(5, chart.vertexCount);
			assertArrayEquals(new double[] {2, 2, 3}, chart.vertices[4].coords, 1e-12);
			assertEquals(5, chart.itemCount);
			assertArrayEquals(new int[] {0, 1, 4}, chart.items[0].values);
			assertArrayEquals(new int[] {0, 3, 2, 1}, chart.items[4].values);
		}
	}

	@Test
	public void unreadableByuAndOtherFilesGiveNull() {
		assertNull(read(new TextBlockReader(), "this is no header\n"));
		// A header field that is not a number ("1x") rejects the file.
		assertNull(read(new TextBlockReader(), "       1       5       5      1x\n"));
		// EmptyBlockReader returns null even for a well-formed mesh.
		assertNull(read(new EmptyBlockReader(), BYU_FREE));
	}
}
