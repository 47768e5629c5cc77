/*
 * Checks that lifecycle events reach the engine only once the renderer has started it, and that
 * closing the activity within the 5 s delay means the drawing surface is never shown.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void pauseDestroyAndBackReachTheEngineOnceItStarted() throws Exception {
		ActivityController<HelloColorPencil> controller = Device.launch();
		HelloColorPencil activity = controller.get();
		ShadowActFrameVfJni.CALLS.clear();
		// Before the engine has started, pausing and resuming send it nothing.
		controller.pause().resume();
		assertEquals(Arrays.asList(), ShadowActFrameVfJni.CALLS);

		Device.startEngine(activity);
		ShadowActFrameVfJni.CALLS.clear();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();

		// Back, pause and destroy reach the engine in that order, and stop sends nothing;
		// destroying the activity also leaves mHelper null.
		assertEquals(Arrays.asList("onButtonBack()", "onPause()", "onDestroy()"), ShadowActFrameVfJni.CALLS);
		assertNull(activity.mHelper);
	}

	@Test
	public void closingWithinFiveSecondsCancelsTheDelayedStart() throws Exception {
		ActivityController<HelloColorPencil> controller = Device.create(Environment.MEDIA_MOUNTED);
		controller.pause().stop().destroy();
		// Sleeps past the 5 s delay and then drains the looper, so that a start which had not been
		// cancelled would have run by now.
		Thread.sleep(5500);
		Device.idle();
		assertNull(Device.surface(controller.get()));
	}
}
