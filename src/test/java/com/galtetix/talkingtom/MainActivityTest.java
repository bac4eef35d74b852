/*
 * Exercises the main screen through Robolectric: the welcome-to-main hand-off, touch, fling and
 * shake input, the help overlay, the quit dialog and the choice of animations. TestApp starts the
 * activities and runs the main looper's clock with idle, and playing reads which animation type is
 * running, or null when none is. am is the shared AnimationManager singleton; the test that sets a
 * listener sets it back to null.
 */
package com.galtetix.talkingtom;

import static com.galtetix.talkingtom.TestApp.idle;
import static com.galtetix.talkingtom.TestApp.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final AnimationManager am = AnimationManager.getInstance();

	@Test
	public void theCatComesOnThenTheButtonsShowAndItStands() throws Exception {
		TestApp.firstVisits(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1600);
		// Builds MainActivity from the intent the welcome screen started after 1600 ms, as the
		// launch flow does.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		View items = c.get().findViewById(R.id.items);
		assertEquals("to_come_on", playing());
		assertEquals(View.INVISIBLE, items.getVisibility());
		// The come-on animation ends within 400 ms, after which the buttons show and the cat
		// stands.
		idle(400);
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals("stand", playing());

		// a later resume: the default still, then stand
		c.pause();
		// Pausing stops every animation, so playing reads null.
		assertNull(playing());
		c.resume();
		idle(150);
		assertEquals("stand", playing());
	}

	private void touch(View v, int action, float x, long downTime, long time) {
		MotionEvent e = MotionEvent.obtain(downTime, time, action, x, 100, 0);
		v.dispatchTouchEvent(e);
	}

	@Test
	public void aTapAFlingAndAShakeEachPlayTheirAnimation() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSm = shadowOf(sm);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before MainActivity starts, so it exists when the activity
		// looks for it.
		shadowSm.addSensor(sensor);
		MainActivity main = TestApp.startMain();
		View core = main.findViewById(R.id.coreImg);

		long t = SystemClock.uptimeMillis();
		touch(core, MotionEvent.ACTION_DOWN, 100, t, t);
		touch(core, MotionEvent.ACTION_UP, 100, t, t + 50);
		assertEquals("touch", playing());

		idle(500);
		t = SystemClock.uptimeMillis();
		// Moving 190 px in 20 ms is a fling, which plays slap instead of touch.
		touch(core, MotionEvent.ACTION_DOWN, 10, t, t);
		touch(core, MotionEvent.ACTION_MOVE, 100, t, t + 10);
		touch(core, MotionEvent.ACTION_UP, 200, t, t + 20);
		assertEquals("slap", playing());

		float g = SensorManager.GRAVITY_EARTH;
		// Gravity alone on z, as at rest, must not count as a shake; adding 2g on x does.
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, g}).build());
		assertEquals("slap", playing());
		shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {2 * g, 0, g}).build());
		assertEquals("shake", playing());
		idle(400);
		assertEquals("stand", playing());
	}

	@Test
	public void helpShowsTheOverlayAndItsCloseResumesTheCat() throws Exception {
		MainActivity main = TestApp.startMain();
		main.findViewById(R.id.help).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.helpRoot).getVisibility());
		assertNull(playing());
		main.findViewById(R.id.close).performClick();
		idle(150);
		assertEquals(View.GONE, main.findViewById(R.id.helpRoot).getVisibility());
		assertTrue(main.findViewById(R.id.adYoumi).isClickable());
		assertEquals("stand", playing());
	}

	@Test
	public void theFirstVisitShowsHelpBeforeTheCatComesOn() throws Exception {
		// With the first-visit markers removed, help shows before the cat, and closing it starts
		// to_come_on at once.
		TestApp.firstVisits(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1600);
		MainActivity main = TestApp.follow(welcome);
		idle(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.helpRoot).getVisibility());
		assertNull(playing());
		main.findViewById(R.id.close).performClick();
		assertEquals("to_come_on", playing());
	}

	@Test
	public void theBackKeyAsksCancelResumesAndOkSavesTheLogAndQuits() throws Exception {
		MainActivity main = TestApp.startMain();
		File logDir = new File(TestApp.FILES + "log");
		// Notes the existing log files so only the one written on quitting is counted.
		Set<String> logs = new HashSet<String>(Arrays.asList(logDir.list()));

		main.onBackPressed();
		assertNull(playing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.isQuit), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancel writes no log, and the cat stands again within 150 ms.
		idle(150);
		assertEquals("stand", playing());
		assertEquals(logs, new HashSet<String>(Arrays.asList(logDir.list())));

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(main.isFinishing());
		List<String> after = new ArrayList<String>(Arrays.asList(logDir.list()));
		after.removeAll(logs);
		// OK finishes the activity and leaves exactly one new file ending in .log.
		assertEquals(1, after.size());
		assertTrue(after.get(0).endsWith(".log"));
	}

	@Test
	public void theHistoryPlaysEachAnimationOfATypeOnceBeforeRepeating() throws Exception {
		TestApp.startMain();
		// In each of four rounds, two plays of touch in a row must give different Animation
		// objects.
		for (int i = 0; i < 4; i++) {
			am.playAnimType("touch");
			Animation first = TestApp.current();
			am.playAnimType("touch");
			assertNotSame(first, TestApp.current());
		}
	}

	@Test
	public void aStoppedAnimationDoesNotGoOnAndAMissingTypePlaysNothing() throws Exception {
		TestApp.startMain();
		// Stopping the animation in onPostAnimation keeps it from returning to stand, so nothing
		// plays after slap ends.
		am.setListener(new AnimationManager.AnimationManagerListener() {
			public void onPreAnimation(Animation anim) {}
			public void onPostAnimation(Animation anim) {
				anim.stop();
			}
		});
		am.playAnimType("slap");
		// An unknown type plays nothing and leaves slap running.
		am.playAnimType("no_such_type");
		assertEquals("slap", playing());
		idle(400);
		assertNull(playing());
		// current still holds the stopped slap.
		assertEquals("slap", TestApp.current().getType());

		am.setListener(null);
		am.playAnimType("slap");
		idle(400);
		assertEquals("stand", playing());
	}
}
