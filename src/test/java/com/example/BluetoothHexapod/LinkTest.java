package com.example.BluetoothHexapod;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static com.example.BluetoothHexapod.HexapodLink.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BluetoothService, through the activity's handler as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void connectsAndCarriesALineEachWay() throws Exception {
		HexapodLink link = new HexapodLink(true);
		BluetoothSocket socket = link.device.createRfcommSocketToServiceRecord(HexapodLink.SPP);
		shadowOf(socket).blockConnect();
		Hexapod hexapod = new Hexapod(socket);
		link.pick();
		until(() -> link.service().getState() == BluetoothService.STATE_CONNECTING && link.text(R.id.title_right_text).equals("connecting..."));
		shadowOf(socket).unblockConnect();
		until(() -> link.text(R.id.title_right_text).equals("connected to: Hexapod"));
		until(() -> hexapod.received.contains("V? 14"));
		until(() -> link.text(R.id.TVAnswer).startsWith("HP:HM:"));
	}

	@Test
	public void aFailedConnectToastsAndListens() throws Exception {
		HexapodLink link = new HexapodLink(true);
		BluetoothSocket socket = link.device.createRfcommSocketToServiceRecord(HexapodLink.SPP);
		shadowOf(socket).setConnectException(new IOException("refused"));
		socket.close();
		link.pick();
		until(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
		until(() -> link.service().getState() == BluetoothService.STATE_LISTEN);
		assertEquals("not connected", link.text(R.id.title_right_text));
	}

	@Test
	public void aLostLinkToastsAndListens() throws Exception {
		HexapodLink link = new HexapodLink(true);
		link.connect();
		link.hexapod.close();
		until(() -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
		until(() -> link.service().getState() == BluetoothService.STATE_LISTEN);
		assertEquals("not connected", link.text(R.id.title_right_text));
	}

	@Test
	public void anIncomingLinkConnectsWhileListening() throws Exception {
		HexapodLink link = new HexapodLink(true);
		assertEquals(BluetoothService.STATE_LISTEN, link.service().getState());
		BluetoothServerSocket server = ReflectionHelpers.getField(
				ReflectionHelpers.getField(link.service(), "mAcceptThread"), "mmServerSocket");
		Hexapod hexapod = new Hexapod(shadowOf(server).deviceConnected(link.device));
		until(() -> link.text(R.id.title_right_text).equals("connected to: Hexapod"));
		until(() -> hexapod.received.contains("V? 14"));
	}

	@Test
	public void flowControlSetsTheComToggle() throws Exception {
		HexapodLink link = new HexapodLink(true);
		link.connect();
		ToggleButton com = (ToggleButton) link.app.findViewById(R.id.BTN_COM);
		link.hexapod.xOff();
		until(() -> !com.isChecked());
		link.hexapod.xOn();
		until(() -> com.isChecked());
	}

	@Test
	public void aLineInTwoPiecesComesOutAsOne() throws Exception {
		HexapodLink link = new HexapodLink(true);
		link.connect();
		link.hexapod.send("HT:   1.00   0.00");
		HexapodLink.settle();
		link.hexapod.send("   0.00   0.00   0.00   0.00\r\n");
		until(() -> link.text(R.id.TVAnswer).equals("HP:HT:   1.00   0.00   0.00   0.00   0.00   0.00"));
	}
}
