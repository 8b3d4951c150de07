/*
 * Finds the launcher activity by resolving a MAIN/LAUNCHER intent limited to the app's own
 * package, starts it through Robolectric, and prints the addresses shown in its list and any alert
 * dialog still showing. It asserts nothing, so it fails only when a step throws, for example when
 * no activity resolves and get(0) fails.
 */
package com.pelvolix.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's part: starts the manifest's launcher activity and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<?> launcher = Class.forName(info.activityInfo.name);
		// setup() takes the activity through create, start and resume, so the list and any dialog
		// shown at startup exist before they are read.
		android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), main).setup().get();
		System.out.println("Started " + launcher.getSimpleName());
		ListView list = activity.findViewById(R.id.listview001);
		// getChildCount counts only the row views that are laid out, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("Camera: " + ((TextView) list.getChildAt(i).findViewById(R.id.fanhuiip)).getText());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog gives null when no alert was shown, and isShowing skips a dialog
		// that was already dismissed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle() + " - "
					+ org.robolectric.Shadows.shadowOf(dialog).getMessage());
		}
	}
}
