import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Thick lines and the warps of the axis projections.
 */
public final class Draw {

	public static void drawThickLine(Graphics g, int width, int x1, int y1, int x2, int y2) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.drawLine(x1, y1, x2, y2);
		g2.setStroke(stroke);
	}

	public static void drawThickPolygon(Graphics g, int width, int[] xs, int[] ys, int count) {
		drawThickPolygon(g, width, xs, ys, count, true);
	}

	// closed draws the side from the last point back to the first
	public static void drawThickPolygon(Graphics g, int width, int[] xs, int[] ys, int count, boolean closed) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		if (closed) g2.drawPolygon(xs, ys, count);
		else g2.drawPolyline(xs, ys, count);
		g2.setStroke(stroke);
	}

	// turns (x, y, z) to (y, z, x), so x comes last
	public static void warpX(Coordinates dst, Coordinates src) {
		double x = src.coords[0];
		dst.set(src.coords[1], src.coords[2], x);
	}

	// turns (x, y, z) to (z, x, y), so y comes last
	public static void warpY(Coordinates dst, Coordinates src) {
		double y = src.coords[1];
		dst.set(src.coords[2], src.coords[0], y);
	}

	// z already comes last
	public static void warpZ(Coordinates dst, Coordinates src) {
		dst.set(src.coords[0], src.coords[1], src.coords[2]);
	}

	// turns (x, y, z) to (longitude, latitude, radius) in degrees
	public static void warpMap(Coordinates dst, Coordinates src) {
		double x = src.coords[0], y = src.coords[1], z = src.coords[2];
		double radius = Math.sqrt(x * x + y * y + z * z);
		dst.set(Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), radius);
	}
}
