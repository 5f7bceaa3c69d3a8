/**
 * One slot of the renderer.
 */
public class Series extends Task {

	/**
	 * Plain values set through the setters below; no setter checks its argument or tells the owner
	 * of the change.
	 */
	public Coordinates fromHandle;
	public Coordinates toHandle;
	public double amplitude;
	public double rate;
	public double thickness;
	public double tension;
	/**
	 * False until setVisible is called, as the numeric fields start at zero.
	 */
	public boolean visible;

	public final void setFromHandle(Coordinates handle) {
		fromHandle = handle;
	}

	public final void setToHandle(Coordinates handle) {
		toHandle = handle;
	}

	public final void setAmplitude(double amplitude) {
		this.amplitude = amplitude;
	}

	public final void setRate(double rate) {
		this.rate = rate;
	}

	public final void setThickness(double thickness) {
		this.thickness = thickness;
	}

	public final void setTension(double tension) {
		this.tension = tension;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
