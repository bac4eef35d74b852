/*
 * Drives MilkActivity under Robolectric with the Choreographer paused, so animations move only as
 * the test moves the clock. run() advances time in 10 ms slices, idling the BubbleManager
 * handler's looper and then the main looper through TestApp.idle, so bubble motion and the cat's
 * animations stay in step. until() repeats that while polling TestApp.playing(), and live() copies
 * BubbleManager's private bubble list by reflection. BM is a shared singleton, so its counters are
 * read right after each game. The tests cover the four bottles, the back and home buttons, the
 * first-visit hint and music that is still being prepared when the screen is left.
 */
package com.galtetix.talkingtom.milk;

import static com.galtetix.talkingtom.TestApp.idle;
import static com.galtetix.talkingtom.TestApp.playing;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.galtetix.talkingtom.MainActivity;
import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.TestApp;
import com.galtetix.talkingtom.milk.bubble.Bubble;
import com.galtetix.talkingtom.milk.bubble.BubbleConfig;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MilkTest {
	/**
	 * The one BubbleManager instance; its handler's looper is the bubble thread, which run() has
	 * to idle.
	 */
	private static final BubbleManager BM = BubbleManager.getInstance();
	private MainActivity main;
	private MilkActivity milk;

	/** From the main screen's milk button, until the bottles are in. */
	private void open(boolean first) throws Exception {
		// 帧只随时钟走，动画不会一下子跳完
		ShadowChoreographer.setPaused(true);
		main = TestApp.startMain();
		// Deleting this file makes MilkActivity treat the visit as the first one and show the
		// hint.
		if (first) new File(TestApp.FILES + "first_enter_milk").delete();
		main.findViewById(R.id.milkBtn).performClick();
		// TestApp.follow brings up the activity that the click started.
		milk = TestApp.follow(main);
		// 1500 ms is long enough for the bottles to finish coming in.
		run(1500);
	}

	/** Runs the clock in 10 ms steps: the bubble thread's looper, then the main one. */
	private static void run(long ms) {
		// For example, run(1500) takes 150 steps, and each step gives the bubble looper 10 ms and
		// then idles the main looper.
		for (long t = 0; t < ms; t += 10) {
			// idleFor moves the background looper's clock, so bubbles that are delayed or moving
			// get their messages.
			shadowOf(BM.getHandler().getLooper()).idleFor(Duration.ofMillis(10));
			idle(0);
		}
	}

	/** Runs until the cat plays one of types (30 s at most); taps every bubble if tap. */
	private static String until(boolean tap, String... types) throws Exception {
		// 3000 steps of 10 ms is the 30 s cap; callers assert on the returned animation, so a
		// timeout shows up as a wrong name.
		for (int t = 0; t < 3000 && !Arrays.asList(types).contains(playing()); t++) {
			// live() returns a copy, so bubbles that burst during the loop do not change the list
			// being walked.
			if (tap) for (Bubble b : live()) b.getView().performClick();
			run(10);
		}
		return playing();
	}

	@SuppressWarnings("unchecked")
	private static List<Bubble> live() throws Exception {
		Field f = BubbleManager.class.getDeclaredField("bubbles");
		f.setAccessible(true);
		// Copying keeps later adds and removes in BubbleManager from changing a list the test is
		// holding.
		return new ArrayList<Bubble>((List<Bubble>) f.get(BM));
	}

	private boolean shown(int id) {
		return milk.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		milk.findViewById(id).performClick();
	}

	/** Drags the bubble by touch until it lies inside the barrel. */
	private void drag(Bubble b, int barrelId) {
		View v = milk.findViewById(barrelId);
		touch(b, MotionEvent.ACTION_DOWN, 0, 0);
		run(20);
		// Offsets are relative to the bubble: with barrel left 100, width 80, bubble width 40 and
		// bubble x 30, dx = 100 + 20 − 30 = 90, which centres the bubble over the barrel and
		// places it 5 px below the barrel's top.
		int dx = v.getLeft() + (v.getWidth() - b.getWidth()) / 2 - b.getX(), dy = v.getTop() + 5 - b.getY();
		touch(b, MotionEvent.ACTION_MOVE, dx, dy);
		touch(b, MotionEvent.ACTION_MOVE, dx, dy);
		run(50);
	}

	private static void touch(Bubble b, int action, float x, float y) {
		// The event's x and y are in the bubble view's own coordinates, so the MOVE offsets are
		// measured from the DOWN at 0, 0.
		b.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void game1BottleMakesTheCatBurpBubblesThatATapBursts() throws Exception {
		open(false);
		assertTrue(shown(R.id.bottle1) && shown(R.id.bottle4));
		click(R.id.bottle1);
		assertEquals("drink", playing());
		// A bottle first plays "drink", and a burp follows on its own without any taps.
		assertEquals("burp", until(false, "burp"));
		run(700);
		List<Bubble> bubbles = live();
		// 700 ms after the burp, the first burp's three bubbles are out and the bottle used is
		// hidden.
		assertEquals(3, bubbles.size());
		assertFalse(shown(R.id.bottle1));
		Bubble b = bubbles.get(0);
		int x = b.getX(), y = b.getY();
		run(500);
		assertTrue(b.getView().isShown());
		// The bubble must have moved within 500 ms.
		assertTrue(b.getX() != x || b.getY() != y);
		b.getView().performClick();
		run(50);
		// 50 ms after a tap the bubble shows the first explosion frame, and 300 ms later it has
		// left the list.
		assertEquals(R.drawable.explode_1, b.getImg());
		run(300);
		assertFalse(live().contains(b));
		assertEquals(1, BM.getBubbleExplodeCount());
		// 两个嗝的泡泡都砸破：赢
		assertEquals("win", until(true, "win", "lose"));
		// 6 is the first burst plus the five taps made during until(), covering all bubbles of
		// both burps.
		assertEquals(6, BM.getBubbleExplodeCount());
		// 再喝一瓶，一个也不砸：输（少于80%）
		until(false, "stand");
		// After "stand" the bottles need 1500 ms to come back in.
		run(1500);
		assertTrue(shown(R.id.bottle1));
		click(R.id.bottle1);
		assertEquals("lose", until(false, "win", "lose"));
		// The counters restart for each game: 0 burst out of 6 non-bomb bubbles.
		assertEquals(0, BM.getBubbleExplodeCount());
		assertEquals(6, BM.getBubbleNonBombCount());
	}

	@Test
	public void game2CountsVanishedBubblesAndBombsAndLosesAtThreePoints() throws Exception {
		open(false);
		click(R.id.bottle2);
		until(false, "burp");
		// Game 2 shows the wrong-count panel once the burp starts.
		assertTrue(shown(R.id.wrongBg));
		// 第一嗝三个泡泡消失：1.5点；第二嗝带一个炸弹
		assertEquals("after_burp", until(false, "after_burp"));
		// After the first burp's bubbles vanish, only the first wrong mark is shown.
		assertTrue(shown(R.id.wrong1) && !shown(R.id.wrong2));
		run(700);
		// The first live bubble of the second burp is the bomb, and its bomb image is shown.
		Bubble bomb = live().get(0);
		assertTrue(bomb.isBomb() && bomb.getView().findViewById(R.id.bomb).isShown());
		bomb.getView().performClick();
		run(400);
		assertEquals(1, BM.getBubbleBombExplodeCount());
		// Bursting the bomb counts against the player, so a second wrong mark appears.
		assertTrue(shown(R.id.wrong2) && !shown(R.id.wrong3));
		// 再消失一个：3点，输，其余泡泡随之消失
		assertEquals("lose", until(false, "lose"));
		assertTrue(shown(R.id.wrong3));
		run(400);
		// Once the game is lost, the bubbles still out are cleared within 400 ms.
		assertTrue(live().isEmpty());
		until(false, "enter");
		// The next "enter" hides the wrong panel again.
		assertFalse(shown(R.id.wrongBg) || shown(R.id.wrong3));
	}

	@Test
	public void game3BubbleDraggedIntoItsBarrelIsARightPickAndIntoAnotherAWrongOne() throws Exception {
		open(false);
		click(R.id.bottle3);
		until(false, "burp");
		// 800 ms after the burp, game 3's barrels are shown with two bubbles out.
		run(800);
		assertTrue(shown(R.id.barrelGroup));
		List<Bubble> bubbles = live();
		assertEquals(2, bubbles.size());
		int[] own = new int[2];
		// Each bubble's own barrel is found by matching its image id in the config's
		// bubble-to-barrel mappings; if nothing matches, own[i] stays 0.
		for (int i = 0; i < 2; i++)
			for (BubbleConfig.BubbleBarrelMapping m : BM.getConfig().getBubbleBarrelMappings())
				if (m.getBubbleId() == bubbles.get(i).getImg()) own[i] = m.getBarrelId();
		drag(bubbles.get(0), own[0]);
		assertEquals(Bubble.PICK_RIGHT, bubbles.get(0).getPickType());
		assertEquals(1, BM.getBubblePickCount());
		// barrel1 is used as the wrong target unless it is the bubble's own barrel, in which case
		// barrel4 is used.
		drag(bubbles.get(1), own[1] == R.id.barrel1 ? R.id.barrel4 : R.id.barrel1);
		assertEquals(Bubble.PICK_WRONG, bubbles.get(1).getPickType());
		// A wrong pick leaves the pick count at 1 and makes the device vibrate.
		assertEquals(1, BM.getBubblePickCount());
		assertTrue(shadowOf((Vibrator) milk.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// 第二嗝的泡泡都没放进桶：1/5 不到80%，输
		assertEquals("lose", until(false, "win", "lose"));
		assertFalse(shown(R.id.barrelGroup));
	}

	@Test
	public void theNoneBottleBackHomeAndTheBackKey() throws Exception {
		open(false);
		click(R.id.bottle4);
		assertTrue(shown(R.id.comingSoon));
		assertEquals("stand", playing());
		// "Coming soon" stays up between 4.9 and 5.1 s.
		run(4900);
		assertTrue(shown(R.id.comingSoon));
		run(200);
		assertFalse(shown(R.id.comingSoon));
		// back：停下游戏，奶瓶重新进场
		click(R.id.bottle1);
		until(false, "burp");
		run(800);
		// While a game runs the other bottles are hidden and bubbles are out.
		assertFalse(shown(R.id.bottle2) || live().isEmpty());
		click(R.id.back);
		// Back plays "enter" at once; after 1500 ms the bubbles are gone and the bottles are back
		// and clickable.
		assertEquals("enter", playing());
		run(1500);
		assertTrue(live().isEmpty());
		assertTrue(shown(R.id.bottle1) && shown(R.id.bottle2) && milk.findViewById(R.id.bottle1).isClickable());
		click(R.id.home);
		assertTrue(milk.isFinishing());
		// The screen is opened again to check that the back key also finishes it.
		main.findViewById(R.id.milkBtn).performClick();
		milk = TestApp.follow(main);
		milk.onBackPressed();
		assertTrue(milk.isFinishing());
	}

	@Test
	public void leavingBeforeTheMusicIsReadyLeavesNoMusicPlaying() throws Exception {
		// The latch holds back player creation on any thread other than the main one until the
		// activity has been paused.
		final CountDownLatch left = new CountDownLatch(1);
		// Every media source reports a 1000 ms duration, so preparing succeeds under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// 后台线程里的播放器等到离开之后才造好
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					left.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		TestApp.startMain();
		// setup() takes the activity through create, start and resume before it is paused.
		ActivityController<MilkActivity> c = Robolectric.buildActivity(MilkActivity.class).setup();
		c.pause();
		left.countDown();
		// Gives the background thread real time to finish building the player after the latch
		// opens.
		Thread.sleep(1000);
		Field mp = MilkActivity.class.getDeclaredField("mp");
		mp.setAccessible(true);
		// The private mp field is read by reflection; the player built late must not be playing.
		assertFalse(((MediaPlayer) mp.get(c.get())).isPlaying());
	}

	@Test
	public void theFirstVisitShowsTheHintWhoseCloseStartsTheGame() throws Exception {
		open(true);
		assertTrue(shown(R.id.hintRoot));
		// The hint screen has a background, and the bottles stay hidden until the hint is closed.
		assertNotNull(milk.findViewById(R.id.hintBg).getBackground());
		assertFalse(shown(R.id.bottle1));
		click(R.id.close);
		assertFalse(shown(R.id.hintRoot));
		// Closing the hint starts the game at once with "enter", and the bottles are in 1500 ms
		// later.
		assertEquals("enter", playing());
		run(1500);
		assertTrue(shown(R.id.bottle1) && shown(R.id.bottle4));
	}
}
