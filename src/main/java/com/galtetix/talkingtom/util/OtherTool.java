/*
 * Decodes a drawable resource by id into a Bitmap through the context's resources.
 */
package com.galtetix.talkingtom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class OtherTool {
	//读取图片资源
	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
