package processing.test.air_fun_3_android;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tests' common start: the app started for each test, its audio thread ended after it. */
@RunWith(RobolectricTestRunner.class)
abstract class StartedApp {

	final Sketch sketch = new Sketch();
	final Air_Fun_3_android app = sketch.app;

	@After
	public void stopAudio() throws Exception {
		sketch.stopAudio();
	}
}
