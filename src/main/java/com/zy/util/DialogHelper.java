/*
 * Builds, shows and returns an indeterminate, cancelable progress dialog whose message is a string
 * resource, or returns null when the activity is already finishing, so callers must check for
 * null.
 */
package com.zy.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pelvolix.main.R;

public class DialogHelper {
	public static ProgressDialog createProgressDialog(Activity activity) {
		ProgressDialog mProgressdDialog = null;
		if (activity.isFinishing()) {
			return null;
		}
		mProgressdDialog = new ProgressDialog(activity);
		mProgressdDialog.show();
		mProgressdDialog.setMessage(activity.getResources().getString(
				R.string.dialog_cont));
		mProgressdDialog.setIndeterminate(true);
		mProgressdDialog.setCancelable(true);
		return mProgressdDialog;
	}
}
