/*
 * Each test opens a game from the menu with sketch.game(row), sets fields of the ParticleSystem
 * and its planes directly, then feeds touches, runs frames on the main looper and checks the
 * game's state. A large countDown holds off the next plane during a test, while countDown 0 lets
 * one spawn on the next frame.
 */
package processing.test.air_fun_3_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PVector;

public class GameTest extends StartedApp {

	@Test
	public void randomPlaneLedByDrawnPathReachesItsTarget() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(0);
		game.countDown = 100000;
		Air_Fun_3_android.Particle plane = game.particles.get(0);
		// The 0xFFFFFF mask drops the alpha byte, so this checks only that the map is not black
		// under the target.
		assertNotEquals(0, app.map.get((int) plane.target.x, (int) plane.target.y) & 0xFFFFFF);
		sketch.drag(plane.pos.x, plane.pos.y, plane.target.x, plane.target.y);
		// The loop stops at 1000 frames, so a plane that never arrives fails the asserts instead
		// of hanging the test.
		for (int i = 0; i < 1000 && game.particles.contains(plane); i++) sketch.frames(1);
		assertFalse(game.particles.contains(plane));
		assertEquals(1, game.score);
	}

	@Test
	public void transitTargetIsOnTheOppositeEdge() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(1);
		for (int i = 0; i < 5; i++) game.addParticle();
		for (Air_Fun_3_android.Particle plane : game.particles) {
			int start = edge(plane.pos, plane);
			assertTrue(start >= 0);
			// Adding 2 mod 4 gives the opposite edge: a start on edge 1 (top) needs a target on
			// edge 3 (bottom).
			assertEquals((start + 2) % 4, edge(plane.target, plane));
		}
	}

	@Test
	public void landingPlaneFliesToLandingPosOrTakesOffFromRunway() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(2);
		for (int i = 0; i < 19; i++) game.addParticle();
		int landing = 0;
		for (Air_Fun_3_android.Particle plane : game.particles) {
			// This is an identity test: landing planes hold the app's own landingPos object.
			if (plane.target == app.landingPos) landing++;
			else assertTrue(plane.pos.x == app.takeOffPos.x && plane.pos.y == app.takeOffPos.y && edge(plane.target, plane) >= 0);
		}
		assertTrue(landing > 0 && landing < game.particles.size());
	}

	@Test
	public void closePlanesRaiseAlarmThenCrashKeepHighScoreAndNextRoundIsFresh() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(0);
		game.addParticle();
		game.countDown = 100000;
		flying(game.particles.get(0), 100, 200);
		// Planes 60 px apart set off the alarm; moving the second to x 140 leaves 40 px between
		// them, which crashes.
		Air_Fun_3_android.Particle two = flying(game.particles.get(1), 160, 200);
		sketch.frames(1);
		assertTrue("within two thirds of the size sum", game.isRadarAlertRunning);
		assertTrue(Sketch.heard(game.radarAlertSound));
		// The score is set before the crash, so line gameTypeRandom of scores.txt must read 3.
		game.score = 3;
		two.pos.x = 140;
		sketch.frames(1);
		assertTrue("within half the size sum", game.isCrashed);
		assertFalse(game.radarAlertSound.isPlaying());
		assertTrue(Sketch.heard(game.crashSound));
		assertEquals("3", app.loadStrings("scores.txt")[app.gameTypeRandom]);
		// In a running game countDown 0 would spawn a plane on the next frame, so a count still at
		// 2 shows that spawning stopped.
		game.countDown = 0;
		sketch.frames(3);
		assertEquals("no plane spawns after a crash", 2, game.particles.size());

		sketch.tap(10, 10);
		assertEquals(app.menuState, app.gameState);
		sketch.frames(11);
		sketch.tap(10, sketch.row(0));
		assertEquals(app.planeState, app.gameState);
		assertFalse(game.isCrashed);
		assertEquals(0, game.score);
		assertTrue(game.particles.isEmpty());
		assertEquals(3, app.highScore);
	}

	@Test
	public void launchingPlaneWaitsForPathPathStopsAt200SegmentsPlanesBounce() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(0);
		game.countDown = 100000;
		Air_Fun_3_android.Particle plane = game.particles.get(0);
		assertEquals(0, plane.state);
		PVector at = plane.getPosition();
		sketch.touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		sketch.frames(10);
		assertEquals(1, plane.state);
		assertEquals(at.x, plane.pos.x, 0);
		assertEquals(at.y, plane.pos.y, 0);

		// The zigzag stays on the half of the screen away from the target, so only the 200-segment
		// limit can release the plane.
		float y = plane.target.y > app.height / 2 ? 60 : app.height - 60;
		for (int i = 0; i < 60 && game.selected != null; i++) sketch.touch(MotionEvent.ACTION_MOVE, i % 2 == 0 ? app.width - 60 : 60, y);
		assertNull("released once the path is full", game.selected);
		assertEquals(201, plane.lineCursor);
		assertEquals(2, plane.state);
		sketch.touch(MotionEvent.ACTION_UP, 60, y);

		// With no path the plane moves by dir alone: from x width + 1 heading right, one frame
		// flips dir.x to -2 and steps it to width - 1.
		plane.lineCursor = plane.lineStart = 0;
		plane.pos = new PVector(app.width + 1, 100);
		plane.dir = new PVector(2, 0);
		sketch.frames(1);
		assertEquals(-2, plane.dir.x, 0);
		assertEquals(app.width - 1, plane.pos.x, 0);
	}

	@Test
	public void pathStaysAPlaneSizeInsideEdgesAndSnapsToTarget() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(0);
		game.countDown = 100000;
		Air_Fun_3_android.Particle plane = game.particles.get(0);
		sketch.touch(MotionEvent.ACTION_DOWN, plane.pos.x, plane.pos.y);
		sketch.touch(MotionEvent.ACTION_MOVE, -300, -300);
		// The newest path point's x is read at dashLine[lineCursor * 4 - 2], and its y just after.
		int end = plane.lineCursor * 4 - 2;
		// The move to -300, -300 is pulled in to about a plane size from the top-left corner.
		assertTrue("the path leads to the clamped point", PApplet.dist(plane.dashLine[end], plane.dashLine[end + 1], plane.size, plane.size) <= 30);
		sketch.touch(MotionEvent.ACTION_MOVE, plane.target.x + 20, plane.target.y + 20);
		end = plane.lineCursor * 4 - 2;
		assertEquals(plane.target.x, plane.dashLine[end], 0);
		assertEquals(plane.target.y, plane.dashLine[end + 1], 0);
		assertNull("released on reaching the target", game.selected);
		assertEquals(2, plane.state);
	}

	@Test
	public void planeCountIsCappedByScore() throws Exception {
		Air_Fun_3_android.ParticleSystem game = sketch.game(0);
		game.score = 25;
		for (int i = 0; i < 10; i++) {
			game.countDown = 0;
			sketch.frames(1);
		}
		// Ten spawn chances plus the first plane could give 11 planes, but score 25 allows only 6.
		assertEquals(6, game.particles.size());
	}

	/** Places a plane, flying and still, with its target far off. */
	static Air_Fun_3_android.Particle flying(Air_Fun_3_android.Particle plane, float x, float y) {
		// State 2 marks a plane whose path is done, as the path tests show; a target 200 px below
		// stays out of reach during a test.
		plane.state = 2;
		plane.dir = null;
		plane.pos = new PVector(x, y);
		plane.target = new PVector(x, y + 200);
		return plane;
	}

	/** The edge, as Particle numbers them, that a plane's start or target point lies on; -1 for none. */
	int edge(PVector v, Air_Fun_3_android.Particle plane) {
		// Spawn and target points sit exactly margin plus half a plane in from an edge, so the
		// floats are compared exactly; the edges are 0 left, 1 top, 2 right and 3 bottom.
		float mrg = app.margin + plane.size / 2;
		return v.x == mrg ? 0 : v.y == mrg ? 1 : v.x == app.width - mrg ? 2 : v.y == app.height - mrg ? 3 : -1;
	}
}
