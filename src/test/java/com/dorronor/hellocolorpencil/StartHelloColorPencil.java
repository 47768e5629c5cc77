/*
 * Runs one whole launch for a person to read: Device.launch, then startEngine and one frame. It
 * prints the surface type, whether the progress dialog shows before and after the frame, the
 * options menu's first title, and every recorded engine call.
 */
package com.dorronor.hellocolorpencil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as a device would: mounted storage, OpenGL ES 2.0, the activity's own
 * 5 s delayed start, then the GL surface's calls on the activity's own renderer. Prints what the screen
 * holds and the calls that reached the engine. Run it with `mvn -q test -Dtest=StartHelloColorPencil`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHelloColorPencil {
	@Test
	public void start() throws Exception {
		HelloColorPencil activity = Device.launch().get();
		System.out.println("Screen: " + Device.surface(activity).getClass().getSimpleName()
				+ " in a FrameLayout; progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

		Device.startEngine(activity);
		Device.renderer(activity).onDrawFrame(null);
		System.out.println("Progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
		RoboMenu menu = new RoboMenu(activity);
		// onPrepareOptionsMenu fills the fresh RoboMenu; its first item is titled with the mode
		// that it switches to.
		activity.onPrepareOptionsMenu(menu);
		System.out.println("Options menu: " + menu.getItem(0).getTitle());
		System.out.println("Engine calls:");
		for (String call : ShadowActFrameVfJni.CALLS)
			System.out.println("  " + call);
	}
}
