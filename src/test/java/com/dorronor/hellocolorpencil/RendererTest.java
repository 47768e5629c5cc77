/*
 * Checks what the activity's renderer sends the engine. The first surface sends onInit with the
 * app's paths and a landscape size, followed by an in-app data request. Each frame sends onFrame,
 * and a second surface creation sends onResume instead of another onInit.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	@Test
	public void firstSurfaceStartsTheEngine() throws Exception {
		HelloColorPencil activity = Device.launch().get();
		ShadowActFrameVfJni.CALLS.clear();

		Device.startEngine(activity);
		Device.renderer(activity).onDrawFrame(null);

		ApplicationInfo info = activity.getApplicationInfo();
		// onInit receives the APK path, the data directory, the external files directory, the app
		// name, then width and height.
		String onInit = "onInit(" + info.sourceDir + ", " + info.dataDir + ", "
				+ activity.getExternalFilesDir(null).getAbsolutePath() + ", HelloColorPencil, 1280, 800)";
		assertEquals(Arrays.asList(onInit, "onCallbackIAPRequest()", "onFrame()"), ShadowActFrameVfJni.CALLS);
		assertTrue(HelloColorPencil.isVFInit());
		// Because launch cleared the table, starting the engine leaves exe_count at 0.
		assertEquals("0", PropertyUtil.getInstance().getProperty("exe_count"));
		// The first frame hides the progress dialog that was shown with the surface.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void portraitIsSwappedAndOnlyTheFirstSurfaceInitsAndOnlyLaterOnesResume() throws Exception {
		GLSurfaceView.Renderer renderer = Device.renderer(Device.launch().get());
		ShadowActFrameVfJni.CALLS.clear();

		renderer.onSurfaceCreated(null, null);
		// The portrait size 800x1280 reaches onInit swapped to 1280x800, and the later size change
		// sends no second onInit.
		renderer.onSurfaceChanged(null, 800, 1280);
		renderer.onSurfaceChanged(null, 1280, 800);
		renderer.onSurfaceCreated(null, null);
		Device.idle();

		// Three calls in all: the surface changes after the first send nothing, and the second
		// onSurfaceCreated sends only onResume.
		assertEquals(3, ShadowActFrameVfJni.CALLS.size());
		assertTrue(ShadowActFrameVfJni.CALLS.get(0).endsWith(", HelloColorPencil, 1280, 800)"));
		assertEquals(Arrays.asList("onCallbackIAPRequest()", "onResume()"), ShadowActFrameVfJni.CALLS.subList(1, 3));
	}
}
