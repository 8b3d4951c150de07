/*
 * Shared helpers for Robolectric tests that drive the app through its real screens. A test usually
 * stores cameras in the app's "SheXiang" database and calls startApp. It then clicks views,
 * follows each launched screen with next, and reads results back through stored, listedNames,
 * dialogs and toasts. The main looper is paused, so idle runs after each UI action to let posted
 * work finish, and waitFor also gives background camera threads time to progress.
 */
package com.pelvolix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.adapter.TestAdapter;
import com.zy.db.CameraDB;
import com.zy.tools.ImageCtrlSet;
import com.zy.util.ManageActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts each test as a fresh process would: the app keeps its state in statics. */
public abstract class AppTestSupport {

	/**
	 * Tests also call this mid-test to act as a restart; the open database is closed before its
	 * static is dropped, and the play and window arrays come back as four empty slots.
	 */
	@Before
	public void freshProcess() {
		TestAdapter.delDevlist.clear();
		if (ListActivity.m_devDealDBSet != null) ListActivity.m_devDealDBSet.close();
		ListActivity.m_devDealDBSet = null;
		ListActivity.showlist_dev = null;
		CameraVideo.audio = null;
		CameraVideo.record = null;
		CameraVideo.imgCtrl = null;
		CameraVideo.list_play = null;
		CameraVideo.bStartPlay = false;
		CameraVideo.PlayManageSet = new quatero.ManageIpCam[4];
		ImageCtrlSet.bIsfulWind = false;
		ImageCtrlSet.fullImg = null;
		ImageCtrlSet.showWndCtrl = new android.widget.ImageView[4];
		ShowFullWind.ipcamFocusSet = null;
		ShowFullWind.map_playSet = null;
		ShowFullWind.m_bToPlay = false;
		ShowFullWind.m_parentWind = false;
		ManageActivity.getOpenActivity().clear();
		ShadowToast.reset();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the camera's threads and the main looper run until the condition holds. */
	static void waitFor(String what, java.util.function.BooleanSupplier condition) {
		// Twenty-second deadline; each round sleeps 20 ms for background threads, then advances
		// the main looper by the same 20 ms so posted and delayed UI work runs before the
		// condition is checked again.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	static ListActivity startApp() {
		// setup takes the activity through create, start and resume; idle then runs what it
		// posted, such as the dialog shown for an empty list.
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		idle();
		return list;
	}

	/** Builds the activity that {@code from} asked to start. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// This takes the intent off the queue, so each launch can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static int storeCamera(String type, String name, String host, int port, String user, String pwd) {
		CameraDB db = new CameraDB(RuntimeEnvironment.getApplication(), "SheXiang", null, 1);
		db.SaveDev(type, name, host, String.valueOf(port), user, pwd);
		db.close();
		// The new id is found by looking the row up by name, so names must be unique within a test
		// or the first match wins.
		return Integer.parseInt(stored(name).get("id").toString());
	}

	/** Starts a camera stand-in that takes admin / 123456 and stores it under that name. */
	static standin.CameraStandIn camera(char type, String name) throws java.io.IOException {
		standin.CameraStandIn camera = new standin.CameraStandIn(type, 0, "admin", "123456");
		// Type 'H' is stored as "H&M series" and any other letter as that letter plus " series",
		// e.g. 'B' gives "B series".
		storeCamera(type == 'H' ? "H&M series" : type + " series", name, "127.0.0.1", camera.port(), "admin", "123456");
		return camera;
	}

	/** The stored row of that name; "statusdev" gives the saved window state. */
	static Map<String, Object> stored(String name) {
		CameraDB db = new CameraDB(RuntimeEnvironment.getApplication(), "SheXiang", null, 1);
		try {
			for (Map<String, Object> row : db.GetAllData()) {
				if (row.get("name").equals(name)) return row;
			}
			// "statusdev" only reaches the status row when no camera has that name; any other
			// unknown name gives null.
			return "statusdev".equals(name) ? db.GetStatusSave() : null;
		} finally {
			db.close();
		}
	}

	static List<String> storedNames() {
		CameraDB db = new CameraDB(RuntimeEnvironment.getApplication(), "SheXiang", null, 1);
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> row : db.GetAllData()) names.add(row.get("name").toString());
		db.close();
		return names;
	}

	static View row(ListActivity list, int position) {
		ListView lv = list.findViewById(R.id.listview001);
		// getChildAt counts only laid-out rows, so the adapter position is shifted by the first
		// visible one; a row off screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static List<String> listedNames(ListActivity list) {
		List<String> names = new ArrayList<String>();
		ListView lv = list.findViewById(R.id.listview001);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.fanhuiip)).getText().toString());
		}
		return names;
	}

	static void check(ListActivity list, int position) {
		row(list, position).findViewById(R.id.checkbox01).performClick();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void pressOk() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}
}
