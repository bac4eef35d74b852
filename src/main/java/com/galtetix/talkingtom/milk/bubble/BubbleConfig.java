/*
 * Holds the settings for the bubble game: audio asset base names, start position, move interval
 * and step, the maximum number of bubbles on screen, animation sets, and bubble-to-barrel pairing
 * rules. Bubble reads the audio names through BubbleManager's config. Only initX and initY can be
 * set here; the other values have getters only.
 */
package com.galtetix.talkingtom.milk.bubble;

import com.galtetix.talkingtom.milk.bubble.anim.BubbleAnimation;

import java.util.ArrayList;
import java.util.List;

public class BubbleConfig {

	private String explodeAudio;
	private String bombAudio;
	private String inBarrelAudio;

	public String getExplodeAudio() {
		return explodeAudio;
	}

	public String getBombAudio() {
		return bombAudio;
	}

	public String getInBarrelAudio() {
		return inBarrelAudio;
	}

	private int initX;
	private int initY;

	private int moveInterval;

	private int moveStep;
	
	/**
	 * Both lists start empty, and their getters return the same list objects, so callers fill them
	 * in place.
	 */
	private List<BubbleBarrelMapping> bubbleBarrelMappings = new ArrayList<BubbleConfig.BubbleBarrelMapping>();	
	
	public List<BubbleBarrelMapping> getBubbleBarrelMappings() {
		return bubbleBarrelMappings;
	}

	private int maxBubblesInSreen;

	private List<BubbleAnimation> animations = new ArrayList<BubbleAnimation>();

	public List<BubbleAnimation> getBubbleAnimations() {
		return animations;
	}

	public int getInitX() {
		return initX;
	}

	public int getInitY() {
		return initY;
	}

	public int getMoveInterval() {
		return moveInterval;
	}

	public int getMoveStep() {
		return moveStep;
	}

	public int getMaxBubblesInSreen() {
		return maxBubblesInSreen;
	}

	public void setInitX(int initX) {
		this.initX = initX;
	}

	public void setInitY(int initY) {
		this.initY = initY;
	}
	
	/**
	 * Pairs a bubble with a barrel by name and by resolved int id. The ids default to -1. Bubble
	 * compares bubbleId with its img and barrelId with a barrel Dimension's viewId.
	 */
	public static class BubbleBarrelMapping{
		private String bubble;
		private String barrel;
		
		private int bubbleId = -1;
		private int barrelId = -1;		
		
		public String getBubble() {
			return bubble;
		}
		public String getBarrel() {
			return barrel;
		}
		public int getBubbleId() {
			return bubbleId;
		}
		public void setBubbleId(int bubbleId) {
			this.bubbleId = bubbleId;
		}
		public int getBarrelId() {
			return barrelId;
		}
		public void setBarrelId(int barrelId) {
			this.barrelId = barrelId;
		}
		
	}
	
}
