package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsTheSplash() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HelloColorPencil activity = Robolectric.buildActivity(HelloColorPencil.class).setup().get();

		ImageView splash = activity.findViewById(R.id.imageView1);
		assertEquals(R.drawable.title, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unmountedStorageAlertsAndOkFinishes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		HelloColorPencil activity = Robolectric.buildActivity(HelloColorPencil.class).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cannot Find Device Storage for App Data", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
