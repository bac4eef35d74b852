/*
 * Holds one session's usage data: the device's type, version and code, when the app opened and how
 * long it ran, plus the scenes visited.
 */
package com.galtetix.talkingtom.log.bean;

import java.util.ArrayList;
import java.util.List;

//一次使用的数据（类名即上传的xml标签）
public class activeDataCollect {
	private String mobileType;
	private String version;
	private String mobileCode;
	private long openTime;
	private long useTime;
	/**
	 * Returned as the live list, so callers add scenes to it directly, since there is no setter.
	 */
	private List<scene> sceneList = new ArrayList<scene>();

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}
	public long getOpenTime() {
		return openTime;
	}
	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}
	public long getUseTime() {
		return useTime;
	}
	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}
	public List<scene> getSceneList() {
		return sceneList;
	}
}
