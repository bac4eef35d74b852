/*
 * Holds the base layout width and height and the two ad SDK id values, which MyContext.init fills
 * from configs/context_config.xml.
 */
package com.galtetix.talkingtom.context;

public class ContextConfig {
	private int baseWidth;
	private int baseHeight;
	private String youmiAppId;
	private String youmiAppSec;

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public String getYoumiAppId() {
		return youmiAppId;
	}

	public String getYoumiAppSec() {
		return youmiAppSec;
	}
}
