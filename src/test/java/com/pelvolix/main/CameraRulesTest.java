/*
 * Unit tests of the rules in AndroidDataSet and CameraDB: which user names are refused, how name
 * clashes are matched, how type names map to series letters, and how the window status row is kept
 * apart from the cameras.
 */
package com.pelvolix.main;

import static org.junit.Assert.*;

import com.zy.db.CameraDB;
import com.zy.tools.AndroidDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

	/**
	 * A row holding only a name, which is enough for the name checks.
	 */
	static Map<String, Object> named(String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		return map;
	}

	@Test
	public void userNameFilterRefusesAsciiAndFullWidthPunctuation() {
		// True means refused: underscore and space pass, while '#', '.' and a full-width
		// parenthesis fail.
		assertFalse(AndroidDataSet.GetFilterName("admin_2 x"));
		assertTrue(AndroidDataSet.GetFilterName("ad#min"));
		assertTrue(AndroidDataSet.GetFilterName("adm.in"));
		assertTrue(AndroidDataSet.GetFilterName("adm（in"));
	}

	@Test
	public void nameInUseIsExactButCheckedRowsMatchIgnoringCase() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(named("Door"));
		// checkNameIsSame is case-sensitive and false for a null list, while IsExitDev matches
		// names ignoring case.
		assertTrue(AndroidDataSet.checkNameIsSame(list, "Door"));
		assertFalse(AndroidDataSet.checkNameIsSame(list, "door"));
		assertFalse(AndroidDataSet.checkNameIsSame(null, "Door"));
		assertTrue(AndroidDataSet.IsExitDev(list, named("DOOR")));
		assertFalse(AndroidDataSet.IsExitDev(list, named("yard")));
	}

	@Test
	public void typeNamesMapToSeriesLettersAndUnknownIsB() {
		// Matching ignores case, and both an unknown type and null fall back to 'B'.
		assertEquals('B', AndroidDataSet.GetDevType("B series"));
		assertEquals('L', AndroidDataSet.GetDevType("L系列"));
		assertEquals('H', AndroidDataSet.GetDevType("h&m SERIES"));
		assertEquals('B', AndroidDataSet.GetDevType("X series"));
		assertEquals('B', AndroidDataSet.GetDevType(null));
	}

	@Test
	public void statusRowIsCreatedOnceAndKeptOutOfTheCameraList() {
		CameraDB db = new CameraDB(RuntimeEnvironment.getApplication(), "SheXiang", null, 1);
		assertTrue(db.GetAllData().isEmpty());
		// Asking for the status row creates it as "win1"; GetAllData does not list it, and
		// updating it by id keeps the same id.
		assertEquals("win1", db.GetStatusSave().get("name"));
		db.SaveDev("B series", "door", "10.0.0.2", "80", "admin", "");
		assertEquals(1, db.GetAllData().size());
		Object statusId = db.GetStatusSave().get("id");
		assertTrue(db.UpdateDev(statusId.toString(), "statusdev", "win3", "7", "", "", ""));
		db.GetAllData();
		assertEquals(statusId, db.GetStatusSave().get("id"));
		assertEquals("win3", db.GetStatusSave().get("name"));
		// An update for an id with no row reports false.
		assertFalse(db.UpdateDev("99", "B series", "x", "", "", "", ""));
		db.close();
	}
}
