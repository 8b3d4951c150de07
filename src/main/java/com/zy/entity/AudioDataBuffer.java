/*
 * One reusable audio slot of up to 2048 bytes, with its length, type and use state.
 */
package com.zy.entity;

public class AudioDataBuffer {
	public byte[] data=new byte[2048];
	public int length;   //数组长度
	public char type;  
	public int nstatus = 0;   //表示为未用
	
}
