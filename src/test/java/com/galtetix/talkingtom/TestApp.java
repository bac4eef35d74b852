package com.galtetix.talkingtom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;

/** Test helper: starts the app as a user does and runs the main thread's clock. */
public class TestApp {
	public static final String FILES = "/data/data/com.galtetix.talkingtom/files/";

	/** Marks the first visits (main, milk, study) as done, or not yet done. */
	public static void firstVisits(boolean first) throws Exception {
		new File(FILES).mkdirs();
		for (String s : new String[] {"main", "milk", "study"}) {
			File f = new File(FILES + "first_enter_" + s);
			if (first) f.delete(); else f.createNewFile();
		}
	}

	/** From the launcher to a MainActivity whose cat has come on (not a first visit). */
	public static MainActivity startMain() throws Exception {
		firstVisits(false);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle(1600);
		MainActivity main = follow(welcome);
		idle(2000);
		return main;
	}

	/** Starts the activity that from asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The type of the animation that is playing, or null when none plays. */
	public static String playing() throws Exception {
		java.lang.reflect.Field f = com.galtetix.talkingtom.animation.AnimationManager.class.getDeclaredField("current");
		f.setAccessible(true);
		com.galtetix.talkingtom.animation.Animation a = (com.galtetix.talkingtom.animation.Animation) f.get(com.galtetix.talkingtom.animation.AnimationManager.getInstance());
		return a == null || a.isStopped() ? null : a.getType();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
