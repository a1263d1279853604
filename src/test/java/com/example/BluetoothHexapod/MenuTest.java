package com.example.BluetoothHexapod;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static com.example.BluetoothHexapod.HexapodLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options menu: Connect through DeviceListActivity, Discoverable, Disconnect and Options. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static Intent open(HexapodLink link, int item) {
		shadowOf(link.app).clickMenuItem(item);
		return shadowOf(link.app).getNextStartedActivityForResult().intent;
	}

	private static String item(DeviceListActivity list, int id, int position) {
		return ((ListView) list.findViewById(id)).getAdapter().getItem(position).toString();
	}

	@Test
	public void connectPicksThePairedHexapod() throws Exception {
		HexapodLink link = new HexapodLink(true);
		shadowOf(link.adapter).setBondedDevices(Collections.singleton(link.device));
		Hexapod hexapod = link.hexapod();
		Intent request = open(link, R.id.connect);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		ShadowActivity result = shadowOf(list);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals(HexapodLink.ADDRESS, result.getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		shadowOf(link.app).receiveResult(request, Activity.RESULT_OK, result.getResultIntent());
		until(() -> link.text(R.id.title_right_text).equals("connected to: Hexapod"));
		until(() -> hexapod.received.contains("V? 14"));
		assertTrue(link.app.findViewById(R.id.sx1).isEnabled());
		assertTrue(link.app.findViewById(R.id.BTN_Main_Trim).isEnabled());
	}

	@Test
	public void scanListsWhatItFinds() throws Exception {
		HexapodLink link = new HexapodLink(true);
		Intent request = open(link, R.id.connect);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
		assertEquals("No devices have been paired", item(list, R.id.paired_devices, 0));
		list.findViewById(R.id.button_scan).performClick();
		assertEquals("scanning for devices...", list.getTitle().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_new_devices).getVisibility());
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, link.device));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		HexapodLink.settle();
		assertEquals("Hexapod\n" + HexapodLink.ADDRESS, item(list, R.id.new_devices, 0));
		assertEquals("select a device to connect", list.getTitle().toString());

		DeviceListActivity empty = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
		empty.findViewById(R.id.button_scan).performClick();
		empty.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		HexapodLink.settle();
		assertEquals("No devices found", item(empty, R.id.new_devices, 0));
		empty.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}

	@Test
	public void disconnectEndsTheLink() throws Exception {
		HexapodLink link = new HexapodLink(true);
		link.connect();
		shadowOf(link.app).clickMenuItem(R.id.disconnect);
		until(() -> link.text(R.id.title_right_text).equals("not connected"));
		assertEquals(BluetoothService.STATE_NONE, link.service().getState());
	}

	@Test
	public void optionsTurnsVoiceMessagesOff() throws Exception {
		HexapodLink link = new HexapodLink(true);
		Intent request = open(link, R.id.options);
		assertEquals(BluetoothHexapod.TPreferences.class.getName(), request.getComponent().getClassName());
		BluetoothHexapod.TPreferences options = Robolectric.buildActivity(BluetoothHexapod.TPreferences.class, request).setup().get();
		CheckBoxPreference voice = (CheckBoxPreference) options.findPreference("toggle_preference");
		assertTrue(voice.isChecked());
		voice.setChecked(false);
		int spoken = link.speech().getSpokenTextList().size();
		link.app.findViewById(R.id.BTN_Trim_Middle).performClick();
		assertEquals(spoken, link.speech().getSpokenTextList().size());
	}

	@Test
	public void discoverableAsksForFiveMinutes() {
		HexapodLink link = new HexapodLink(true);
		shadowOf(link.app).clickMenuItem(R.id.discoverable);
		Intent request = shadowOf(link.app).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		assertEquals(300, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}
}
