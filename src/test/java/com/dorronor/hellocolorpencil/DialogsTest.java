/*
 * Checks the dialogs that the engine opens through actFrameVfJni's static calls: a toast, an OK
 * box, a yes/no box, an item menu and an exit prompt. Each dialog is answered by a click, and the
 * answer is then looked for in the engine-call log. Each test starts from a freshly launched
 * activity.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private HelloColorPencil activity;

	@Before
	public void launch() throws Exception {
		activity = Device.launch().get();
	}

	/**
	 * Clicks a button on the newest alert, then drains the main looper so that the click's
	 * handling has run before the caller checks anything.
	 */
	private static AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Device.idle();
		return dialog;
	}

	@Test
	public void toastBoxMenuAndExitAnswerTheEngine() throws Exception {
		actFrameVfJni.showTextToast("Brush saved");
		assertEquals("Brush saved", ShadowToast.getTextOfLatestToast());

		actFrameVfJni.popupMessageBoxOk("Notice", "Canvas cleared");
		AlertDialog box = press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Notice", shadowOf(box).getTitle());
		assertEquals("Canvas cleared", shadowOf(box).getMessage());
		// OK answers 0; the answer reaches the engine from another thread, so the test waits for
		// it with awaitCall instead of checking at once.
		Device.awaitCall("onCallbackMessageBox(0)");

		actFrameVfJni.popupMenuWithItems("Brush", new String[] {"Pencil", "Crayon", "Marker"});
		// Items are numbered from zero, so choosing Marker answers 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Device.awaitCall("onCallbackPopupMenuSelect(2)");

		actFrameVfJni.exitApp();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void yesNoBoxAnswersZeroOrOneAndExitNoStays() throws Exception {
		actFrameVfJni.popupMessageBoxYesNo("Clear", "Clear the canvas?");
		// No, the negative button, answers 1, and Yes, the positive button, answers 0, the same
		// code that the OK box gives.
		press(DialogInterface.BUTTON_NEGATIVE);
		Device.awaitCall("onCallbackMessageBox(1)");
		actFrameVfJni.popupMessageBoxYesNo("Clear", "Clear the canvas?");
		press(DialogInterface.BUTTON_POSITIVE);
		Device.awaitCall("onCallbackMessageBox(0)");

		actFrameVfJni.exitApp();
		// Declining the exit prompt leaves the activity running.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
	}
}
