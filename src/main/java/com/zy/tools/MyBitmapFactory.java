/*
 * Builds an opaque ARGB_8888 Bitmap from a packed RGB byte buffer, first turning each three-byte
 * group into one int pixel.
 */
package com.zy.tools;

import android.graphics.Bitmap;

public class MyBitmapFactory {
	public static Bitmap createMyBitmap(byte[] dataR,int Width,int Height) 
	{
		// Width*Height*3 is the number of bytes read from dataR. Null is returned when the
		// conversion rejects that size or createBitmap throws.
		int[] imgdata = convertByteToColor(dataR, Width*Height*3);
	    Bitmap image = null;
	    if (imgdata == null) {  
	        return image;
	    }
	    try {  
	        image = Bitmap.createBitmap(imgdata, 0, Width, Width, Height, Bitmap.Config.ARGB_8888);
	    } catch (Exception e) {  
	    }
	    return image;
	}
	
	private static int[] convertByteToColor(byte[] data,int nSize)
	{  
	    int size = nSize;
	    int k = 0;
	    // Input is capped at 1 MiB, so 640x480 (921600 bytes) converts but 640x640 (1228800 bytes)
	    // yields null.
	    if (size <=0 ||size > 1024*1024) {
	    	return null;
		}
	    int div = size % 3;
	    if (div != 0) {
	        k = 1;
	    }
	    if (k != 0) {
	        //如果不是3的整数倍，最后余下1个字节时，直接设置为黑色像素
	        int[] color = new int[size / 3 +k];
	        int alpha = 0xFF << 24; 
	        for (int i = 0; i < color.length - 1; i++) {
	            // Bytes are signed, so each one is shifted and then masked to keep only its own
	            // channel, while alpha stays fixed at 0xFF.
	            int R = (data[i*3] <<16) & 0x00FF0000;   	                  //R分量
	            int G = (data[i*3+1] <<8) &0x0000FF00;   	                  //G分量
	            int B = data[i*3+2] & 0x000000FF;  
	            color[i] = alpha | R | G | B;
	        }
	        color[color.length - 1] = 0xFF000000;
	        return color;
	    } else {
	        int[] color = new int[size / 3];  
	        int alpha = 0xFF << 24;
	        for (int i = 0; i < color.length; i++) {  
	            int R = (data[i*3] <<16) & 0x00FF0000;   	                  //R分量
	            int G = (data[i*3+1] <<8) &0x0000FF00;   	                  //G分量
	            int B = data[i*3+2] & 0x000000FF;  
	            color[i] = alpha | R | G | B;  
	        }
	        return color;  
	    }
	}
}
