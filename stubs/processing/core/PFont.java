/*
 * Stand-in for Processing's Android core (processing.core.PFont), which no registry serves:
 * the Typeface that createFont loads from an asset.
 */
package processing.core;

import android.graphics.Typeface;

public class PFont {

	final Typeface typeface;

	PFont(Typeface typeface) {
		this.typeface = typeface;
	}
}
