package com.galtetix.talkingtom.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * One animation of a theme, filled from configs/avatar_config.xml: its frames (asset paths) shown
 * interval ms apart, then the type that follows it.
 */
public class Animation {
	private String type;
	private int interval;
	private List<String> frames = new ArrayList<String>();
	private String next;
	//被停止后不再继续播放，也不接后续动画
	private transient boolean stopped;

	public String getType() {
		return type;
	}
	public int getInterval() {
		return interval;
	}
	public List<String> getFrames() {
		return frames;
	}
	public String getNext() {
		return next;
	}
	
	public void stop() {
		this.stopped = true;
	}
	public boolean isStopped() {
		return stopped;
	}
	void start() {
		this.stopped = false;
	}
}
