/*
 * Thin helpers that look up a string or string-array resource through the given Context's
 * resources.
 */
package com.zy.tools;

import android.content.Context;

public class MessageManager {
	public static String getMessage(Context context,int resId)
    {
    	return context.getResources().getString(resId);
    }
	public static String[] getArray(Context context,int resId)
	{
	    return context.getResources().getStringArray(resId);
	}
}
