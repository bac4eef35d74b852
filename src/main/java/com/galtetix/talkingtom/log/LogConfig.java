/*
 * Maps the key names the logger records to display names, separately for scenes and actions, and
 * holds the upload address. Logger.init fills it from configs/log_config.xml.
 */
package com.galtetix.talkingtom.log;

import java.util.ArrayList;
import java.util.List;

//日志设置
public class LogConfig {
	private List<Item> sceneItems;
	private List<Item> actionItems;
	private String address;
	
	public LogConfig() {
		sceneItems = new ArrayList<Item>();
		actionItems = new ArrayList<Item>();
	}
	
	public List<Item> getSceneItems() {
		return sceneItems;
	}
	public List<Item> getActionItems() {
		return actionItems;
	}
	
	//根据键名，获取unicode名
	public String getSceneValue(String key) {
		String ret = null;
		
		for (Item item : sceneItems) {
			if (item.getKey().equals(key)) {
				ret = item.getValue();
				break;
			}
		}
		
		return ret;
	}
	public String getActionValue(String key) {
		String ret = null;
		
		for (Item item : actionItems) {
			if (item.getKey().equals(key)) {
				ret = item.getValue();
				break;
			}
		}
		
		return ret;
	}
	
	//获取地址
	public String getAddress() {
		return this.address;
	}
	
	public static class Item {
		//键名
		private String key;
		
		//unicode名
		private String value;
		
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
	}
}
