/*
 * Checks the two checks that read the run counter exe_count from PropertyUtil's shared table:
 * checkUpdate, which answers 1 only on its first call, and checkRateApp, which asks for a store
 * rating on its fourth call and stops counting once the user agrees.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void updateCheckAnswersOneOnceFromTheSharedTable() {
		HelloColorPencil activity = Robolectric.buildActivity(HelloColorPencil.class).get();
		PropertyUtil.getInstance().clearAll();
		PropertyUtil.getInstance().setProperty("exe_count", "2");
		PropertyUtil.getInstance().storeProperty("exe_count");

		// The first call answers 1 and every later call 0; neither call changes exe_count.
		assertEquals(1, activity.checkUpdate());
		assertEquals(0, activity.checkUpdate());
		assertEquals("2", PropertyUtil.getInstance().getProperty("exe_count"));
	}

	@Test
	public void rateAppPromptsOnTheFourthRunAndYesStopsCounting() throws Exception {
		HelloColorPencil activity = Device.launch().get();
		// None of the first three calls shows the rating prompt; the fourth one does.
		for (int run = 1; run <= 3; run++) {
			actFrameVfJni.checkRateApp();
			assertNotEquals("Rate and Review", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		actFrameVfJni.checkRateApp();
		assertEquals("Rate and Review", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Yes stores rate_app as YES and opens the store page for this package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("YES", PropertyUtil.getInstance().getProperty("rate_app"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dorronor.hellocolorpencil", market.getDataString());

		// Once rate_app is YES, further checks leave exe_count unchanged.
		String count = PropertyUtil.getInstance().getProperty("exe_count");
		actFrameVfJni.checkRateApp();
		assertEquals(count, PropertyUtil.getInstance().getProperty("exe_count"));
	}
}
