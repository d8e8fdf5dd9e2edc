/*
 * Checks the title and the menu with Sketch's touches and frames: when the title gives way to the
 * menu, when menu taps count, and that the quit row finishes the activity and stops its frames.
 */
package processing.test.air_fun_3_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest extends StartedApp {

	@Test
	public void titleStaysUntilLoadedAnd50FramesThenMenuShows() throws Exception {
		// After loading, 45 frames still show the title and 55 show the menu, on either side of
		// the title's 50.
		sketch.loaded().frames(45);
		assertEquals(app.titleState, app.gameState);
		sketch.frames(10);
		assertEquals(app.menuState, app.gameState);
	}

	@Test
	public void tapOnTitleGoesToMenuOnceLoaded() throws Exception {
		sketch.loaded().tap(10, 10);
		assertEquals(app.menuState, app.gameState);
	}

	@Test
	public void menuTapStartsThatGameOnceMenuHasRun11Frames() throws Exception {
		// 55 frames give the menu only about 5 of its 11 frames, so the first tap is dropped.
		sketch.loaded().frames(55);
		sketch.tap(10, sketch.row(2));
		assertEquals("a tap before 11 menu frames is ignored", app.menuState, app.gameState);
		sketch.frames(11);
		sketch.tap(10, sketch.row(2));
		assertEquals(app.planeState, app.gameState);
		assertEquals(app.gameTypeLanding, app.mainGameType);
	}

	@Test
	public void quitFinishesTheActivity() throws Exception {
		sketch.atMenu();
		sketch.tap(app.width / 2, sketch.row(3));
		assertTrue(app.isFinishing());
		assertEquals("the screen is not switched to -1", app.menuState, app.gameState);
		// The test reads countDown as a sign of frames running: if it is unchanged after 5 frames,
		// draw no longer runs.
		int countDown = sketch.menu().countDown;
		sketch.frames(5);
		assertEquals("no frame runs after exit()", countDown, sketch.menu().countDown);
	}
}
