package com.galtetix.talkingtom.milk;

import static com.galtetix.talkingtom.TestApp.idle;
import static com.galtetix.talkingtom.TestApp.playing;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtetix.talkingtom.MainActivity;
import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.TestApp;
import com.galtetix.talkingtom.milk.bubble.Bubble;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MilkTest {
	private static final BubbleManager BM = BubbleManager.getInstance();
	private MilkActivity milk;

	/** From the main screen's milk button, up to the bottles shown. */
	private MilkActivity open(boolean first) throws Exception {
		MainActivity main = TestApp.startMain();
		if (first) new File(TestApp.FILES + "first_enter_milk").delete();
		main.findViewById(R.id.milkBtn).performClick();
		milk = TestApp.follow(main);
		run(1500);
		return milk;
	}

	/** Runs the main clock and the bubble thread's looper in 10 ms steps. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 10) {
			long c0 = SystemClock.uptimeMillis();
			shadowOf(BM.getHandler().getLooper()).idleFor(Duration.ofMillis(10));
			long c1 = SystemClock.uptimeMillis();
			idle(0);
			long c2 = SystemClock.uptimeMillis();
			if (c2 - c0 > 10) { System.out.println("DBG jump " + c0 + " " + c1 + " " + c2); new Throwable().printStackTrace(System.out); }
		}
	}

	/** Runs until the cat plays one of types (at most 30 s), tapping every bubble if tap. */
	private String until(boolean tap, String... types) throws Exception {
		for (int t = 0; t < 3000; t++) {
			if (Arrays.asList(types).contains(playing())) return playing();
			if (tap) for (Bubble b : live()) b.getView().performClick();
			if (t < 80) System.out.println("DBG t=" + t + " c=" + SystemClock.uptimeMillis() + " " + playing() + " live=" + live().size() + " ex=" + BM.getBubbleExplodeCount());
			run(10);
		}
		return playing();
	}

	@SuppressWarnings("unchecked")
	private static List<Bubble> live() throws Exception {
		Field f = BubbleManager.class.getDeclaredField("bubbles");
		f.setAccessible(true);
		return new ArrayList<Bubble>((List<Bubble>) f.get(BM));
	}

	private boolean shown(int id) {
		return milk.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		milk.findViewById(id).performClick();
	}

	@Test
	public void game1BottleMakesTheCatBurpBubblesThatATapBursts() throws Exception {
		open(false);
		for (int i = 0; i < 20; i++) { System.out.println("DBG open c=" + SystemClock.uptimeMillis() + " " + playing() + " b1=" + milk.findViewById(R.id.bottle1).getVisibility() + " anim=" + milk.findViewById(R.id.bottle1).getAnimation()); run(100); }
		assertTrue(shown(R.id.bottle1) && shown(R.id.bottle4));
		click(R.id.bottle1);
		assertEquals("drink", playing());
		assertEquals("burp", until(false, "burp"));
		run(700);
		List<Bubble> bubbles = live();
		assertEquals(3, bubbles.size());
		Bubble b = bubbles.get(0);
		int y = b.getY(), x = b.getX();
		run(500);
		assertTrue(b.getView().isShown());
		assertTrue(b.getX() != x || b.getY() != y);
		b.getView().performClick();
		run(300);
		assertFalse(live().contains(b));
		assertEquals(1, BM.getBubbleExplodeCount());
		// 全部砸破：赢
		String r = until(true, "win", "lose");
		System.out.println("DBG " + r + " " + BM.getBubbleExplodeCount() + " " + BM.getBubbleNonBombCount());
		assertEquals("win", r);
		assertEquals(6, BM.getBubbleExplodeCount());
		// 再来一瓶，不砸：输
		until(false, "stand");
		run(1500);
		click(R.id.bottle1);
		assertEquals("lose", until(false, "win", "lose"));
		assertEquals(0, BM.getBubbleExplodeCount());
		assertEquals(6, BM.getBubbleNonBombCount());
	}
}
