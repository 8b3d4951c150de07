/*
 * Unit tests of the playback pieces outside any screen: building bitmaps from packed RGB, the
 * sound queue, drawing frames into windows, the camera reachability check, and the rule that
 * camera commands need a playing stream. Camera traffic goes to a CameraStandIn or to plain
 * sockets on the loopback address.
 */
package com.pelvolix.main;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.zy.tools.AudioConn;
import com.zy.tools.DomainToIPSet;
import com.zy.tools.ImageCtrlSet;
import com.zy.tools.MyBitmapFactory;
import com.zy.tools.RecordConn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import quatero.ManageIpCam;
import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	@Test
	public void bitmapsComeFromPackedRgbUpToOneMebibyte() {
		// Bytes are R, G, B per pixel, so the first pixel is red 255, green 0, blue 128, read back
		// as opaque 0xFFFF0080. 640x480x3 is 921,600 bytes, within 1,048,576, while 1280x720x3 is
		// 2,764,800 and gives null, as does a zero width.
		byte[] rgb = new byte[640 * 480 * 3];
		rgb[0] = (byte) 255;
		rgb[2] = (byte) 128;
		Bitmap bmp = MyBitmapFactory.createMyBitmap(rgb, 640, 480);
		assertEquals(480, bmp.getHeight());
		assertEquals(0xFFFF0080, bmp.getPixel(0, 0));
		assertNull(MyBitmapFactory.createMyBitmap(new byte[1280 * 720 * 3], 1280, 720));
		assertNull(MyBitmapFactory.createMyBitmap(rgb, 0, 480));
	}

	@Test
	public void soundIsQueuedForTheFocusedWindowOnlyAndWithinTheChunkPool() {
		AudioConn audio = new AudioConn();
		// Sound for window 1 is accepted but not queued, and 4096 bytes of B sound are refused.
		// Ten one-byte H chunks fill the pool and the eleventh is refused; the first chunk in is
		// the first out, and ClearAll frees the pool.
		assertTrue(audio.addData(1, 'B', new byte[10], 10));
		assertNull(audio.RemoveData());
		assertFalse(audio.addData(0, 'B', new byte[4096], 4096));
		for (int i = 0; i < 10; i++) assertTrue(audio.addData(0, 'H', new byte[] {(byte) i}, 1));
		assertFalse(audio.addData(0, 'H', new byte[1], 1));
		assertEquals(0, audio.RemoveData().data[0]);
		audio.ClearAll();
		assertTrue(audio.addData(0, 'H', new byte[1], 1));
	}

	@Test
	public void framesOfTwoWindowsInTheSameMillisecondAreBothShown() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		// Four-way mode with two windows: the frames are drawn in two calls right after one
		// another, and both must reach their views after the looper runs.
		ImageCtrlSet.bIsfulWind = false;
		ImageCtrlSet.showWndCtrl = new ImageView[] {first, second, null, null};
		ImageCtrlSet show = new ImageCtrlSet();
		show.ShowImageToWnd('B', 0, jpeg.toByteArray(), jpeg.size());
		show.ShowImageToWnd('B', 1, jpeg.toByteArray(), jpeg.size());
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(first.getDrawable());
		assertNotNull(second.getDrawable());
	}

	@Test
	public void cameraCheckEncodesTheQueryReadsAShortReplyAndFailsOnASilentPort() throws Exception {
		int silent;
		// The port is bound and released at once, so nothing answers on it.
		try (ServerSocket free = new ServerSocket(0)) {
			silent = free.getLocalPort();
		}
		try (CameraStandIn camera = new CameraStandIn('B', 0, "admin", "p&w=1")) {
			DomainToIPSet check = new DomainToIPSet();
			// The password holds '&' and '=', which the query has to carry encoded; a live camera
			// gives 1 even when asked as 'L', and a closed port gives 0.
			assertEquals(1, check.CheckSmarteye('L', "127.0.0.1", camera.port(), "admin", "p&w=1"));
			assertEquals(0, check.CheckSmarteye('B', "127.0.0.1", silent, "admin", "p&w=1"));
		}
		try (ServerSocket shortReply = new ServerSocket(0)) {
			// This server reads one request, answers with a bare status line and the word
			// "smarteye", then closes; that short reply still counts as 1.
			new Thread(() -> {
				try (Socket client = shortReply.accept()) {
					client.getInputStream().read(new byte[1024]);
					client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nsmarteye".getBytes());
				} catch (IOException e) {
				}
			}).start();
			assertEquals(1, new DomainToIPSet().CheckSmarteye('B', "127.0.0.1", shortReply.getLocalPort(), "admin", "1"));
		}
	}

	@Test
	public void cameraCommandsNeedAPlayingCamera() throws Exception {
		try (CameraStandIn camera = new CameraStandIn('B', 0, "admin", "123456")) {
			ManageIpCam cam = new ManageIpCam(0, new AudioConn(), new RecordConn(), new ImageCtrlSet());
			cam.devType = 'B';
			cam.strHost = "127.0.0.1";
			cam.nPort = camera.port();
			cam.devUser = "admin";
			cam.devPsw = "123456";
			// Before PlayVideo every command fails or is dropped. PlayVideo works once and then
			// reports false, and only the PTZ sent while playing, 2, reaches the camera.
			cam.PTZ(1);
			assertFalse(cam.Snap() || cam.StopVideo() || cam.PlayAudio(true) || cam.Talk(true));
			assertTrue(cam.PlayVideo());
			assertFalse(cam.PlayVideo());
			cam.PTZ(2);
			assertTrue(cam.StopVideo());
			cam.PTZ(3);
			assertEquals(Arrays.asList(2), camera.ptz);
		}
	}
}
