/*
 * Small file helpers: mkdirs creates a directory together with any missing parents, and writeData
 * replaces a file's contents with the given bytes. writeData closes the stream even if the write
 * fails, and its failures are only printed.
 */
package com.galtetix.talkingtom.util;

import java.io.FileOutputStream;
import java.io.IOException;

//文件工具
public class FileTool {
	private static FileTool instance = new FileTool();
	private FileTool() {}
	public static FileTool getInstance() {
		return instance;
	}
	
	//创建目录
	public void mkdirs(String dir) {
		new java.io.File(dir).mkdirs();
	}
	
	//写入数据（覆盖）
	public void writeData(String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
