/*
 * Tests of the camera list, add and edit screens, driven through their views and checked against
 * the database, the static list of checked cameras, and the toasts and dialogs shown. They cover
 * listing, adding, editing and deleting cameras, and the exit dialog that saves the window and
 * checked cameras for the next start. They also cover reopening a saved screen on start and the
 * one-to-four camera limit for playing.
 */
package com.pelvolix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.zy.adapter.TestAdapter;
import com.zy.db.CameraDB;
import com.zy.util.ManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends AppTestSupport {

	/**
	 * ids[0] is the type spinner and ids[1] to ids[5] take host, port, user, password and name in
	 * that order; type 1 stores "L series" and 2 "H&M series". The looper is drained after
	 * selecting, so the spinner's work is done before the fields are set.
	 */
	static void fill(android.app.Activity screen, int type, String host, String port, String user, String pwd, String name, int... ids) {
		((Spinner) screen.findViewById(ids[0])).setSelection(type);
		idle();
		String[] values = {host, port, user, pwd, name};
		for (int i = 0; i < values.length; i++) ((EditText) screen.findViewById(ids[i + 1])).setText(values[i]);
	}

	/**
	 * Both arrays follow the order fill expects.
	 */
	static final int[] ADD = {R.id.spinner1, R.id.iptxt, R.id.porttxt, R.id.usertxt, R.id.passtxt, R.id.aliastxt};
	static final int[] EDIT = {R.id.bselector, R.id.biptxt, R.id.bporttxt, R.id.busertxt, R.id.bpasstxt, R.id.baliastxt};

	@Test
	public void emptyListOffersTheAddScreen() {
		ListActivity list = startApp();
		// With no stored cameras the list opens a dialog whose OK leads to the add screen.
		assertEquals(text(R.string.dialog_liebiaomsg), dialogMessage());
		pressOk();
		assertNotNull(next(list, CameraProperty.class));
	}

	@Test
	public void storedCamerasAreListedWithCheckBoxAndDetailButton() {
		storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		storeCamera("H&M series", "yard", "10.0.0.3", 81, "admin", "2");
		ListActivity list = startApp();
		assertEquals(Arrays.asList("door", "yard"), listedNames(list));
		assertTrue(row(list, 1).findViewById(R.id.checkbox01) instanceof CheckBox);
		assertNotNull(row(list, 1).findViewById(R.id.ttxiangqing));
	}

	@Test
	public void addSavesTheCameraAndTheListShowsIt() {
		storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		ListActivity list = startApp();
		click(list, R.id.list_add);
		CameraProperty add = next(list, CameraProperty.class);
		// The app's list of open activities is empty once the add screen is up.
		assertTrue(ManageActivity.getOpenActivity().isEmpty());
		fill(add, 2, "10.0.0.9", "8080", "admin", "secret", "garage", ADD);
		click(add, R.id.baocun);
		assertEquals("H&M series", stored("garage").get("type"));
		assertEquals("8080", stored("garage").get("port"));
		// Saving opens a fresh list screen in which the new camera follows the existing one.
		assertEquals(Arrays.asList("door", "garage"), listedNames(next(add, ListActivity.class)));
	}

	@Test
	public void addRefusesForbiddenUserEmptyFieldAndNameInUse() {
		storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		ListActivity list = startApp();
		click(list, R.id.list_add);
		CameraProperty add = next(list, CameraProperty.class);
		// Each refused save leaves its own toast: "ad#min" fails the user-name filter, an empty
		// port is refused, and "door" is already taken; nothing is stored and no screen opens.
		fill(add, 0, "10.0.0.9", "80", "ad#min", "x", "new", ADD);
		click(add, R.id.baocun);
		assertEquals(text(R.string.toast_userfail), toast());
		fill(add, 0, "10.0.0.9", "", "admin", "x", "new", ADD);
		click(add, R.id.baocun);
		assertEquals(text(R.string.toast_port), toast());
		fill(add, 0, "10.0.0.9", "80", "admin", "x", "door", ADD);
		click(add, R.id.baocun);
		assertEquals(text(R.string.toast_fail), toast());
		assertEquals(Arrays.asList("door"), storedNames());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void editIsPrefilledAndSaveUpdatesDatabaseAndList() {
		storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		storeCamera("L series", "yard", "10.0.0.3", 81, "admin", "2");
		ListActivity list = startApp();
		// Row 1 is "yard". Renaming it to "door" is refused because another camera holds that
		// name, while "garden" replaces the row in place, so the list reads door, garden.
		row(list, 1).findViewById(R.id.ttxiangqing).performClick();
		CameraDetail edit = next(list, CameraDetail.class);
		assertEquals("10.0.0.3", ((EditText) edit.findViewById(R.id.biptxt)).getText().toString());
		assertEquals("81", ((EditText) edit.findViewById(R.id.bporttxt)).getText().toString());
		assertEquals("L series", ((Spinner) edit.findViewById(R.id.bselector)).getSelectedItem());
		fill(edit, 2, "10.0.0.4", "82", "root", "3", "door", EDIT);
		click(edit, R.id.bbaocun);
		assertEquals(text(R.string.toast_fail), toast());
		((EditText) edit.findViewById(R.id.baliastxt)).setText("garden");
		click(edit, R.id.bbaocun);
		assertEquals("10.0.0.4", stored("garden").get("host"));
		assertEquals("H&M series", stored("garden").get("type"));
		assertEquals(Arrays.asList("door", "garden"), listedNames(next(edit, ListActivity.class)));
	}

	@Test
	public void deleteRemovesTheCheckedCamerasAfterConfirming() {
		storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		storeCamera("B series", "yard", "10.0.0.3", 80, "admin", "1");
		storeCamera("B series", "gate", "10.0.0.4", 80, "admin", "1");
		ListActivity list = startApp();
		// Pressing delete with nothing checked only shows a toast.
		click(list, R.id.list_delete);
		assertEquals(text(R.string.toast_nodev), toast());
		check(list, 0);
		check(list, 1);
		click(list, R.id.list_delete);
		assertEquals(text(R.string.del_msg), dialogMessage());
		pressOk();
		// After confirming, both checked rows leave the list and the database, the remaining row
		// is unchecked, and the static checked list is empty.
		assertEquals(Arrays.asList("gate"), listedNames(list));
		assertEquals(Arrays.asList("gate"), storedNames());
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkbox01)).isChecked());
		assertTrue(TestAdapter.delDevlist.isEmpty());
	}

	@Test
	public void exitOkSavesTheWindowAndTheCheckedCamerasForTheNextStart() {
		int door = storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		storeCamera("B series", "yard", "10.0.0.3", 80, "admin", "1");
		ListActivity list = startApp();
		check(list, 0);
		// A full back press, down then up, brings up the exit dialog without finishing, and the
		// exit button brings up the same dialog.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(text(R.string.dialog_msg), dialogMessage());
		assertFalse(list.isFinishing());
		dialog().dismiss();
		click(list, R.id.tuichu);
		assertEquals(text(R.string.dialog_msg), dialogMessage());
		SecurityManager before = System.getSecurityManager();
		// OK ends the process with System.exit. This security manager turns the exit into a
		// SecurityException so the test runner survives, and it allows every permission so it can
		// be removed again afterwards.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit"); }
		});
		try {
			pressOk();
			fail("the app did not end");
		} catch (SecurityException ended) {
		} finally {
			System.setSecurityManager(before);
		}
		// The status row keeps "win1" as its name and the checked camera's id in its host column.
		assertEquals("win1", stored("statusdev").get("name"));
		assertEquals(String.valueOf(door), stored("statusdev").get("host"));

		// After a restart the saved camera is checked again, both in the static list and on its
		// row, and the other row is not.
		freshProcess();
		list = startApp();
		assertEquals(Arrays.asList("door"), Arrays.asList(TestAdapter.delDevlist.get(0).get("name")));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox01)).isChecked());
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkbox01)).isChecked());
	}

	@Test
	public void startWithSavedAddWindowReopensTheAddScreen() {
		storeCamera("B series", "door", "10.0.0.2", 80, "admin", "1");
		ListActivity list = startApp();
		click(list, R.id.list_add);
		assertNotNull(next(list, CameraProperty.class));
		freshProcess();
		// After leaving from the add screen, the next start opens the add screen again.
		assertNotNull(next(startApp(), CameraProperty.class));
	}

	@Test
	public void moreThanAHundredCamerasAreListedAndEachCanBeChecked() {
		CameraDB db = new CameraDB(RuntimeEnvironment.getApplication(), "SheXiang", null, 1);
		for (int i = 0; i < 120; i++) db.SaveDev("B series", "cam" + i, "10.0.0.2", "80", "admin", "1");
		db.close();
		ListActivity list = startApp();
		// Row 110 is far off screen, so its view is built straight from the adapter instead of
		// through row.
		assertEquals(120, list.lv.getAdapter().getCount());
		list.lv.getAdapter().getView(110, null, list.lv).findViewById(R.id.checkbox01).performClick();
		assertEquals("cam110", TestAdapter.delDevlist.get(0).get("name"));
	}

	@Test
	public void playNeedsOneToFourCheckedCameras() {
		for (int i = 0; i < 5; i++) storeCamera("B series", "cam" + i, "10.0.0." + i, 80, "admin", "1");
		ListActivity list = startApp();
		click(list, R.id.list_bofang);
		// Playing needs at least one checked camera; with five checked, a dialog appears and
		// nothing is started.
		assertEquals(text(R.string.toast_nodev), toast());
		for (int i = 0; i < 5; i++) check(list, i);
		click(list, R.id.list_bofang);
		assertEquals(text(R.string.dialog_More_msg), dialogMessage());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
