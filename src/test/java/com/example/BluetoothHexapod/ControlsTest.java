package com.example.BluetoothHexapod;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.example.BluetoothHexapod.HexapodLink.settle;
import static com.example.BluetoothHexapod.HexapodLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main and trim screens' jobs, connected to the stand-in hexapod. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private static final int[] POSE = { R.id.sx1, R.id.sy1, R.id.sz1, R.id.sx2, R.id.sy2, R.id.sz2 };
	private static final int[] TRIM = { R.id.SB_XTrim, R.id.SB_YTrim, R.id.SB_ZTrim, R.id.SB_ATrim, R.id.SB_BTrim, R.id.SB_CTrim };

	private HexapodLink link;

	@Before
	public void connect() throws Exception {
		link = new HexapodLink(true);
		link.connect();
	}

	private SeekBar bar(int id) {
		return (SeekBar) link.app.findViewById(id);
	}

	private void click(int id) {
		link.app.findViewById(id).performClick();
	}

	private int[] values(int[] ids) {
		int[] values = new int[6];
		for (int i = 0; i < 6; i++)
			values[i] = bar(ids[i]).getProgress();
		return values;
	}

	/** What the hexapod was sent since the last call, once all of it has arrived. */
	private List<String> sent(String... expected) throws Exception {
		List<String> lines = Arrays.asList(expected);
		until(() -> link.hexapod.received.containsAll(lines));
		settle();
		List<String> received = Arrays.asList(link.hexapod.received.toArray(new String[0]));
		link.hexapod.received.clear();
		return received;
	}

	@Test
	public void aPoseSliderSendsAllSix() throws Exception {
		bar(R.id.sy1).setProgress(600);
		assertEquals(Arrays.asList("SCVS 500 600 500 500 500 500"), sent("SCVS 500 600 500 500 500 500"));
	}

	@Test
	public void middleResetsThePoseInOneLine() throws Exception {
		bar(R.id.sx1).setProgress(700);
		bar(R.id.sz2).setProgress(300);
		sent("SCVS 700 500 500 500 500 300");
		click(R.id.BTN_Main_Middle);
		assertEquals(Arrays.asList("SCVS 500 500 500 500 500 500"), sent("SCVS 500 500 500 500 500 500"));
		assertTrue(Arrays.equals(new int[] { 500, 500, 500, 500, 500, 500 }, values(POSE)));
		assertTrue(link.speech().getSpokenTextList().contains("Set all Axes to Middle"));
	}

	@Test
	public void flashlightToggles() throws Exception {
		click(R.id.BTN_Main_Flash);
		assertEquals(Arrays.asList("FL 1"), sent("FL 1"));
		click(R.id.BTN_Main_Flash);
		assertEquals(Arrays.asList("FL 0"), sent("FL 0"));
	}

	@Test
	public void servoModeIsSentAndSetsTheControls() throws Exception {
		Spinner modes = (Spinner) link.app.findViewById(R.id.spinner1);
		modes.setSelection(5);
		assertEquals(Arrays.asList("SM 5"), sent("SM 5"));
		assertEquals("[false, false, true, false, false, false]", Arrays.toString(enabled(POSE)));
		assertFalse(link.app.findViewById(R.id.BTN_Main_Middle).isEnabled());
		modes.setSelection(2);
		assertEquals(Arrays.asList("SM 2"), sent("SM 2"));
		assertEquals("[false, false, false, false, false, false]", Arrays.toString(enabled(POSE)));
		assertTrue(link.app.findViewById(R.id.BTN_Main_Flash).isEnabled());
		modes.setSelection(1);
		sent("SM 1");
		assertEquals("[true, true, true, true, true, true]", Arrays.toString(enabled(POSE)));
	}

	private boolean[] enabled(int[] ids) {
		boolean[] on = new boolean[6];
		for (int i = 0; i < 6; i++)
			on[i] = bar(ids[i]).isEnabled();
		return on;
	}

	@Test
	public void freeTextGoesOutOnSendAndReturn() throws Exception {
		EditText text = (EditText) link.app.findViewById(R.id.edit_text_out);
		text.setText("LED 1");
		click(R.id.button_send);
		assertEquals(Arrays.asList("LED 1"), sent("LED 1"));
		assertEquals("", text.getText().toString());
		text.setText("LED 0");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("LED 0"), sent("LED 0"));
		assertEquals("", text.getText().toString());
		click(R.id.button_send);
		assertEquals(Arrays.asList(), sent());
		text.setText("LED");
		click(R.id.BTN_Main_Flash);
		sent("FL 1");
		assertEquals("LED", text.getText().toString());
	}

	@Test
	public void repliesSetTheSlidersWithoutEcho() throws Exception {
		String hm = "HM:  10.00   4.00  -8.00   9.00  -9.00  12.50";
		link.hexapod.send(hm + "\r\n");
		until(() -> link.text(R.id.TVAnswer).equals("HP:" + hm));
		assertEquals("[625, 550, 250, 599, 400, 600]", Arrays.toString(values(POSE)));
		link.hexapod.send("HM:  xx.xx   4.00   0.00   0.00   0.00   0.00\r\n");
		until(() -> bar(R.id.sy1).getProgress() == 550 && bar(R.id.sz2).getProgress() == 500);
		assertEquals(500, bar(R.id.sx1).getProgress());
		link.hexapod.send("SV: 100.00 460.00 230.00   0.00 200.00 300.00\r\n");
		until(() -> bar(R.id.sx1).getProgress() == 217);
		assertEquals("[217, 1000, 500, 0, 434, 652]", Arrays.toString(values(POSE)));
		link.hexapod.send("HT:   2.00  -2.00   1.60   9.00  -9.00   5.00\r\n");
		until(() -> bar(R.id.SB_XTrim).getProgress() == 175);
		assertEquals("[175, 125, 200, 249, 50, 190]", Arrays.toString(values(TRIM)));
		link.hexapod.send("SM:  3\r\n");
		until(() -> ((Spinner) link.app.findViewById(R.id.spinner1)).getSelectedItemPosition() == 3);
		assertEquals(Arrays.asList("V? 10"), sent("V? 10"));
	}

	@Test
	public void trimScreen() throws Exception {
		System.arraycopy(new int[] { 175, 150, 150, 150, 150, 158 }, 0, link.hexapod.trim, 0, 6);
		click(R.id.BTN_Main_Trim);
		assertTrue(link.app.findViewById(R.id.SB_XTrim).isShown());
		assertFalse(link.app.findViewById(R.id.sx1).isShown());
		until(() -> bar(R.id.SB_XTrim).getProgress() == 175);
		assertEquals("[175, 150, 150, 150, 150, 158]", Arrays.toString(values(TRIM)));
		assertEquals(Arrays.asList("V? 13"), sent("V? 13"));
		bar(R.id.SB_YTrim).setProgress(140);
		assertEquals(Arrays.asList("HT 175 140 150 150 150 158"), sent("HT 175 140 150 150 150 158"));
		click(R.id.BTN_CTrimDown);
		assertEquals(Arrays.asList("HT 175 140 150 150 150 157"), sent("HT 175 140 150 150 150 157"));
		click(R.id.BTN_Trim_Middle);
		assertEquals(Arrays.asList("HT 150 150 150 150 150 150"), sent("HT 150 150 150 150 150 150"));
		click(R.id.BTN_Trim_OK);
		assertEquals(Arrays.asList("W"), sent("W"));
		assertTrue(link.app.findViewById(R.id.sx1).isShown());
		click(R.id.BTN_Main_Trim);
		sent("V? 13");
		click(R.id.BTN_Trim_Cancel);
		assertEquals(Arrays.asList("R"), sent("R"));
		assertFalse(link.app.findViewById(R.id.SB_XTrim).isShown());
	}

	@Test
	public void phoneTiltDrivesTheBodyInGyroMode() throws Exception {
		((Spinner) link.app.findViewById(R.id.spinner1)).setSelection(5);
		sent("SM 5");
		// pitch 9 and roll -9 degrees; the legacy SensorListener gets roll with its sign turned
		SensorManager sensors = (SensorManager) link.app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] { 0, 9, -9 }).build());
		assertEquals(Arrays.asList("SCVS 500 500 500 400 599 500"), sent("SCVS 500 500 500 400 599 500"));
	}

	@Test
	public void nothingGoesOutWhenNotConnected() throws Exception {
		shadowOf(link.app).clickMenuItem(R.id.disconnect);
		until(() -> link.text(R.id.title_right_text).equals("not connected"));
		for (Runnable action : new Runnable[] { () -> bar(R.id.sx1).setProgress(700),
				() -> bar(R.id.SB_XTrim).setProgress(100), () -> click(R.id.BTN_Main_Middle),
				() -> click(R.id.BTN_Main_Flash), () -> click(R.id.BTN_Trim_OK) }) {
			ShadowToast.reset();
			action.run();
			assertTrue(ShadowToast.showedToast("You are not connected to a device"));
		}
		assertEquals(Arrays.asList(), sent());
	}
}
