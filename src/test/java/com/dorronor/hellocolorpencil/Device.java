/*
 * Builds the emulated device that every test starts from. create sets the storage state and an
 * OpenGL ES 2.0 configuration, calls clearAll on PropertyUtil's instance and empties the recorded
 * engine calls, then lets Robolectric run the activity through setup. awaitSurface then polls,
 * sleeping and draining the main looper, until the activity has replaced its splash with a
 * GLSurfaceView, and launch chains the two. The other helpers reach that surface, its renderer and
 * the call log in ShadowActFrameVfJni.CALLS, and idle must follow anything posted to the main
 * looper before its effects are checked.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Plays the device's part for the tests and the start class. */
final class Device {
	private Device() {
	}

	static ActivityController<HelloColorPencil> launch() throws InterruptedException {
		return launch(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A fresh run: empty settings and engine record, storage in the given state, OpenGL ES 2.0. Launches the
	 * activity and waits out its own 5 s delayed start, so that no start is left to fire in a later test.
	 */
	static ActivityController<HelloColorPencil> launch(String storageState) throws InterruptedException {
		ActivityController<HelloColorPencil> controller = create(storageState);
		awaitSurface(controller.get());
		return controller;
	}

	/** As launch, but returns while the splash shows: awaitSurface must follow. */
	static ActivityController<HelloColorPencil> create(String storageState) {
		ShadowEnvironment.setExternalStorageState(storageState);
		ConfigurationInfo gles = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits and the minor version in the
		// low 16 bits, so 0x20000 means 2.0.
		gles.reqGlEsVersion = 0x20000;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
		// Both resets come before setup, because creating the activity already records an engine
		// call, which LaunchTest checks right after create.
		PropertyUtil.getInstance().clearAll();
		ShadowActFrameVfJni.CALLS.clear();
		return Robolectric.buildActivity(HelloColorPencil.class).setup();
	}

	static GLSurfaceView awaitSurface(HelloColorPencil activity) throws InterruptedException {
		// Polls up to 100 times at 100 ms each, about 10 s, which outlasts the 5 s delayed start;
		// each round drains the main looper so that whatever the delay posted there can run.
		for (int i = 0; i < 100 && surface(activity) == null; i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue("the drawing surface starts", surface(activity) != null);
		return surface(activity);
	}

	/** The GLSurfaceView that the activity shows, or null while the splash shows. */
	static GLSurfaceView surface(HelloColorPencil activity) {
		// Looks one level into the content view: the shown child must be a ViewGroup whose own
		// first child is the GLSurfaceView.
		View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (shown instanceof ViewGroup && ((ViewGroup) shown).getChildAt(0) instanceof GLSurfaceView)
			return (GLSurfaceView) ((ViewGroup) shown).getChildAt(0);
		return null;
	}

	static GLSurfaceView.Renderer renderer(HelloColorPencil activity) {
		// GLSurfaceView has no getter for its renderer, so this reads the private mRenderer field;
		// the surface must already be up, as awaitSurface ensures.
		return ReflectionHelpers.getField(surface(activity), "mRenderer");
	}

	/** GLSurfaceView's first surface: the engine starts. */
	static void startEngine(HelloColorPencil activity) {
		GLSurfaceView.Renderer renderer = renderer(activity);
		// Calls the renderer directly, as the GL thread would for a first surface, with null GL
		// handles and a 1280x800 landscape size; idle then runs whatever is left on the main
		// looper.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 800);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a call that reaches the engine from another thread. */
	static void awaitCall(String call) throws InterruptedException {
		// Polls up to 50 times at 100 ms each, about 5 s, because some answers reach the engine
		// from another thread; the failure message lists every call that was recorded.
		for (int i = 0; i < 50 && !ShadowActFrameVfJni.CALLS.contains(call); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(call + " in " + ShadowActFrameVfJni.CALLS, ShadowActFrameVfJni.CALLS.contains(call));
	}
}
