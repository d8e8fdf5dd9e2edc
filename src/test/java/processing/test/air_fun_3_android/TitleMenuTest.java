package processing.test.air_fun_3_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest extends StartedApp {

	@Test
	public void titleStaysUntilLoadedAnd50FramesThenMenuShows() throws Exception {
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
		sketch.loaded().frames(55);
		float landingRow = menu().buttons.get(2).pos.y;
		sketch.tap(10, landingRow);
		assertEquals("a tap before 11 menu frames is ignored", app.menuState, app.gameState);
		sketch.frames(11);
		sketch.tap(10, landingRow);
		assertEquals(app.planeState, app.gameState);
		assertEquals(app.gameTypeLanding, app.mainGameType);
	}

	@Test
	public void quitFinishesTheActivity() throws Exception {
		sketch.atMenu();
		sketch.tap(app.width / 2, menu().buttons.get(3).pos.y);
		assertTrue(app.isFinishing());
		int countDown = menu().countDown;
		sketch.frames(5);
		assertEquals("no frame runs after exit()", countDown, menu().countDown);
	}

	Air_Fun_3_android.MenuScreen menu() {
		return (Air_Fun_3_android.MenuScreen) app.gameStates[app.menuState];
	}
}
