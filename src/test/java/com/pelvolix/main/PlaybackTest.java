package com.pelvolix.main;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {
	CameraStandIn camera;

	@After
	public void stopCamera() {
		if (camera != null) camera.close();
	}

	static boolean showsFrame(View view) {
		return view.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getBackground()).getBitmap().getWidth() == 320;
	}

	ShowFullWind playOneFromList(char type, String typeName, String pwd) throws Exception {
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
		waitFor("play toast", () -> toast() != null);
		assertEquals("Play success!", toast());
		waitFor("a frame", () -> showsFrame(full.findViewById(R.id.surfaceview01)));
		assertTrue(((TextView) full.findViewById(R.id.showZheng)).getText().toString().contains("fps"));
		assertTrue(((TextView) full.findViewById(R.id.showMa)).getText().toString().contains("kbps"));
	}

	@Test
	public void fullScreenPlaysAnHMSeriesCamera() throws Exception {
		ShowFullWind full = playOneFromList('H', "H&M series", "123456");
		waitFor("play toast", () -> toast() != null);
		assertEquals("Play success!", toast());
		waitFor("a frame", () -> showsFrame(full.findViewById(R.id.surfaceview01)));
	}
}
