/*
 * Checks ColorPalette: an alpha channel widens the channel array without changing the colour count
 * or the colour, clones get their own channels, and the static helpers parse, shift, scale, resize
 * and copy colours with the clamping, padding and refusals asserted here.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class ColorPaletteTest {

	@Test
	void alphaChangesChannelsButNotColourCountAndKeepsColour() {
		ColorPalette p = new ColorPalette("p", null);
		assertEquals(3, p.channels.length);
		p.setColor(new Color(10, 20, 30));
		assertEquals(new Color(10, 20, 30), p.toColor());
		p.setHasAlpha(true);
		assertEquals(4, p.channels.length);
		assertEquals(3, p.getChannelCount());
		assertEquals(new Color(10, 20, 30), p.toColor());
		p.setHasAlpha(false);
		assertEquals(3, p.channels.length);
		assertEquals(3, p.getChannelCount());
	}

	@Test
	void cloneDoesNotShareChannels() {
		ColorPalette p = new ColorPalette("p", null);
		p.setColor(Color.red);
		ColorPalette c = (ColorPalette) p.clone();
		assertNotSame(p.channels, c.channels);
		c.setColor(Color.blue);
		assertEquals(Color.red, p.toColor());
		assertEquals(Color.blue, c.toColor());
	}

	@Test
	void parseColorGivesColourOrNull() {
		assertEquals(new Color(1, 2, 3), ColorPalette.parseColor("1 2 3"));
		assertNull(ColorPalette.parseColor("1 x 3"));
		assertNull(ColorPalette.parseColor(null));
	}

	@Test
	void shiftAndScaleClampTo0And255() {
		Color c = new Color(200, 100, 0);
		// Each channel is multiplied, then shifted, then clamped: 200*2-60 = 340 becomes 255,
		// 100*2-60 = 140, and 0*2-60 = -60 becomes 0.
		assertEquals(new Color(255, 140, 0), ColorPalette.shiftColor(c, 2, -60));
		assertEquals(new Color(255, 200, 0), ColorPalette.scaleColor(c, 2));
		assertEquals(new Color(100, 50, 0), ColorPalette.scaleColor(c, 0.5));
		// A factor of 1 gives back the same object.
		assertSame(c, ColorPalette.scaleColor(c, 1));
		assertEquals(Color.black, ColorPalette.scaleColor(c, 0));
	}

	@Test
	void resizeColorsKeepsOldAndFillsBlack() {
		Color[] a = { Color.red, Color.green };
		assertSame(a, ColorPalette.resizeColors(a, 2));
		// Growing pads with black, shrinking truncates, and a null array counts as empty.
		assertArrayEquals(new Color[] { Color.red, Color.green, Color.black }, ColorPalette.resizeColors(a, 3));
		assertArrayEquals(new Color[] { Color.red }, ColorPalette.resizeColors(a, 1));
		assertArrayEquals(new Color[] { Color.black }, ColorPalette.resizeColors(null, 1));
	}

	@Test
	void copyColorsFailsWhenDestinationTooSmall() {
		Color[] src = { Color.red, Color.green };
		Color[] dst = new Color[3];
		assertTrue(ColorPalette.copyColors(dst, 1, src, 0, 2));
		assertArrayEquals(new Color[] { null, Color.red, Color.green }, dst);
		Color[] small = new Color[3];
		// Offset 2 plus two colours passes the end of a 3-slot array, so nothing is copied and
		// false comes back, as for a null destination.
		assertFalse(ColorPalette.copyColors(small, 2, src, 0, 2));
		assertArrayEquals(new Color[3], small);
		assertFalse(ColorPalette.copyColors(null, 0, src, 0, 1));
	}
}
