/*
 * Tracks time spent in one scene and the actions played there. enter stamps the clock and leave
 * adds the elapsed time, so repeated visits add up; entering at 10,000 ms and leaving at 13,500 ms
 * adds 3,500 ms.
 */
package com.galtetix.talkingtom.log.bean;

import java.util.ArrayList;
import java.util.List;

//场景
public class scene {
	private String sceneName;
	private long totalTime;
	private List<action> actionList = new ArrayList<action>();
	//进入的时间，不写入日志
	private transient long enterTime;

	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	public List<action> getActionList() {
		return actionList;
	}
	
	public void enter() {
		this.enterTime = System.currentTimeMillis();
	}
	
	public void leave() {
		this.totalTime += System.currentTimeMillis() - this.enterTime;
	}
}
