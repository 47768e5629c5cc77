package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@Test
	public void soundHelpersNeedAPoolAndAnAsset() {
		actFrameVfJni.setContext(RuntimeEnvironment.getApplication());
		actFrameVfJni.soundDestruct();
		assertEquals(-1, actFrameVfJni.soundStop(1));
		assertEquals(0, actFrameVfJni.soundLoad("missing.ogg", true));

		assertEquals(0, actFrameVfJni.soundInit());
		assertEquals(-1, actFrameVfJni.soundLoad("missing.ogg", true));
		assertEquals(0, actFrameVfJni.soundStop(1));

		actFrameVfJni.soundDestruct();
		assertEquals(-1, actFrameVfJni.soundStop(1));
	}
}
