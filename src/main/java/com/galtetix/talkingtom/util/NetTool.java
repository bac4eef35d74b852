/*
 * POSTs bytes to an address and tells each registered listener the outcome, with one callback per
 * listener for each send.
 */
package com.galtetix.talkingtom.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

//网络工具：POST数据，结果告诉监听者
public class NetTool {
	private List<NetToolListener> listeners = new ArrayList<NetToolListener>();
	
	public void addListener(NetToolListener listener) {
		listeners.add(listener);
	}
	
	//发送（同步，调用者在后台线程）：200成功，其他状态失败，异常出错
	public void sendData(String address, byte[] data) {
		int code;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
				// The response code is read only after the body is written and closed; reading it
				// waits for the server's reply.
				code = conn.getResponseCode();
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			for (NetToolListener l : listeners) {
				l.netError();
			}
			// An error ends the send here, so listeners never get a success or failure call for
			// it.
			return;
		}
		for (NetToolListener l : listeners) {
			if (code == HttpURLConnection.HTTP_OK) {
				l.netOperationSuccess();
			} else {
				l.netOperationFail();
			}
		}
	}
	
	public interface NetToolListener {
		void netOperationSuccess();
		void netOperationFail();
		void netError();
	}
}
