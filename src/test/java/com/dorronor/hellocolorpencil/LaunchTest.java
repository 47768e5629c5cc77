/*
 * Checks the activity's start. With mounted storage it first shows a splash image and no dialog,
 * and the delayed start then brings up the drawing surface with a progress dialog. With unmounted
 * storage an alert is shown, and OK finishes the activity.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsTheSplashThenTheDrawingSurface() throws Exception {
		HelloColorPencil activity = Device.create(Environment.MEDIA_MOUNTED).get();
		ImageView splash = activity.findViewById(R.id.imageView1);
		assertEquals(R.drawable.title, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// Creating the activity already sends exactly one engine call, before anything is drawn.
		assertEquals("[onCallbackIAPItemStateChange()]", ShadowActFrameVfJni.CALLS.toString());

		GLSurfaceView surface = Device.awaitSurface(activity);
		// The progress dialog is still showing here; RendererTest sees it hidden after the first
		// frame.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// A touch reaches the engine even before the renderer has started it; the recorded
		// arguments are x, y, pointer slot, tool kind and pressure, and this form of obtain sets
		// the pressure to 1.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		assertTrue(ShadowActFrameVfJni.CALLS.contains("onTouchDown(5.0, 6.0, 0, 0, 1.0)"));
	}

	@Test
	public void unmountedStorageAlertsAndOkFinishes() throws Exception {
		HelloColorPencil activity = Device.launch(Environment.MEDIA_UNMOUNTED).get();

		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Cannot Find Device Storage for App Data", shadowOf(alert).getMessage().toString());
		assertFalse(activity.isFinishing());
		// Only the OK click finishes the activity; the alert alone does not.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(activity.isFinishing());
	}
}
