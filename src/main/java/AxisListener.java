/**
 * Told which axes to show and on which layer.
 */
public interface AxisListener {
	void updateAxis(int direction, TickPlot axis);
}
