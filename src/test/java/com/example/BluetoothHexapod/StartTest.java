/*
 * Robolectric tests start the app through HexapodLink and check what it shows and does first. One
 * test checks the main screen, the titles, both slider groups and the spoken greeting. The other
 * passes false and follows the refused Bluetooth-enable request until the app closes.
 */
package com.example.BluetoothHexapod;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Each slider must have the given max, sit at its integer middle (1000 gives 500, 300 gives
	 * 150) and be disabled.
	 */
	private static void assertSliders(BluetoothHexapod app, int max, int[] ids) {
		for (int id : ids) {
			SeekBar bar = (SeekBar) app.findViewById(id);
			assertEquals(max, bar.getMax());
			assertEquals(max / 2, bar.getProgress());
			assertFalse(bar.isEnabled());
		}
	}

	@Test
	public void startsOnTheMainScreenAndGreets() throws Exception {
		HexapodLink link = new HexapodLink(true);
		BluetoothHexapod app = link.app;
		assertTrue(app.findViewById(R.id.sx1).isShown());
		assertFalse(app.findViewById(R.id.SB_XTrim).isShown());
		assertFalse(app.findViewById(R.id.BTN_Back).isShown());
		assertEquals("Bluetooth Hexapod", link.text(R.id.title_left_text));
		assertEquals("not connected", link.text(R.id.title_right_text));
		assertSliders(app, 1000, new int[] { R.id.sx1, R.id.sy1, R.id.sz1, R.id.sx2, R.id.sy2, R.id.sz2 });
		assertSliders(app, 300, new int[] { R.id.SB_XTrim, R.id.SB_YTrim, R.id.SB_ZTrim,
				R.id.SB_ATrim, R.id.SB_BTrim, R.id.SB_CTrim });
		link.initSpeech();
		assertTrue(link.speech().getSpokenTextList().contains("Wellcome to Blue tooth Hexapod!"));
	}

	@Test
	public void asksForBluetoothAndLeavesWhenRefused() throws Exception {
		HexapodLink link = new HexapodLink(false);
		// The last activity the app started for a result must be the enable request.
		Intent request = shadowOf(link.app).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// The refusal is fed back through that same intent, so the app's result handler runs as if
		// the user had cancelled.
		shadowOf(link.app).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth was not enabled. Leaving Bluetooth Hexapod.", ShadowToast.getTextOfLatestToast());
		assertTrue(link.app.isFinishing());
	}
}
