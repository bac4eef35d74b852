package com.galtetix.talkingtom.layout;

/**
 * One view of configs/layout/<name>_base_dimen.xml: an R.id field name and its box in the base size.
 */
public class ViewDesc {
	private String id;
	private int x;
	private int y;
	private int width;
	private int height;

	public String getId() {
		return id;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
