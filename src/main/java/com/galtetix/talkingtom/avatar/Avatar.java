package com.galtetix.talkingtom.avatar;

import com.galtetix.talkingtom.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * The cat's animation set, filled from configs/avatar_config.xml: its themes, each with its
 * animations and its stills (R.drawable names).
 */
public class Avatar {
	private List<Theme> themes = new ArrayList<Theme>();

	public Theme getTheme(String name) {
		for (Theme t : themes) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	public static class Theme {
		private String name;
		private List<Animation> animations = new ArrayList<Animation>();
		private List<Still> stills = new ArrayList<Still>();

		public List<Animation> getAnimations() {
			return animations;
		}
		
		public String getStillImg(String name) {
			for (Still s : stills) {
				if (s.name.equals(name)) {
					return s.img;
				}
			}
			return null;
		}
	}

	public static class Still {
		private String name;
		private String img;
	}
}
