/*
 * Checks the game's sounds through Sketch.heard, which samples an AudioPlayer's read head over 100
 * ms of real time: the music loops once loaded, a new plane starts an ATC call, and a crash stops
 * every call.
 */
package processing.test.air_fun_3_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends StartedApp {

	@Test
	public void musicLoopsAndANewPlanePlaysAnAtcCallThatACrashStops() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(0);
		// The test polls in real time, for up to about 10 s and then 1 s, until the sounds exist.
		for (int i = 0; i < 1000 && !app.hasLandingSound; i++) Thread.sleep(10);
		for (int i = 0; i < 100 && app.musicSound == null; i++) Thread.sleep(10);
		assertTrue(app.musicSound.isPlaying());
		assertTrue((Boolean) Sketch.field(Air_Fun_3_android.AudioPlayer.class, "isLooping").get(app.musicSound));
		assertTrue(Sketch.heard(app.musicSound));

		GameTest.flying(game.particles.get(0), 100, 200);
		game.countDown = 0;
		sketch.frames(1);
		assertEquals(2, game.particles.size());
		Air_Fun_3_android.AudioPlayer call = null;
		for (int i = 0; i < app.nbAtcSounds; i++) if (app.atcSounds[i].isPlaying()) call = app.atcSounds[i];
		assertTrue("a new plane plays an ATC call", Sketch.heard(call));

		// These planes are 30 px apart, closer than the 40 px that crash in GameTest.
		GameTest.flying(game.particles.get(1), 130, 200);
		sketch.frames(1);
		assertTrue(game.isCrashed);
		for (int i = 0; i < app.nbAtcSounds; i++) assertFalse(app.atcSounds[i].isPlaying());
	}
}
