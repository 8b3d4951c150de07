/*
 * End-to-end playback tests. Cameras served by CameraStandIn on the loopback address are stored,
 * checked and played through the list, add and edit screens, and the tests wait for frames,
 * toasts, sound and talk-back bytes to arrive. One checked camera opens the full-screen view and
 * two open the four-way view; the saved window status brings either back on the next start.
 * stopCameras ends playback and closes the cameras after every test, so threads do not carry into
 * the next one.
 */
package com.pelvolix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.tools.AndroidDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {
	/**
	 * Set by each test that starts a camera and closed in stopCameras.
	 */
	CameraStandIn camera, second;

	@After
	public void stopCameras() {
		// Playback and recording stop first, then both cameras close; fields left null are
		// skipped.
		AndroidDataSet.StopAll();
		if (CameraVideo.record != null) CameraVideo.record.StopRecord();
		if (camera != null) camera.close();
		if (second != null) second.close();
	}

	static boolean showsFrame(Drawable drawable) {
		// Only a bitmap exactly 320 pixels wide counts as a shown camera frame.
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 320;
	}

	static boolean showsFrame(Activity full) {
		// The full-screen view draws frames as the background of surfaceview01 rather than as an
		// image.
		return showsFrame(full.findViewById(R.id.surfaceview01).getBackground());
	}

	static boolean showsFrame(Activity four, int imageView) {
		return showsFrame(((ImageView) four.findViewById(imageView)).getDrawable());
	}

	static int icon(Activity activity, int button) {
		// The resource id the button's current drawable was made from, compared with R.drawable
		// ids to tell which icon shows.
		return shadowOf(((ImageButton) activity.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	static int microphoneState() {
		// The microphone recorder is a private field of the record object, read by reflection to
		// check that it has stopped.
		return ReflectionHelpers.<AudioRecord>getField(CameraVideo.record, "m_in_rec").getRecordingState();
	}

	static void played(String toast) {
		waitFor("the play toast", () -> toast.equals(toast()));
	}

	/** Waits until the count has stopped growing. */
	static long settled(AtomicLong count) throws InterruptedException {
		// At most ten rounds of 400 ms, about four seconds. For example, counts of 100, 150, 150
		// return 150 on the second round, and growth in every round fails the test.
		for (int i = 0; i < 10; i++) {
			long before = count.get();
			Thread.sleep(400);
			idle();
			if (count.get() == before) return before;
		}
		throw new AssertionError("still growing: " + count);
	}

	ShowFullWind playOneFromList(char type, String typeName, String pwd) throws Exception {
		// The camera takes admin / 123456; the stored password may differ so that failure can be
		// tested. One checked camera goes full screen.
		camera = new CameraStandIn(type, 0, "admin", "123456");
		storeCamera(typeName, "door", "127.0.0.1", camera.port(), "admin", pwd);
		ListActivity list = startApp();
		check(list, 0);
		click(list, R.id.list_bofang);
		return next(list, ShowFullWind.class);
	}

	@Test
	public void fullScreenPlaysABSeriesCamera() throws Exception {
		ShowFullWind full = playOneFromList('B', "B series", "123456");
		played("Play success!");
		waitFor("a frame", () -> showsFrame(full));
		// The frame rate, bit rate and time labels are filled, the time as a four-digit year, date
		// and time to the second, and the play button shows the stop icon.
		assertTrue(((TextView) full.findViewById(R.id.showZheng)).getText().toString().endsWith("fps "));
		assertTrue(((TextView) full.findViewById(R.id.showMa)).getText().toString().endsWith("kbps "));
		assertTrue(((TextView) full.findViewById(R.id.showTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(R.drawable.stop, icon(full, R.id.bofang));
	}

	@Test
	public void fullScreenPlaysAnHMSeriesCamera() throws Exception {
		ShowFullWind full = playOneFromList('H', "H&M series", "123456");
		played("Play success!");
		waitFor("a frame", () -> showsFrame(full));
	}

	@Test
	public void wrongPasswordOrSilentCameraFailsAndShowsStopped() throws Exception {
		ShowFullWind full = playOneFromList('H', "H&M series", "wrong");
		// The failure toast starts with the camera name and the button returns to the play icon.
		// After the camera is closed and the app restarted, the saved full-screen window opens
		// straight away and fails again, since nothing answers.
		played("door,Play failed!");
		assertEquals(R.drawable.bofang, icon(full, R.id.bofang));
		camera.close();
		freshProcess();
		full = next(startApp(), ShowFullWind.class);
		played("door,Play failed!");
		assertEquals(R.drawable.bofang, icon(full, R.id.bofang));
	}

	@Test
	public void fourWayViewPlaysEachCameraAndDoubleTapGoesFullScreenAndBack() throws Exception {
		camera = camera('B', "door");
		second = camera('H', "yard");
		ListActivity list = startApp();
		check(list, 0);
		check(list, 1);
		click(list, R.id.list_bofang);
		CameraVideo four = next(list, CameraVideo.class);
		played("Play success!");
		// Each camera fills its own window and the third window stays empty.
		waitFor("both frames", () -> showsFrame(four, R.id.imageView1) && showsFrame(four, R.id.imageView2));
		assertFalse(showsFrame(four, R.id.imageView3));

		// Two clicks on a window act as a double tap, opening that camera full screen and already
		// playing; back returns to the four-way view, which plays both cameras again.
		click(four, R.id.imageView2);
		click(four, R.id.imageView2);
		ShowFullWind full = next(four, ShowFullWind.class);
		waitFor("a full-screen frame", () -> showsFrame(full));
		assertEquals(R.drawable.stop, icon(full, R.id.bofang));
		full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CameraVideo back = next(full, CameraVideo.class);
		waitFor("frames again", () -> showsFrame(back, R.id.imageView1) && showsFrame(back, R.id.imageView2));
	}

	@Test
	public void saveAndPlayFromTheAddScreen() throws Exception {
		camera = new CameraStandIn('L', 0, "admin", "123456");
		ListActivity list = startApp();
		// OK on the empty-list dialog leads to the add screen; type 1 stores "L series", and
		// addfanhui saves and plays at once.
		pressOk();
		CameraProperty add = next(list, CameraProperty.class);
		CameraListTest.fill(add, 1, "127.0.0.1", String.valueOf(camera.port()), "admin", "123456", "porch", CameraListTest.ADD);
		click(add, R.id.addfanhui);
		ShowFullWind full = next(add, ShowFullWind.class);
		played("Play success!");
		waitFor("a frame", () -> showsFrame(full));
		assertEquals("L series", stored("porch").get("type"));
	}

	@Test
	public void saveAndPlayFromTheEditScreen() throws Exception {
		camera = new CameraStandIn('B', 0, "admin", "123456");
		// The camera is stored with port 1; after the port field is changed, save-and-play reaches
		// the camera and the new port is stored.
		storeCamera("B series", "door", "127.0.0.1", 1, "admin", "123456");
		ListActivity list = startApp();
		row(list, 0).findViewById(R.id.ttxiangqing).performClick();
		CameraDetail edit = next(list, CameraDetail.class);
		((EditText) edit.findViewById(R.id.bporttxt)).setText(String.valueOf(camera.port()));
		click(edit, R.id.bbreturn);
		ShowFullWind full = next(edit, ShowFullWind.class);
		played("Play success!");
		waitFor("a frame", () -> showsFrame(full));
		assertEquals(String.valueOf(camera.port()), stored("door").get("port"));
	}

	@Test
	public void arrowButtonsSendPanTiltCommands() throws Exception {
		ShowFullWind full = playOneFromList('B', "B series", "123456");
		played("Play success!");
		click(full, R.id.btn_up);
		click(full, R.id.btn_down);
		click(full, R.id.btn_left);
		click(full, R.id.btn_right);
		// Up, down, left and right arrive at the camera as 0, 1, 2 and 3, in click order.
		assertEquals(Arrays.asList(0, 1, 2, 3), camera.ptz);
	}

	@Test
	public void snapshotIsWrittenToMountedStorageOnly() throws Exception {
		ShowFullWind full = playOneFromList('B', "B series", "123456");
		played("Play success!");
		// With storage unmounted the snapshot is refused with a toast. With storage mounted and
		// space figures registered for its directory, the snapshot succeeds and one non-empty file
		// appears in CaptureImage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(full, R.id.btn_zhuapai);
		assertEquals(text(R.string.ti_checksd), toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 1000, 500, 500);
		click(full, R.id.btn_zhuapai);
		assertEquals(text(R.string.toast_snapSuccess), toast());
		File dir = new File(sd, "CaptureImage");
		waitFor("the snapshot file", () -> dir.list() != null && dir.list().length == 1 && dir.listFiles()[0].length() > 0);
	}

	@Test
	public void soundReachesTheAudioTrackOnlyWhileOn() throws Exception {
		AtomicLong played = new AtomicLong();
		// Counts bytes written to any AudioTrack. With sound on, at least 6400 bytes must play;
		// after sound is turned off, the total stops growing and stays within what the camera
		// sent.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			ShowFullWind full = playOneFromList('H', "H&M series", "123456");
			played("Play success!");
			click(full, R.id.bbbtn_audio);
			assertEquals(R.drawable.shengyin, icon(full, R.id.bbbtn_audio));
			waitFor("sound", () -> played.get() >= 6400);
			click(full, R.id.bbbtn_audio);
			assertEquals(R.drawable.guanbishengyin, icon(full, R.id.bbbtn_audio));
			assertTrue(settled(played) <= camera.soundBytesSent.get());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void microphoneReachesTheCameraOnlyWhileTalking() throws Exception {
		AtomicLong reads = new AtomicLong();
		// Each fake microphone read is counted, takes 20 ms and returns size bytes of 7.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				Arrays.fill(buf, offset, offset + size, (byte) 7);
				return size;
			}
		});
		ShowFullWind full = playOneFromList('H', "H&M series", "123456");
		played("Play success!");
		click(full, R.id.bbbtn_talk);
		assertEquals(R.drawable.talk, icon(full, R.id.bbbtn_talk));
		// Talking sends at least 3200 bytes to the camera. After talk stops, both the sent bytes
		// and the reads stop growing and the recorder is stopped.
		waitFor("talk-back bytes", () -> camera.talkBytes.get() >= 3200);
		click(full, R.id.bbbtn_talk);
		assertEquals(R.drawable.stoptalk, icon(full, R.id.bbbtn_talk));
		settled(camera.talkBytes);
		settled(reads);
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphoneState());
	}

	@Test
	public void playStopButtonStopsTheStreamAndPlaysAgain() throws Exception {
		ShowFullWind full = playOneFromList('B', "B series", "123456");
		played("Play success!");
		click(full, R.id.bbbtn_audio);
		click(full, R.id.bbbtn_talk);
		// Stopping play also turns sound and talk off and stops the microphone; after the frame
		// count settles, playing again must bring more than two new frames.
		click(full, R.id.bofang);
		assertEquals(R.drawable.bofang, icon(full, R.id.bofang));
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphoneState());
		assertEquals(R.drawable.guanbishengyin, icon(full, R.id.bbbtn_audio));
		assertEquals(R.drawable.stoptalk, icon(full, R.id.bbbtn_talk));
		long frames = settled(camera.framesSent);
		click(full, R.id.bofang);
		assertEquals(R.drawable.stop, icon(full, R.id.bofang));
		waitFor("frames again", () -> camera.framesSent.get() > frames + 2);
	}

	@Test
	public void backFromFullScreenStopsAndReturnsToTheList() throws Exception {
		ShowFullWind full = playOneFromList('B', "B series", "123456");
		played("Play success!");
		full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back leaves full screen for the list, the focused camera is no longer playing, and the
		// status row is "win1" again.
		assertNotNull(next(full, ListActivity.class));
		assertFalse(ShowFullWind.ipcamFocusSet.IsPlayUsed());
		assertEquals("win1", stored("statusdev").get("name"));
	}

	@Test
	public void startWithSavedPlayWindowReplaysTheSavedCameras() throws Exception {
		camera = camera('B', "door");
		second = camera('L', "yard");
		ListActivity list = startApp();
		check(list, 0);
		check(list, 1);
		click(list, R.id.list_bofang);
		// Playing two cameras saves "win3"; a restart opens the four-way view and plays both saved
		// cameras again.
		assertEquals("win3", stored("statusdev").get("name"));
		freshProcess();
		CameraVideo four = next(startApp(), CameraVideo.class);
		played("Play success!");
		waitFor("both frames", () -> showsFrame(four, R.id.imageView1) && showsFrame(four, R.id.imageView2));
	}
}
