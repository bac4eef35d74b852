/*
 * Checks the launch hand-off from WelcomeActivity to MainActivity and the layout scaling set up
 * from a 480×800 base.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galtetix.talkingtom.context.MyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void welcomeInitialisesTheContextThenOpensMain() throws Exception {
		TestApp.firstVisits(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.imageView1).getVisibility());
		// The base size is already loaded once the welcome screen is set up, before main starts.
		assertEquals(480, MyContext.getInstance().getConfig().getBaseWidth());
		assertEquals(800, MyContext.getInstance().getConfig().getBaseHeight());

		TestApp.idle(1600);
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Built from welcome's own intent, so MainActivity starts as the launch flow starts it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.root).getVisibility());
	}

	@Test
	public void setLayoutPlacesViewsFromTheBaseDimensScaledToTheScreen() throws Exception {
		MainActivity main = TestApp.startMain();
		// Each base value is scaled by screen size over base size and truncated, e.g. a 720×1280
		// screen gives sx 1.5 and sy 1.6, so coreImg's left 80 becomes 120 and top 160 becomes
		// 256.
		double sx = MyContext.getInstance().getScreenWidth() / 480.0;
		double sy = MyContext.getInstance().getScreenHeight() / 800.0;
		// main_base_dimen.xml: coreImg 80 160 320 400; help.xml's close (a view of the included help layout) 400 70 60 60
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) main.findViewById(R.id.coreImg).getLayoutParams();
		assertEquals((int) (sx * 80), lp.leftMargin);
		assertEquals((int) (sy * 160), lp.topMargin);
		assertEquals((int) (sx * 320), lp.width);
		assertEquals((int) (sy * 400), lp.height);
		lp = (RelativeLayout.LayoutParams) main.findViewById(R.id.close).getLayoutParams();
		assertEquals((int) (sx * 400), lp.leftMargin);
		assertEquals((int) (sy * 70), lp.topMargin);
	}
}
