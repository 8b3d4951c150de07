/*
 * Sends a single request to a camera URL on a new thread for each call, adding a Basic
 * Authorization header only when credentials are given, and prints the response code; failures are
 * printed and never reach the caller.
 */
package com.zy.util;

import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 向摄像机发送设置请求（HTTP GET），在后台线程中进行，因为调用来自点击事件
 */
public class IPDemo {

	/**
	 * B/L 系列：用户名和密码已在url中
	 */
	public void check(String url){
		send(url, null);
	}

	/**
	 * H&M 系列：以HTTP Basic方式认证
	 */
	public void checkH(String url, String user, String pwd){
		send(url, Base64.encodeToString((user + ":" + pwd).getBytes(), Base64.NO_WRAP));
	}

	private void send(final String url, final String auth){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try{
					conn = (HttpURLConnection) new URL(url).openConnection();
					if(auth != null){
						conn.setRequestProperty("Authorization", "Basic " + auth);
					}
					// getResponseCode is what connects and sends the request, so without it
					// nothing would reach the camera.
					System.out.println("IPDemo: " + url + " -> " + conn.getResponseCode());
				}catch(IOException ex){
					ex.printStackTrace();
				}finally{
					if(conn != null) conn.disconnect();
				}
			}
		}).start();
	}
}
