/*
 * Plays a milk's sequence of burps, each pairing an animation type with a bubble count, through
 * the shared AnimationManager and BubbleManager singletons. burp() starts the current burp's
 * animation and installs a listener; each time an animation of that type completes, the listener
 * shoots the burp's bubbles and advances burpIndex. After the last burp the listener is cleared
 * and animAfterBurp plays. Because burpIndex persists between calls, reset() is what lets the
 * sequence replay from the start.
 */
package com.galtetix.talkingtom.milk;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;
import com.galtetix.talkingtom.milk.bubble.anim.TranslateAnim;

import java.util.ArrayList;
import java.util.List;

/**
 * 奶
 */
public class Milk {

	public static final String TYPE_GAME1 = "game1";
	public static final String TYPE_GAME2 = "game2";
	public static final String TYPE_GAME3 = "game3";
	public static final String TYPE_NONE = "none";

	private String brand;
	private List<Burp> burps;
	private int click;
	private String animAfterBurp;
	/**
	 * Position of the burp to play next; it ranges from 0 to burps.size(), where size means all
	 * burps are done.
	 */
	private int burpIndex;
	private Runnable burpAnimRunnable;
	private String playType = TYPE_NONE;
	private boolean isContainBomb;
	private boolean isAllowUserMove;

	private List<TranslateAnim.Dimension> moveDimensions;
	private List<TranslateAnim.Dimension> barrelDimensions;

	public String getPlayType() {
		return playType;
	}

	public Milk() {
		burps = new ArrayList<Burp>();
	}

	public void reset() {
		this.burpIndex = 0;
	}

	public void setContainBomb(boolean isContainBomb) {
		this.isContainBomb = isContainBomb;
	}
	
	public void setMoveDimensions(List<TranslateAnim.Dimension> moveDimensions) {
		this.moveDimensions = moveDimensions;
	}
	
	public void setBarrelDimensions(List<TranslateAnim.Dimension> barrelDimensions) {
		this.barrelDimensions = barrelDimensions;
	}

	/**
	 * Returns false when no burps remain, after playing animAfterBurp; otherwise returns true once
	 * the current burp's animation is started.
	 */
	public boolean burp() {
		if (burpIndex >= burps.size()) {
			AnimationManager.getInstance().setListener(null);
			AnimationManager.getInstance().playAnimType(animAfterBurp);
			return false;
		} else {
			AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {

				@Override
				public void onPreAnimation(Animation anim) {
				}

				@Override
				public void onPostAnimation(Animation anim) {
					if (anim.getType().equals(burps.get(burpIndex).getAnim()) && burpIndex < burps.size()) {
						BubbleManager.getInstance().shoot(burps.get(burpIndex).bubbleNum, moveDimensions, barrelDimensions, -1);
						burpIndex++;
						// With 3 burps, the third completion lands here: burpIndex reaches 3, the
						// listener is removed and the closing animation plays.
						if (burpIndex == burps.size()) {
							anim.stop();
							AnimationManager.getInstance().setListener(null);
							AnimationManager.getInstance().playAnimType(animAfterBurp);
						}
					}
				}
			});

			// Bombs are never enabled for the first burp, only from the second onward.
			BubbleManager.getInstance().setContainBomb(isContainBomb && burpIndex > 0);
			BubbleManager.getInstance().setAllowUserMove(isAllowUserMove);
			BubbleManager.getInstance().enableWork();
			AnimationManager.getInstance().playAnimType(burps.get(burpIndex).getAnim());
		}
		return true;
	}

	public void setAnimAfterBurp(String animAfterBurp) {
		this.animAfterBurp = animAfterBurp;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public String getBrand() {
		return brand;
	}

	public List<Burp> getBurps() {
		return burps;
	}

	public int getClick() {
		return click;
	}

	/**
	 * Sums bubbleNum over all burps, so burps of 2 and 3 bubbles give 5, and an empty list gives
	 * 0.
	 */
	public int getBubbleCount() {
		int bubbleCount = 0;
		for (Burp burp : burps) {
			bubbleCount += burp.getBubbleNum();
		}
		return bubbleCount;
	}

	/**
	 * burpIndex is kept as it is, so reset() is needed before the sequence can play again from the
	 * first burp.
	 */
	public void stopBurp() {
		AnimationManager.getInstance().setListener(null);
		MyContext.getInstance().getHandler().removeCallbacks(burpAnimRunnable);
	}

	public static interface MilkListener {
		/**
		 * Milk事件结束时触发
		 * 
		 * @param milk
		 */
		void onBurpFinish(Milk milk);
	}

	public static class Burp {
		private String anim;
		private int bubbleNum;

		public String getAnim() {
			return anim;
		}

		public int getBubbleNum() {
			return bubbleNum;
		}
	}
}
