/*
 * Stand-in for Processing's Android core (processing.core.PImage), which no registry serves:
 * a decoded Bitmap and the pixel look-up that the sketch calls.
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {

	final Bitmap bitmap;

	PImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The ARGB colour of the pixel at x, y; 0 outside the image. */
	public int get(int x, int y) {
		if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) return 0;
		return bitmap.getPixel(x, y);
	}
}
