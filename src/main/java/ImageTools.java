import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Image helpers.
 */
public final class ImageTools {

	// the ARGB pixels of an image, row by row
	public static int[] getPixels(Image image) {
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return (int[]) grabber.getPixels();
	}
}
