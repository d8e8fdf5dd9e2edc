package processing.test.air_fun_3_android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import processing.core.PApplet;

/**
 * The start: runs the app in Robolectric, its host here, and applies the steps of -Dsteps,
 * separated by ';': "wait N" (seconds), "tap X Y", "drag X1 Y1 X2 Y2". After each step it saves
 * the screen as target/screen-K.png. -Dseed (1 when not given) seeds the sketch's random(), so
 * that the same steps meet the same planes. Not one of the suite's tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Sketch sketch = new Sketch();
		Field random = PApplet.class.getDeclaredField("random");
		random.setAccessible(true);
		((Random) random.get(sketch.app)).setSeed(Long.getLong("seed", 1));
		String[] steps = System.getProperty("steps", "wait 3").split(";");
		for (int k = 0; k < steps.length; k++) {
			String[] w = steps[k].trim().split("\\s+");
			float[] v = new float[w.length];
			for (int i = 1; i < w.length; i++) v[i] = Float.parseFloat(w[i]);
			if (w[0].equals("wait")) {
				for (long t = 0; t < v[1] * 1000; t += Sketch.FRAME_MS) {
					Thread.sleep(Sketch.FRAME_MS);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Sketch.FRAME_MS));
				}
			} else if (w[0].equals("tap")) {
				sketch.tap(v[1], v[2]);
			} else if (w[0].equals("drag")) {
				sketch.drag(v[1], v[2], v[3], v[4]);
			}
			sketch.frames(1);
			View screen = sketch.app.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/screen-" + (k + 1) + ".png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen-" + (k + 1) + ".png after " + steps[k].trim());
		}
		sketch.stopAudio();
	}
}
