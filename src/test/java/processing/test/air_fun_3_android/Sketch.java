package processing.test.air_fun_3_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;

/** The app started as Android starts it, with its frames run on the main looper's clock. */
final class Sketch {

	static final long FRAME_MS = 33;

	final Air_Fun_3_android app = Robolectric.buildActivity(Air_Fun_3_android.class).setup().get();

	void frames(int n) {
		for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
	}

	/** Waits, in real time, until the loading thread has built the menu and the game screen. */
	Sketch loaded() throws InterruptedException {
		for (int i = 0; i < 1000 && app.loadedState < app.planeState; i++) Thread.sleep(10);
		return this;
	}

	/** The title's 50 frames, then the menu's 11, so that the menu takes taps. */
	Sketch atMenu() throws InterruptedException {
		loaded().frames(51 + 11);
		return this;
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger's tap: down, up two frames later. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Down at the first point, a move a frame in 10 px steps to the second, up there. */
	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		int steps = Math.max(1, (int) (Math.hypot(x2 - x1, y2 - y1) / 10));
		for (int i = 1; i <= steps; i++) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	Air_Fun_3_android.MenuScreen menu() {
		return (Air_Fun_3_android.MenuScreen) app.gameStates[app.menuState];
	}

	/** The height of the menu's row of button i. */
	float row(int i) {
		return menu().buttons.get(i).pos.y;
	}

	/** Taps the menu's row of a game, then runs frames until its first plane has come. */
	Air_Fun_3_android.ParticleSystem game(int row) throws InterruptedException {
		atMenu();
		tap(app.width / 2, row(row));
		Air_Fun_3_android.ParticleSystem game = (Air_Fun_3_android.ParticleSystem) app.gameStates[app.planeState];
		for (int i = 0; i < 100 && game.particles.isEmpty(); i++) frames(1);
		return game;
	}

	/** Whether the audio thread's mixer takes this sound's samples: its read head moves. */
	static boolean heard(Air_Fun_3_android.AudioPlayer sound) throws Exception {
		Field head = field(Air_Fun_3_android.AudioPlayer.class, "readHead");
		float start = head.getFloat(sound);
		Thread.sleep(100);
		return head.getFloat(sound) != start;
	}

	/** Ends the sketch's audio thread, so that the suite's threads don't pile up. */
	void stopAudio() throws Exception {
		Object thread = field(Air_Fun_3_android.Maxim.class, "audioThread").get(app.maxim);
		field(Air_Fun_3_android.AndroidAudioThread.class, "running").set(thread, false);
		((Thread) thread).join(1000);
	}

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
