package com.galtetix.talkingtom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		started.clear();
		Activity welcome = start(Robolectric.buildActivity(WelcomeActivity.class));
		idle(1600);
		MainActivity main = follow(welcome);
		idle(2000);
		return main;
	}

	private static final Map<Activity, ActivityController<?>> started = new HashMap<Activity, ActivityController<?>>();

	private static Activity start(ActivityController<?> c) {
		started.put(c.setup().get(), c);
		return c.get();
	}

	/** Starts the activity that from asked for, pausing from as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<?> c = started.remove(from);
		if (c != null && !from.isFinishing()) c.pause();
		return (T) start(Robolectric.buildActivity(cls, next));
	}

	/** The animation AnimationManager played last. */
	public static Animation current() throws Exception {
		Field f = AnimationManager.class.getDeclaredField("current");
		f.setAccessible(true);
		return (Animation) f.get(AnimationManager.getInstance());
	}

	/** The type of the animation that is playing, or null when none plays. */
	public static String playing() throws Exception {
		Animation a = current();
		return a == null || a.isStopped() ? null : a.getType();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
