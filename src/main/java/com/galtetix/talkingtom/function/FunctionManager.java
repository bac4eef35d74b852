/*
 * Stops running game parts on destroy; destroy stops BubbleManager and nothing else.
 */
package com.galtetix.talkingtom.function;

import com.galtetix.talkingtom.milk.bubble.BubbleManager;

//功能管理
public class FunctionManager {
	private static FunctionManager instance = new FunctionManager();
	private FunctionManager() {}
	public static FunctionManager getInstance() {
		return instance;
	}
	
	//停止正在运行的游戏部件
	public void destroy() {
		BubbleManager.getInstance().stop();
	}
}
