public final class SliderModel extends Task {

					// CONSTANTS

	public double		initialValue		= 0.0;	// Value set on reset
	public double		minimum	 			= -10.0; // Value of minimum slider position
	public double		maximum 			= 10.0;	// Value of maximum slider position
	public double		stepSize			= 0.1;	// Default slider step size
	public double		tolerance			= 1;	// Added to the range when counting steps
	public int			stepCount;					// Number of steps

					// STATES

	public double		value, low, high, step;		// States

					// CONSTRUCTION

	public SliderModel (String name, Owner owner) {
		addFeature(4);
		addFeature(7);
		this.owner = owner;					// Save owner
		setName(name);						// Recall our name
		reset(); 							// Reset ourselves
	}

									// RESETTING

	// Reset
	public final void reset() {
		super.reset();
		setBounds(minimum, maximum, stepSize, tolerance);
		value = 0;
		setValue(initialValue);
		notifyChanged(this);
	}

									// STATES

	// Get the current slider value
	public final double getValue ()
	{
		return value;
	} //getValue

	// Set the slider value, kept within its range
	public final void setValue (double value)
	{
		if (value <= low) value = low;
		else if (high <= value) value = high;

		// If no change, skip notification
		if (this.value == value) return;

		this.value = value;
		notifyChanged(this);
	} //setValue

	// Set the range and step that reset applies
	public final void setParams (double minimum, double maximum, double stepSize, double tolerance)
	{
		this.minimum = minimum;
		this.maximum = maximum;
		this.stepSize = stepSize;
		this.tolerance = tolerance;
	} //setParams

	// Set the min and max values
	public final void setRange (double low, double high)
	{
		setBounds(low, high, stepSize, tolerance);
	} //setRange

	// Set the min and max values, the step and the tolerance
	public final void setBounds (double low, double high, double step, double tolerance)
	{
		this.low = low;
		this.high = high;
		this.step = step;
		stepCount = (int)((this.high - this.low + tolerance) / step);
		setValue(value);
	} //setBounds

	// Accept a type of component extra child
	public final boolean accepts(Object child)
	{
		if (child == empty) return super.accepts(null);
		return super.accepts(child);
	}

} //SliderModel
