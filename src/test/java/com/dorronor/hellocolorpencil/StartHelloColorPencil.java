package com.dorronor.hellocolorpencil;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric, playing the device's part: mounted storage, OpenGL ES 2.0, and
 * the GL surface's calls on the activity's own renderer. Run it with `mvn -q test -Dtest=StartHelloColorPencil`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHelloColorPencil {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		ConfigurationInfo gles = new ConfigurationInfo();
		gles.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);

		HelloColorPencil activity = Robolectric.buildActivity(HelloColorPencil.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("Screen: " + content.getChildAt(0).getClass().getSimpleName() + " (the splash)");

		// The activity starts its drawing surface 5 s after it is created.
		for (int i = 0; i < 100 && !(content.getChildAt(0) instanceof ViewGroup && ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof GLSurfaceView); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		System.out.println("Screen: " + view.getClass().getSimpleName() + " in a FrameLayout; progress dialog showing: "
				+ ShadowDialog.getLatestDialog().isShowing());

		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 800);
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog progress = ShadowDialog.getLatestDialog();
		System.out.println("Progress dialog showing: " + progress.isShowing());
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		System.out.println("Options menu: " + menu.getItem(0).getTitle());
		System.out.println("Engine calls:");
		for (String call : ShadowActFrameVfJni.CALLS)
			System.out.println("  " + call);
	}
}
