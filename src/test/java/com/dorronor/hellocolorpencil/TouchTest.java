/*
 * Checks how touches on the drawing surface reach the engine as onTouchDown, onTouchMove and
 * onTouchUp, each with x, y, a pointer slot, a tool kind and a pressure. Slots are given out by
 * pointer id in order of arrival, not by the event's pointer index, and a freed slot goes to the
 * next pointer down. Finger, stylus and eraser map to tools 0, 1 and 2, and stylus pressure
 * arrives doubled in these tests. A menu item switches to a mode in which fingers are ignored.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
	private static final int FINGER = MotionEvent.TOOL_TYPE_FINGER;
	private static final int STYLUS = MotionEvent.TOOL_TYPE_STYLUS;
	private static final int ERASER = MotionEvent.TOOL_TYPE_ERASER;

	private HelloColorPencil activity;
	private GLSurfaceView surface;

	@Before
	public void launch() throws Exception {
		activity = Device.launch().get();
		surface = Device.surface(activity);
	}

	/** Delivers an event to the drawing surface; each pointer is {id, x, y}, all of one tool and pressure. */
	private void touch(int action, int tool, float pressure, int[]... pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = pointers[i][0];
			props[i].toolType = tool;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
			coords[i].pressure = pressure;
		}
		// The arguments after the coordinates are meta state 0, button state 0, x and y precision
		// 1, device id 0, edge flags 0, the touchscreen source, and flags 0.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers.length, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private static int pointer(int action, int index) {
		// Puts the pointer index into the action's index bits, as Android encodes POINTER_DOWN and
		// POINTER_UP: ACTION_POINTER_DOWN (5) with index 1 shifted left by 8 gives 0x105.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	private static void assertCalls(String... calls) {
		// Compares, then clears the log, so each assertCalls sees only the calls made since the
		// previous one.
		assertEquals(Arrays.asList(calls), ShadowActFrameVfJni.CALLS);
		ShadowActFrameVfJni.CALLS.clear();
	}

	@Test
	public void fingerStrokeReachesTheEngine() {
		ShadowActFrameVfJni.CALLS.clear();
		touch(MotionEvent.ACTION_DOWN, FINGER, 0.5f, new int[] {0, 10, 20});
		touch(MotionEvent.ACTION_MOVE, FINGER, 0.5f, new int[] {0, 15, 25});
		touch(MotionEvent.ACTION_UP, FINGER, 0.5f, new int[] {0, 16, 26});
		// A finger is tool 0, its pressure passes through unchanged, and a single finger uses slot
		// 0 throughout.
		assertCalls("onTouchDown(10.0, 20.0, 0, 0, 0.5)", "onTouchMove(15.0, 25.0, 0, 0, 0.5)",
				"onTouchUp(16.0, 26.0, 0, 0, 0.5)");
	}

	@Test
	public void twoFingersKeepTheirSlotsByPointerId() {
		ShadowActFrameVfJni.CALLS.clear();
		touch(MotionEvent.ACTION_DOWN, FINGER, 1, new int[] {5, 10, 10});
		// Pointer ids 5 and 7 take slots 0 and 1 in the order they arrive, whatever their id
		// values.
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), FINGER, 1, new int[] {5, 10, 10}, new int[] {7, 50, 50});
		// A move sends one onTouchMove for each pointer, in the order of the event's pointers.
		touch(MotionEvent.ACTION_MOVE, FINGER, 1, new int[] {5, 11, 11}, new int[] {7, 51, 51});
		assertCalls("onTouchDown(10.0, 10.0, 0, 0, 1.0)", "onTouchDown(50.0, 50.0, 1, 0, 1.0)",
				"onTouchMove(11.0, 11.0, 0, 0, 1.0)", "onTouchMove(51.0, 51.0, 1, 0, 1.0)");

		// The first finger leaves: its slot is freed and taken by the next finger down.
		touch(pointer(MotionEvent.ACTION_POINTER_UP, 0), FINGER, 1, new int[] {5, 12, 12}, new int[] {7, 52, 52});
		// Once id 5 has gone, id 7 sits at index 0 and the new id 9 at index 1, yet 9 takes the
		// freed slot 0 while 7 keeps slot 1.
		touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), FINGER, 1, new int[] {7, 52, 52}, new int[] {9, 90, 90});
		// The event lists slot 1 before slot 0 here, and the calls follow the event's order, not
		// the slot order.
		touch(MotionEvent.ACTION_MOVE, FINGER, 1, new int[] {7, 53, 53}, new int[] {9, 91, 91});
		// Cancel reaches the engine as an onTouchUp for id 7 in slot 1.
		touch(MotionEvent.ACTION_CANCEL, FINGER, 1, new int[] {7, 54, 54}, new int[] {9, 92, 92});
		assertCalls("onTouchUp(12.0, 12.0, 0, 0, 1.0)", "onTouchDown(90.0, 90.0, 0, 0, 1.0)",
				"onTouchMove(53.0, 53.0, 1, 0, 1.0)", "onTouchMove(91.0, 91.0, 0, 0, 1.0)",
				"onTouchUp(54.0, 54.0, 1, 0, 1.0)");
	}

	@Test
	public void stylusAndEraserAreToldApart() {
		ShadowActFrameVfJni.CALLS.clear();
		touch(MotionEvent.ACTION_DOWN, STYLUS, 0.25f, new int[] {0, 10, 20});
		touch(MotionEvent.ACTION_UP, STYLUS, 0.25f, new int[] {0, 10, 20});
		touch(MotionEvent.ACTION_DOWN, ERASER, 0.25f, new int[] {0, 30, 40});
		// A stylus is tool 1, with pressure 0.25 arriving as 0.5; an eraser is tool 2, with its
		// pressure unchanged.
		assertCalls("onTouchDown(10.0, 20.0, 0, 1, 0.5)", "onTouchUp(10.0, 20.0, 0, 1, 0.5)",
				"onTouchDown(30.0, 40.0, 0, 2, 0.25)");
	}

	@Test
	public void penOnlyModeDropsFingersAndKeepsTheStylus() {
		RoboMenu menu = new RoboMenu(activity);
		// The first item is titled with the mode it switches to, so after clicking
		// menu_pen_only_mode the title offers the way back.
		activity.onPrepareOptionsMenu(menu);
		assertEquals("pen only mode", menu.getItem(0).getTitle());
		shadowOf(activity).clickMenuItem(R.id.menu_pen_only_mode);
		menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("pen and touch mode", menu.getItem(0).getTitle());

		ShadowActFrameVfJni.CALLS.clear();
		touch(MotionEvent.ACTION_DOWN, FINGER, 1, new int[] {0, 10, 20});
		touch(MotionEvent.ACTION_DOWN, STYLUS, 0.5f, new int[] {0, 30, 40});
		// In pen-only mode the finger's down sends nothing, while the stylus still arrives, with
		// its 0.5 pressure doubled to 1.0.
		assertCalls("onTouchDown(30.0, 40.0, 0, 1, 1.0)");

		shadowOf(activity).clickMenuItem(R.id.menu_pen_touch_mode);
		touch(MotionEvent.ACTION_DOWN, FINGER, 1, new int[] {1, 10, 20});
		// Back in pen-and-touch mode, finger id 1 gets slot 1, because the stylus never sent an up
		// and still holds slot 0.
		assertCalls("onTouchDown(10.0, 20.0, 1, 0, 1.0)");
	}
}
