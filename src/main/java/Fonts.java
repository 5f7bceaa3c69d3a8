import java.awt.Font;

/**
 * The fonts that label styles name by number.
 */
public final class Fonts {

	public static final Font[] fonts = {
		new Font("SansSerif", Font.PLAIN, 10),
		new Font("SansSerif", Font.PLAIN, 12),
		new Font("SansSerif", Font.BOLD, 12),
		new Font("SansSerif", Font.BOLD, 14),
	};

	public static Font get(int index) {
		return fonts[index];
	}
}
