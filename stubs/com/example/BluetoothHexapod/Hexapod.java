package com.example.BluetoothHexapod;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain stand-in for the hexapod, which is a device and is not rebuilt here. It sits on the far
 * end of a Robolectric BluetoothSocket, reads the app's CR LF lines, keeps what it was sent (SCVS
 * pose, HT trim, SM mode, FL, W saves the trim and R takes it back) and answers "V? 10", "V? 13"
 * and "V? 14" from that state as HM:, HT: and SM: lines.
 */
public class Hexapod extends Thread {
	// Slider steps per mm or degree for X, Y, Z, A, B, C, as the app maps them
	private static final double[] SCALE = { 12.5, 12.5, 31.25, 11.111, 11.111, 8 };

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final int[] pose = { 500, 500, 500, 500, 500, 500 };
	public final int[] trim = { 150, 150, 150, 150, 150, 150 };
	private final int[] savedTrim = trim.clone();
	public int mode = 4;
	public boolean flash;

	private final InputStream mFromApp;
	private final OutputStream mToApp;

	public Hexapod(BluetoothSocket socket) {
		ShadowBluetoothSocket link = shadowOf(socket);
		mFromApp = link.getOutputStreamSink();
		mToApp = link.getInputStreamFeeder();
		setDaemon(true);
		start();
	}

	public void run() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		try {
			while ((b = mFromApp.read()) != -1) {
				if (b == '\n') {
					String text = line.toString().trim();
					line.reset();
					received.add(text);
					answer(text.split(" "));
				} else {
					line.write(b);
				}
			}
		} catch (IOException e) {
			// the app closed its end
		}
	}

	private synchronized void answer(String[] cmd) throws IOException {
		switch (cmd[0]) {
		case "SCVS":
			read(cmd, pose);
			break;
		case "HT":
			read(cmd, trim);
			break;
		case "SM":
			mode = Integer.parseInt(cmd[1]);
			break;
		case "FL":
			flash = cmd[1].equals("1");
			break;
		case "W":
			System.arraycopy(trim, 0, savedTrim, 0, 6);
			break;
		case "R":
			System.arraycopy(savedTrim, 0, trim, 0, 6);
			break;
		case "V?":
			switch (Integer.parseInt(cmd[1])) {
			case 10:
				send(fields("HM:", pose, 500) + "\r\n");
				break;
			case 13:
				send(fields("HT:", trim, 150) + "\r\n");
				break;
			case 14:
				send(String.format(Locale.US, "SM:%3d\r\n", mode));
				break;
			}
			break;
		}
	}

	private static void read(String[] cmd, int[] values) {
		for (int i = 0; i < 6; i++)
			values[i] = Integer.parseInt(cmd[i + 1]);
	}

	// Six 7-character fields in mm or degrees around the slider middle
	private static String fields(String prefix, int[] values, int middle) {
		StringBuilder out = new StringBuilder(prefix);
		for (int i = 0; i < 6; i++)
			out.append(String.format(Locale.US, "%7.2f", (values[i] - middle) / SCALE[i]));
		return out.toString();
	}

	/** Sends text to the app as it is, so a line may go in pieces. */
	public void send(String text) throws IOException {
		mToApp.write(text.getBytes());
		mToApp.flush();
	}

	public void xOff() throws IOException {
		mToApp.write(0x13);
		mToApp.flush();
	}

	public void xOn() throws IOException {
		mToApp.write(0x11);
		mToApp.flush();
	}

	/** Drops the link: the app reads the end of its stream. */
	public void close() throws IOException {
		mToApp.close();
	}
}
