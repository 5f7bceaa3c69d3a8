import java.awt.Color;

public final class ColorPalette extends Task {

								// CONSTANTS

	/**
	 * Color channel values (red, green, blue, and alpha if present).
	 */
	public int channels[];

	public boolean hasAlpha;

								// CONSTRUCTION

	public ColorPalette (String name, Owner owner) {
		setName(name);
		this.owner = owner;
		setHasAlpha(false);
		setChannelCount(3);
		reset();
	} //ColorPalette

								// CLONING

	// Clone the color palette
	public final Object clone ()
	{
		try {
			ColorPalette palette = (ColorPalette)super.clone();
			if (palette == null) return null;
			palette.channels = channels.clone();
			return palette;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	} //clone

	// Rethrow any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		throw (T)thrown;
	} //rethrow

								// RESETTING

	// Reset
	public final void reset() {
		super.reset();
		for (int i = 0; i < channels.length; i++) channels[i] = 0;
	} //reset

								// CONFIGURATION

	// Set whether the palette has an alpha channel
	public final void setHasAlpha (boolean hasAlpha)
	{
		if (this.hasAlpha == hasAlpha) return;
		int channelCount = getChannelCount();	// Save, may be affected by change to hasAlpha
		this.hasAlpha = hasAlpha;
		setChannelCount(channelCount);			// Reset color channels
	} //setHasAlpha

								// STATES

	// Set the palette channel values
	public final void setChannels (int red, int green, int blue)
	{
		if (getChannelCount() < 3) return;	// Only work on RGB channels
		channels[0] = red;
		channels[1] = green;
		channels[2] = blue;
	} //setChannels

	// Get the palette channel values as a color
	public final Color toColor () {
		if (getChannelCount() < 3) return null;	// No color available
		return new Color(channels[0], channels[1], channels[2]);
	} //toColor

	// Set the palette channel values from a color
	public final void setColor (Color color) {
		if (color == null) return;				// No color available
		int rgb = color.getRGB();				// Split
		setChannels((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	} //setColor

	// Get the number of color components
	public final int getChannelCount () {
		if (channels == null) return 0;
		if (hasAlpha) return channels.length - 1;
		return channels.length;
	} //getChannelCount

	// Set the number of color components
	public final void setChannelCount (int channelCount) {
		if (hasAlpha) channelCount++;
		if (channels != null && channels.length == channelCount) return;
		channels = ArrayUtils.resize(channels, channelCount);
	} //setChannelCount


	public static Color[] resizeColors (Color[] colors, int count) {

		if (colors != null && colors.length == count) return colors;
		Color[] newColors = new Color[count];
		int copy = 0;
		if (colors != null) {
			copy = Math.min(colors.length, count);
			if (copy != 0) System.arraycopy(colors, 0, newColors, 0, copy);
		}
		for (int i = copy; i < count; i++) {
			newColors[i] = Color.black;
		}
		return newColors;
	}

	public static boolean copyColors (Color[] dst, int dstOffset, Color[] src, int srcOffset, int count) {

		if (dst == null || dst.length < dstOffset + count) return false;
		for (int i = 0; i < count; i++) dst[dstOffset + i] = src[srcOffset + i];
		return true;
	} //copyColors

	// Parse a color string
	public static Color parseColor (String colorString)
	{
		if (colorString == null) return null;

		try {
			String components[] = Strings.split(colorString, ' ');
			int red = Integer.parseInt(components[0]);
			int green = Integer.parseInt(components[1]);
			int blue = Integer.parseInt(components[2]);
			return new Color(red, green, blue);
		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException exception) {
		}
		return null;
	} //parseColor

	// Shift a color's components
	public static Color shiftColor (Color color, double factor, double offset) {

		int rgb = color.getRGB();
		int r = (int)(offset + ((rgb >> 16) & 0xff) * factor);
		int g = (int)(offset + ((rgb >> 8) & 0xff) * factor);
		int b = (int)(offset + (rgb & 0xff) * factor);
		if (r < 0) r = 0;
		if (g < 0) g = 0;
		if (b < 0) b = 0;
		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;
		return new Color(r, g, b);
	}

	public static Color scaleColor (Color color, double factor) {

		if (factor == 1) return color;
		if (factor <= 0) return Color.black;
		int rgb = color.getRGB();
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		r = (int)(r * factor);
		g = (int)(g * factor);
		b = (int)(b * factor);
		if (factor > 1) {
			if (r > 255) r = 255;
			if (g > 255) g = 255;
			if (b > 255) b = 255;
		}
		return new Color(r, g, b);
	}

} //ColorPalette
