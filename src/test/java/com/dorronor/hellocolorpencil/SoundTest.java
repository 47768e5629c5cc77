/*
 * Checks the static sound helpers on actFrameVfJni. Without a pool they answer failure; with a
 * pool they report an asset that is missing; and a sound loaded with false as its second argument
 * plays looping.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@Test
	public void soundHelpersNeedAPoolAndAnAsset() {
		actFrameVfJni.setContext(RuntimeEnvironment.getApplication());
		actFrameVfJni.soundDestruct();
		// With no pool, stop answers -1 and load answers 0.
		assertEquals(-1, actFrameVfJni.soundStop(1));
		assertEquals(0, actFrameVfJni.soundLoad("missing.ogg", true));

		assertEquals(0, actFrameVfJni.soundInit());
		// With a pool, loading a missing asset answers -1 and stop answers 0.
		assertEquals(-1, actFrameVfJni.soundLoad("missing.ogg", true));
		assertEquals(0, actFrameVfJni.soundStop(1));

		actFrameVfJni.soundDestruct();
		assertEquals(-1, actFrameVfJni.soundStop(1));
	}

	@Test
	public void aSoundLoadedToLoopPlaysLooping() {
		actFrameVfJni.setContext(RuntimeEnvironment.getApplication());
		actFrameVfJni.soundInit();
		actFrameVfJni.soundPlay(actFrameVfJni.soundLoad("loop.ogg", false));
		// Reads the private static pool and Robolectric's record of played sounds by reflection;
		// SoundPool's loop value of -1 means repeat forever.
		SoundPool pool = ReflectionHelpers.getStaticField(actFrameVfJni.class, "mSoundPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(-1, played.get(0).loop);
	}
}
