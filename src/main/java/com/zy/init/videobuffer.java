/*
 * Output buffer for one frame, with a handle and two-entry width and height arrays.
 */
package com.zy.init;

public class videobuffer {
	static final int MAX_FRAMEBUF = 2764800;
	public byte[] bufOut = new byte[MAX_FRAMEBUF];

	public int nHandle;
	public int  [] widthout = new int[2];
	public int [] hightout = new int[2];
}
