/*
 * Stand-in for Processing's Android core (processing.core.PApplet), which no registry serves.
 * It holds only the members that the sketch calls: an Activity that draws the sketch onto a
 * Bitmap through an android.graphics.Canvas, shows it in a View, runs setup() once and draw()
 * every frame on the main looper, and turns touches into Processing's mouse events.
 */
package processing.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;

public class PApplet extends Activity {

	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = PI / 2;
	public static final float TWO_PI = PI * 2;
	public static final int CORNER = 0;
	public static final int CENTER = 3;
	public static final int LEFT = 37;

	public int width, height;
	public int mouseX, mouseY;

	Bitmap bitmap;
	Canvas canvas;
	View view;
	final Handler handler = new Handler(Looper.getMainLooper());
	long frameDelay = 1000 / 60;
	boolean exited;
	final Random random = new Random();

	final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	int imageMode = CORNER, rectMode = CORNER, textAlignY;

	final Runnable frame = new Runnable() {
		public void run() {
			if (exited) return;
			draw();
			view.invalidate();
			handler.postDelayed(this, frameDelay);
		}
	};

	public void setup() {
	}

	public void draw() {
	}

	public void mousePressed() {
	}

	public void mouseDragged() {
	}

	public void mouseReleased() {
	}

	public void mouseClicked() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		view = new View(this) {
			@Override
			protected void onDraw(Canvas c) {
				c.drawBitmap(bitmap, 0, 0, null);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				touch(event);
				return true;
			}
		};
		size(dm.widthPixels, dm.heightPixels);
		setContentView(view);
		setup();
		handler.post(frame);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(frame);
		super.onDestroy();
	}

	void touch(MotionEvent event) {
		if (exited) return;
		mouseX = (int) event.getX();
		mouseY = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mousePressed();
			break;
		case MotionEvent.ACTION_MOVE:
			mouseDragged();
			break;
		case MotionEvent.ACTION_UP:
			mouseReleased();
			if (!exited) mouseClicked();
			break;
		}
	}

	public void size(int w, int h) {
		width = w;
		height = h;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	public void frameRate(float fps) {
		frameDelay = (long) (1000 / fps);
	}

	public void exit() {
		exited = true;
		handler.removeCallbacks(frame);
		finish();
	}

	/** Runs the sketch's public method of that name on a new thread. */
	public void thread(final String name) {
		new Thread(new Runnable() {
			public void run() {
				try {
					PApplet.this.getClass().getMethod(name).invoke(PApplet.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, name).start();
	}

	// Colours: an int of 0..255 with no alpha byte is a grey level, any other int is ARGB.
	static int color(int c, float alpha) {
		int argb = (c & 0xFF000000) == 0 && c <= 255 ? Color.rgb(c, c, c) : c;
		return alpha < 0 ? argb : (argb & 0xFFFFFF) | ((int) alpha << 24);
	}

	static int color(float r, float g, float b, float alpha) {
		// Components are cast to int without clamping, unlike Processing, which constrains each
		// one to 0..255 before packing.
		return Color.argb((int) alpha, (int) r, (int) g, (int) b);
	}

	public void background(int c) {
		canvas.drawColor(color(c, -1));
	}

	public void fill(int c) {
		fillPaint.setColor(color(c, -1));
	}

	public void fill(float r, float g, float b) {
		fillPaint.setColor(color(r, g, b, 255));
	}

	public void stroke(int c) {
		strokePaint.setColor(color(c, -1));
	}

	public void stroke(int c, float alpha) {
		strokePaint.setColor(color(c, alpha));
	}

	public void stroke(float r, float g, float b) {
		strokePaint.setColor(color(r, g, b, 255));
	}

	public void strokeWeight(float w) {
		strokePaint.setStrokeWidth(w);
	}

	public void tint(int c, float alpha) {
		tint(color(c, alpha));
	}

	public void tint(float r, float g, float b, float alpha) {
		tint(color(r, g, b, alpha));
	}

	void tint(int argb) {
		imagePaint.setColorFilter(new LightingColorFilter(argb & 0xFFFFFF, 0));
		imagePaint.setAlpha(Color.alpha(argb));
	}

	public void noTint() {
		imagePaint.setColorFilter(null);
		imagePaint.setAlpha(255);
	}

	public void line(float x1, float y1, float x2, float y2) {
		canvas.drawLine(x1, y1, x2, y2, strokePaint);
	}

	public void rectMode(int mode) {
		rectMode = mode;
	}

	/**
	 * Any mode other than CENTER is drawn as CORNER here, while Processing also handles CORNERS
	 * and RADIUS.
	 */
	public void rect(float x, float y, float w, float h, float r) {
		RectF box = rectMode == CENTER ? new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2)
				: new RectF(x, y, x + w, y + h);
		canvas.drawRoundRect(box, r, r, fillPaint);
		canvas.drawRoundRect(box, r, r, strokePaint);
	}

	public void imageMode(int mode) {
		imageMode = mode;
	}

	public void image(PImage img, float x, float y) {
		image(img, x, y, img.bitmap.getWidth(), img.bitmap.getHeight());
	}

	public void image(PImage img, float x, float y, float w, float h) {
		// Only CENTER is honoured, and CORNERS is drawn as CORNER, unlike Processing.
		if (imageMode == CENTER) {
			x -= w / 2;
			y -= h / 2;
		}
		canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + w, y + h), imagePaint);
	}

	public void pushMatrix() {
		canvas.save();
	}

	public void popMatrix() {
		canvas.restore();
	}

	public void translate(float x, float y) {
		canvas.translate(x, y);
	}

	public void rotate(float angle) {
		canvas.rotate((float) Math.toDegrees(angle));
	}

	public void textFont(PFont font, float size) {
		fillPaint.setTypeface(font.typeface);
		fillPaint.setTextSize(size);
	}

	public void textAlign(int alignX, int alignY) {
		// RIGHT falls back to LEFT and only CENTER is honoured vertically, while Processing also
		// aligns RIGHT, TOP and BOTTOM.
		fillPaint.setTextAlign(alignX == CENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
		textAlignY = alignY;
	}

	public void text(String str, float x, float y) {
		Paint.FontMetrics fm = fillPaint.getFontMetrics();
		if (textAlignY == CENTER) y -= (fm.ascent + fm.descent) / 2;
		canvas.drawText(str, x, y, fillPaint);
	}

	/** Decodes an asset; null when it can't. */
	public PImage loadImage(String name) {
		try (InputStream in = getAssets().open(name)) {
			Bitmap b = BitmapFactory.decodeStream(in);
			return b == null ? null : new PImage(b);
		} catch (Exception e) {
			println("Could not load the image " + name);
			return null;
		}
	}

	/**
	 * The size and smooth arguments are ignored and name must be an asset, unlike Processing,
	 * which renders at the given size and also takes system font names; the text size here comes
	 * only from textFont.
	 */
	public PFont createFont(String name, float size, boolean smooth) {
		return new PFont(Typeface.createFromAsset(getAssets(), name));
	}

	/** Reads back what saveStrings wrote in the app's files folder; null when there is none. */
	public String[] loadStrings(String name) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(name)))) {
			ArrayList<String> lines = new ArrayList<String>();
			for (String line; (line = in.readLine()) != null;) lines.add(line);
			return lines.toArray(new String[0]);
		} catch (Exception e) {
			return null;
		}
	}

	public void saveStrings(String name, String[] lines) {
		try (PrintWriter out = new PrintWriter(openFileOutput(name, MODE_PRIVATE))) {
			for (String line : lines) out.println(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public float random(float low, float high) {
		return low + random.nextFloat() * (high - low);
	}

	public static float dist(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	public static float pow(float v, float e) {
		return (float) Math.pow(v, e);
	}

	public static int floor(float v) {
		return (int) Math.floor(v);
	}

	public static float constrain(float v, float low, float high) {
		return v < low ? low : v > high ? high : v;
	}

	public static float map(float v, float start1, float stop1, float start2, float stop2) {
		return start2 + (stop2 - start2) * (v - start1) / (stop1 - start1);
	}

	public static String str(int v) {
		return String.valueOf(v);
	}

	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Returns a copy of the array, one longer, with value at its end. */
	public static Object append(Object array, Object value) {
		int n = Array.getLength(array);
		Object longer = Array.newInstance(array.getClass().getComponentType(), n + 1);
		System.arraycopy(array, 0, longer, 0, n);
		Array.set(longer, n, value);
		return longer;
	}

	public static void println(String what) {
		System.out.println(what);
	}
}
