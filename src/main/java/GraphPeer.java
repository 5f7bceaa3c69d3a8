/**
 * The controller side of a SurfacePlot: every change made on the plot is mirrored here.
 */
public interface GraphPeer {
	int addItem(DataElement item);
	int addLine(DataElement line);
	int appendVertex(Coordinates point);
	boolean setVertex(int index, Coordinates point);
	void setVertexFlag(int index, int flag);
	void clearVertexFlag(int index, int flag);
	void setItemFlag(int item, int flag);
	void clearItemFlag(int item, int flag);
	void setFlag(int which, boolean value);
	void setActive(boolean active);
	boolean isActive();
	String getName();
	int getDimension();
	void transformFaces(Matrix4 first, Matrix4 second);
	void projectFaces(Matrix4 matrix);
	void copyInto(SurfacePlot target);
}
