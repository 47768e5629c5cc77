/*
 * Checks the in-app purchase calls against the IabHelper stub, which refuses purchases unless a
 * test allows them. It also checks the stored flag that is read when no inventory is known.
 * Results reach the engine as recorded callbacks, and ownership is read back through
 * getIAPItemFlag and canPurchaseIAPItem.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;

import com.dorronor.hellocolorpencil.util.IabHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Test
	public void unpaidPurchaseReachesTheEngineAndOwnsNothing() throws Exception {
		HelloColorPencil activity = Device.launch().get();
		ShadowActFrameVfJni.CALLS.clear();

		actFrameVfJni.purchaseIAPItem("brush_pack");
		actFrameVfJni.getIAPItemPrice("brush_pack");
		actFrameVfJni.restoreIAPItems();
		actFrameVfJni.requestIAPData();
		Device.idle();
		// A refused purchase still reports onCallbackIAPItemPurchased; no onCallbackIAPRequest
		// appears, because requestIAPData sends one only after the engine has started, as the
		// second half shows.
		assertEquals(Arrays.asList("onGetIAPItemPrice(1.00 USD)", "onCallbackIAPItemPurchased()",
				"onCallbackIAPItemStateChange()", "onCallbackIAPItemPurchased()"), ShadowActFrameVfJni.CALLS);
		// Nothing is owned, so the flag is 0 and the item can still be bought (1).
		assertEquals(0, actFrameVfJni.getIAPItemFlag("brush_pack"));
		assertEquals(1, actFrameVfJni.canPurchaseIAPItem("brush_pack"));

		Device.startEngine(activity);
		ShadowActFrameVfJni.CALLS.clear();
		actFrameVfJni.requestIAPData();
		Device.idle();
		assertEquals(Arrays.asList("onCallbackIAPRequest()"), ShadowActFrameVfJni.CALLS);
	}

	@Test
	public void paidPurchaseIsQueriedStoredAndOwned() throws Exception {
		Device.launch();
		ShadowActFrameVfJni.CALLS.clear();
		// Purchases are allowed only around this call and reset in finally, because the switch is
		// static and would otherwise carry over into later tests.
		IabHelper.allowPurchasesForTest(true);
		try {
			actFrameVfJni.purchaseIAPItem("brush_pack");
		} finally {
			IabHelper.allowPurchasesForTest(false);
		}
		Device.idle();

		assertEquals(Arrays.asList("onCallbackIAPItemStateChange()", "onCallbackIAPItemPurchased()"), ShadowActFrameVfJni.CALLS);
		// A paid purchase is stored as YES under the item's name, and the two answers flip: owned
		// (1), and no longer purchasable (0).
		assertEquals("YES", PropertyUtil.getInstance().getProperty("brush_pack"));
		assertEquals(1, actFrameVfJni.getIAPItemFlag("brush_pack"));
		assertEquals(0, actFrameVfJni.canPurchaseIAPItem("brush_pack"));
	}

	@Test
	public void withoutAnInventoryTheStoredFlagAnswers() {
		// An activity that is built but never created has no inventory, so the stored value
		// answers: YES gives 1, and NO or a missing entry gives 0.
		HelloColorPencil beforeBilling = Robolectric.buildActivity(HelloColorPencil.class).get();
		PropertyUtil.getInstance().clearAll();
		PropertyUtil.getInstance().setProperty("brush_pack", "YES");
		PropertyUtil.getInstance().setProperty("pen_pack", "NO");

		assertEquals(1, beforeBilling.getIAPItemFlag("brush_pack"));
		assertEquals(0, beforeBilling.getIAPItemFlag("pen_pack"));
		assertEquals(0, beforeBilling.getIAPItemFlag("eraser_pack"));
	}
}
