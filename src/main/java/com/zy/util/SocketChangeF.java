/*
 * Sends a text package over a plain TCP socket to a camera device and reads one reply. getData
 * uses a camera_control.cgi URL, with the user and password encoded, as that package and reports
 * success when any non-empty reply comes back.
 */
package com.zy.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;

/*
 * Socket交互数据：H8/P8设备的Socket交互，主要用于移动视频转换头的转换
 */
public class SocketChangeF {

	/**
	 * 将数据传至指定的Socket服务器端，并接受返回
	 * @param ip：HVC的Ip地址
	 * @param port：HVC的端口号
	 * @param strPackage：需要发送的数据包
	 * @return：如果返回为空，则未取得Socket通信
	 */
	public String sendToServer(String ip,int port ,String strPackage ){
		Socket mSocket = null;
		InputStream inStream= null;
		OutputStream outStream=null;
		String receiveHvcString = null;
		
		try{
			mSocket = new Socket(ip, port );
			outStream = mSocket.getOutputStream();
			// Uses the platform default charset, and the URL text is written as raw bytes with no
			// request line or headers added.
			byte buffer[] = strPackage.getBytes();			
			outStream.write(buffer);
			
			inStream = mSocket.getInputStream();//取得输入流，接受从服务器端发送过来的数据
			byte[] inputdata = new byte[1024];
			// One read returns at most 1024 bytes, so a longer reply is cut; if the stream ends
			// first, read gives -1, the String constructor throws and the catch returns "".
			int len = inStream.read(inputdata);	//先读出字节流到缓冲区中。
			receiveHvcString = new String(inputdata,0,len);	//转换为字符串
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}finally{
			try{
				if(inStream != null) inStream.close();//没读完的东西，扔掉没关系
				if(outStream != null) outStream.close();
				if(mSocket != null) mSocket.close();
			}catch(Exception exin){
				exin.printStackTrace();
			}
		}
		
		return receiveHvcString;
	}
	
	
	/**
	 * 
	 * @param ip：HVC的IP地址
	 * @param port:HVC的端口号
	 * @param user：用户名
	 * @param pwd:密码
	 * @param param:参数
	 * @param value：参数的值
	 * @return：是否传值成功
	 */
	public boolean getData(String ip,int port ,String user,String pwd,int param,int value){
		boolean receive = false;
		String strPackage = "http://"+ip+":"+port+"/camera_control.cgi?user="+encodeQueryValue(user)+"&pwd="+encodeQueryValue(pwd)+"&param="+param+"&value="+value;
		String strString = sendToServer(ip, port, strPackage);
		if(strString != null && !strString.isEmpty()){
			receive = true;
		}
		return receive;
	}
	
	/**
	 * Percent-encodes a query value as UTF-8; null stays null, which the concatenation in getData
	 * writes as the text null.
	 */
	private static String encodeQueryValue(String value){
		if(value == null){
			return null;
		}
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException ex){
			return value;
		}
	}
	
	
}
