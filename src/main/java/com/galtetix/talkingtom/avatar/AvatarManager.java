/*
 * Loads the cat's themes and animations by parsing the asset configs/avatar_config.xml into an
 * Avatar through XmlToolW3CAndroid. MyContext must already hold a context when init runs.
 */
package com.galtetix.talkingtom.avatar;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.IOException;

//形象管理
public class AvatarManager {
	private static AvatarManager instance = new AvatarManager();
	private AvatarManager() {}
	public static AvatarManager getInstance() {
		return instance;
	}
	
	private Avatar avatar;
	
	public void init() {
		try {
			avatar = (Avatar) XmlToolW3CAndroid.getInstance().toBean(MyContext.getInstance().getContext()
					.getAssets().open("configs/avatar_config.xml"), Avatar.class, null);
		} catch (IOException e) {
			// A read failure is only logged and leaves avatar as it was.
			e.printStackTrace();
		}
	}
	
	public Avatar getAvatar() {
		return avatar;
	}
	
	public void destroy() {
		avatar = null;
	}
}
