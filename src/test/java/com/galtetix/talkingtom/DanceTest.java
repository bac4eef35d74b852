/*
 * Checks that the dance button opens DanceActivity with the dance animation still playing after a
 * second and its frames advancing, and that home finishes the activity.
 */
package com.galtetix.talkingtom;

import static com.galtetix.talkingtom.TestApp.idle;
import static com.galtetix.talkingtom.TestApp.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DanceTest {
	@Test
	public void theDanceButtonOpensTheCatDancingAndHomeReturns() throws Exception {
		MainActivity main = TestApp.startMain();
		main.findViewById(R.id.dance).performClick();
		DanceActivity dance = TestApp.follow(main);
		assertEquals("dance", playing());
		idle(1000);
		assertEquals("dance", playing());
		// The background Drawable is compared by reference; a new one within 100 ms shows the next
		// frame was drawn.
		Drawable frame = dance.findViewById(R.id.coreImg).getBackground();
		idle(100);
		assertNotSame(frame, dance.findViewById(R.id.coreImg).getBackground());

		dance.findViewById(R.id.home).performClick();
		assertTrue(dance.isFinishing());
	}
}
