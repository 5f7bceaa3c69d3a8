/*
 * Declares what a display offers to the model and view: setters for drawing options, depth
 * handling, a label and a border, numbered Series slots, size and name, and the getters that
 * painting reads back along with the matrices from getMatrix.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

/**
 * The display that a ChartModel sets up and a ChartView paints into.
 */
public interface Renderer {
	void setBuffered(boolean buffered);
	void setClipped(boolean clipped);
	void setFlag(int flag, boolean on);
	void setDepthTest(boolean on);
	void setForeground(Color color);
	void setAntialias(boolean on);
	void setLabel(String label);
	void setBlend(boolean on);
	void setDashed(boolean on);
	void setSmooth(boolean on);
	void setBorderColor(Color color);
	void setFill(boolean on);
	void setSolid(boolean on);
	void setGrid(boolean on);
	void setOutline(boolean on);
	void setLayered(boolean on);
	boolean hasSlot(int id);
	void addSlot(int id);
	Series getSlot(int id);
	Component getComponent();
	void setSize(int width, int height);
	void setName(String name);
	void setActive(boolean active);

	boolean isDepthCued();
	/**
	 * which picks the matrix kind; Grid builds mode 1 world to screen, 2 rotation about the data
	 * centre, and any other the rotation alone.
	 */
	Matrix4 getMatrix(int which);
	Dimension getSize();
	Color getBackgroundColor();
	int[] getPerspective();
	boolean hasItemEdges();
	boolean fillsItems();
	boolean hasOutlines();
	double getAmbientLight();
	double getDiffuseLight();
	boolean isDepthSorted();
	boolean hasBackgroundImage();
	Image getBackgroundImage();
}
