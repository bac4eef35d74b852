/*
 * One action's play count within a scene: its name and how many times addTime has counted it.
 */
package com.galtetix.talkingtom.log.bean;

//动作
public class action {
	private String actionName;
	private int playTimes;

	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
	//多播放一次
	public void addTime() {
		this.playTimes++;
	}
}
