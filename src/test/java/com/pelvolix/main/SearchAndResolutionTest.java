package com.pelvolix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchAndResolutionTest extends AppTestSupport {
	CameraStandIn camera, second;

	@After
	public void stopCameras() {
		if (camera != null) camera.close();
		if (second != null) second.close();
	}

	static String field(CameraProperty add, int id) {
		return ((EditText) add.findViewById(id)).getText().toString();
	}

	CameraProperty addScreen() {
		ListActivity list = startApp();
		pressOk();
		return next(list, CameraProperty.class);
	}

	@Test
	public void searchListsTheAnsweringCameraAndPickingItFillsTheForm() throws Exception {
		// Port 0 lets the system choose a free port, which the test reads back through
		// camera.port().
		camera = new CameraStandIn('B', 0, "admin", "123456");
		camera.answerSearches();
		CameraProperty add = addScreen();
		click(add, R.id.search01);
		assertEquals(1, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("127.0.0.1", field(add, R.id.iptxt));
		assertEquals(String.valueOf(camera.port()), field(add, R.id.porttxt));
		assertEquals("admin", field(add, R.id.usertxt));
		assertEquals("123456", field(add, R.id.passtxt));
		assertEquals("127.0.0.1", field(add, R.id.aliastxt));
	}

	@Test
	public void searchWithoutAnswerSaysNoDevice() {
		click(addScreen(), R.id.search01);
		assertEquals(text(R.string.dev_null), dialogMessage());
	}

	/**
	 * Opens the detail screen of the given list row, sets the bselectorBL spinner to the given
	 * position and saves; the settings dialog must close on save.
	 */
	static void chooseResolution(ListActivity list, int row, int position) {
		row(list, row).findViewById(R.id.ttxiangqing).performClick();
		CameraDetail edit = next(list, CameraDetail.class);
		click(edit, R.id.change_shezhi);
		Dialog settings = ShadowDialog.getLatestDialog();
		((Spinner) settings.findViewById(R.id.bselectorBL)).setSelection(position);
		// idle runs the main looper's pending tasks, so the spinner's new selection is delivered
		// before the save click.
		idle();
		settings.findViewById(R.id.change_baocun).performClick();
		assertFalse(settings.isShowing());
	}

	@Test
	public void settingsDialogSendsTheChosenResolutionToTheCamera() throws Exception {
		camera = camera('H', "yard");
		second = camera('L', "door");
		ListActivity list = startApp();
		chooseResolution(list, 0, 1);
		waitFor("H&M VGA", () -> "18".equals(camera.resolution));
		chooseResolution(list, 1, 3);
		waitFor("L QQVGA", () -> "2".equals(second.resolution));
	}
}
