/*
 * Tests StudyActivity, a ten-card quiz reached from the main screen's study button. cardName()
 * works out the expected answer from the shown card's drawable entry name, and the tests find the
 * right choice by comparing that with the three choice texts. Choice backgrounds are checked by
 * drawable resource id through Robolectric shadows. After each answer, TestApp.idle(400) lets the
 * cat's reaction end so the next card is shown.
 */
package com.galtetix.talkingtom.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.MainActivity;
import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.TestApp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {
	/**
	 * The three answer views, indexed 0 to 2 by the tests.
	 */
	private static final int[] CHOICES = {R.id.choice1, R.id.choice2, R.id.choice3};

	private static StudyActivity open(MainActivity main) throws Exception {
		main.findViewById(R.id.studyBtn).performClick();
		return TestApp.follow(main);
	}

	/** The name of the sport on the card shown, from its drawable's name: study_card_field_hockey → R.string.FieldHockey. */
	private static String cardName(StudyActivity s) {
		Resources r = s.getResources();
		// The shadow keeps the resource id that the card's drawable was loaded from.
		int res = shadowOf(((ImageView) s.findViewById(R.id.entry)).getDrawable()).getCreatedFromResId();
		String n = "";
		for (String w : r.getResourceEntryName(res).substring("study_card_".length()).split("_")) {
			n += Character.toUpperCase(w.charAt(0)) + w.substring(1);
		}
		// getIdentifier returns 0 when no such string exists, and getString(0) then throws, so a
		// card without a matching name fails the test.
		return s.getString(r.getIdentifier(n, "string", s.getPackageName()));
	}

	private static String text(StudyActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static int bg(StudyActivity s, int id) {
		return shadowOf(s.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static boolean shown(StudyActivity s, int id) {
		return s.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void quizOfTenCardsEndsWithTheRightCount() throws Exception {
		StudyActivity s = open(TestApp.startMain());
		// Without TestApp.firstVisits(true) the hint stays hidden and the start button is shown.
		assertFalse(shown(s, R.id.hintRoot));
		s.findViewById(R.id.start).performClick();
		assertFalse(shown(s, R.id.start));
		for (int k = 0; k < 10; k++) {
			// The remaining count runs from 10 down to 1.
			assertEquals(String.valueOf(10 - k), text(s, R.id.remainderText));
			// right ends as the index of the choice whose text is the card's name.
			int right = 0;
			while (!text(s, CHOICES[right]).equals(cardName(s))) right++;
			// k = 0, 3, 6 and 9 give 4 wrong and 6 right answers, which is the count checked
			// below; (right + 1) % 3 always points to a different choice.
			int tap = k % 3 == 0 ? (right + 1) % 3 : right; // cards 1, 4, 7, 10 answered wrong
			s.findViewById(CHOICES[tap]).performClick();
			assertEquals(tap == right ? "right" : "wrong", TestApp.playing());
			// After a tap, the right choice is always marked right, and a wrongly tapped choice is
			// also marked wrong.
			assertEquals(R.drawable.study_option_right, bg(s, CHOICES[right]));
			if (tap != right) assertEquals(R.drawable.study_option_wrong, bg(s, CHOICES[tap]));
			TestApp.idle(400); // the cat's right/wrong ends, the next card comes
		}
		assertTrue(shown(s, R.id.result));
		assertFalse(shown(s, R.id.choices));
		// Ten answers bring up the result with the choices hidden; cancel returns to the start
		// button, and home finishes the activity.
		assertEquals("6", text(s, R.id.rightCount));
		s.findViewById(R.id.cancel).performClick();
		assertFalse(shown(s, R.id.result));
		assertTrue(shown(s, R.id.start));
		s.findViewById(R.id.home).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void noCardTwiceAndChoicesHoldTheCardsNameOnce() throws Exception {
		StudyActivity s = open(TestApp.startMain());
		// Three quizzes in a row check that each new quiz draws its cards afresh; the set of seen
		// cards starts empty for each one.
		for (int quiz = 0; quiz < 3; quiz++) {
			s.findViewById(R.id.start).performClick();
			Set<String> cards = new HashSet<String>();
			for (int k = 0; k < 10; k++) {
				String name = cardName(s);
				assertTrue(name, cards.add(name));
				Set<String> names = new HashSet<String>();
				int own = 0;
				for (int id : CHOICES) {
					assertEquals(R.drawable.study_option_default, bg(s, id));
					names.add(text(s, id));
					if (text(s, id).equals(name)) own++;
				}
				// Exactly one choice holds the card's name, and the three names are all different.
				assertEquals(1, own);
				assertEquals(3, names.size());
				// Taps choice k % 3 whether or not it is right, since only the drawing of cards is
				// under test.
				s.findViewById(CHOICES[k % 3]).performClick();
				TestApp.idle(400);
			}
			// Cancel closes the result so that start can be clicked again.
			s.findViewById(R.id.cancel).performClick();
		}
	}

	@Test
	public void firstVisitShowsTheHintAndItsCloseStarts() throws Exception {
		MainActivity main = TestApp.startMain();
		TestApp.firstVisits(true);
		StudyActivity s = open(main);
		assertTrue(shown(s, R.id.hintRoot));
		assertNotNull(s.findViewById(R.id.hintBg).getBackground());
		assertFalse(shown(s, R.id.start));
		s.findViewById(R.id.close).performClick();
		assertFalse(shown(s, R.id.hintRoot));
		assertTrue(shown(s, R.id.start));
		// Opening the screen a second time from the same main screen shows no hint.
		assertFalse(shown(open(main), R.id.hintRoot)); // not on the next visit
	}
}
