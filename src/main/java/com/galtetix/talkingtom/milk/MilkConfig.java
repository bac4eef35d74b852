/*
 * Holds the milk scene's settings as filled from the XML config: animation type names for each
 * stage, the background audio name and the list of milks; a new instance starts with an empty milk
 * list.
 */
package com.galtetix.talkingtom.milk;

import java.util.ArrayList;
import java.util.List;

public class MilkConfig {

	private String animEnter;
	private String animLeave;
	private String animDrink;
	private String animAfterBurp;
	private String animGameWin;
	private String animGameLose;
	private String audioBg;
	
	private List<Milk> milks;
	
	public MilkConfig(){
		milks=new ArrayList<Milk>();
	}
	
	public String getAnimEnter(){
		return animEnter;
	}
	
	public String getAnimLeave(){
		return animLeave;
	}
	
	public List<Milk> getMilks(){
		return milks;
	}

	public String getAnimDrink() {
		return animDrink;
	}

	public String getAnimAfterBurp() {
		return animAfterBurp;
	}
	
	public String getAnimGameWin() {
		return animGameWin;
	}
	
	public String getAnimGameLose() {
		return animGameLose;
	}
	
	public String getAudioBg() {
		return audioBg;
	}
}
