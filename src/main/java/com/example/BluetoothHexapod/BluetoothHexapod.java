/*
 * Runs a phone remote for a six-axis walking robot over Bluetooth: six pose sliders, six trim
 * sliders, a mode spinner and buttons become text commands ending in CR LF ("SCVS", "HT", "SM",
 * "V? n", "FL", "W", "R"), which are written through BluetoothService. Replies and link-state
 * changes come back through mHandler; onReadMessage reads fixed-width numbers from them and moves
 * the sliders. The shared NoSend flag is raised while code moves sliders, so their listeners do
 * not echo values back as commands. onCreate builds the views, and setupApplication (from onStart
 * or the enable-Bluetooth result) creates the service. The controls are enabled only after the
 * service reports a connection.
 */
package com.example.BluetoothHexapod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Locale;

/**
 * The activity owns the Bluetooth service, the speech wrapper and the sensor listener, and changes
 * its views only from its handler and listeners.
 */
@SuppressLint("HandlerLeak")
public class BluetoothHexapod extends Activity {
	// Debugging
	private static final String TAG = "BluetoothChat";
	/**
	 * D gates the lifecycle and handler log calls; setting it false skips every Log call guarded
	 * by it.
	 */
	private static final boolean D = true;

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	/**
	 * XOff and XOn only set the XOn flag and show it on the BTN_Main_Com toggle; the send methods
	 * in this class do not read that flag.
	 */
	public static final int MESSAGE_XOff = 6;
	public static final int MESSAGE_XOn = 7;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_DISCONNECT_DEVICE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int REQUEST_OPTIONS = 4;

	// Layout Views
	private SeekBar SB_X;
	private SeekBar SB_Y;
	private SeekBar SB_Z;
	private SeekBar SB_A;
	private SeekBar SB_B;
	private SeekBar SB_C;
	/**
	 * Trim sliders run 0..SBTrimMax with SBTrimMid as centre; any change sends all six as one HT
	 * line.
	 */
	public SeekBar SB_XTrim;
	private SeekBar SB_YTrim;
	private SeekBar SB_ZTrim;
	private SeekBar SB_ATrim;
	private SeekBar SB_BTrim;
	private SeekBar SB_CTrim;

	/**
	 * mTitle first writes the app name into the left title text, then is pointed at the right
	 * title text, which shows the connection state.
	 */
	private TextView mTitle;
	private TTextToSpeech mTTS;

	/**
	 * TVAnswer shows "HP:" followed by the last chunk received, and is reset to "HP:" on connect
	 * and on each write.
	 */
	private TextView TVAnswer;

	/**
	 * The three views are stacked in the window, and the click handlers keep only one of them
	 * VISIBLE at a time.
	 */
	private View mTrim_View;
	private View mMain_View;
	private View mOGL_View;

	private EditText mOutEditText;
	private Button mSendButton;

	private Button BTN_Trim_Middle;
	private Button BTN_Trim_Ok;
	private Button BTN_Trim_Cancel;

	private Button BTN_Main_Middle;
	private Button BTN_Main_Trim;
	private ToggleButton BTN_Main_Com;
	private ToggleButton BTN_Main_Flash;
	private Spinner SP_Main;

	/**
	 * Built from R.array.ServoModes. Spinner positions are used as indexes into
	 * TServoMode.values(), so the array must list six entries in the enum's order.
	 */
	protected ArrayAdapter<CharSequence> mMainSpinnerAdapter;

	private SensorManager mSensorManager;

	private TSensorListener mSensorListener;

	/**
	 * Ordinals of this enum are the numbers sent in "V? n" queries: prHexMove is 10, prHexTrim is
	 * 13 and prServoMode is 14. Inserting or reordering constants changes what is sent.
	 */
	private enum TPrintOut {
		prNone, prCMDReady, prGOff, prGSca, prGValsH, prTrim, prSValsH, prSVals, prInfo, prMatrix, prHexMove, prHexShow, prSLength, prHexTrim, prServoMode
	};

	/**
	 * Ordinals 0..5 equal the spinner positions and the number in "SM n" commands and "SM:"
	 * replies; for example smRemoteHexaGyro is 5.
	 */
	private enum TServoMode {
		smSelfAxTest, smRemoteAx, smSelfDemo, smSelfHexaGyro, smRemoteHexa, smRemoteHexaGyro
	};

	/**
	 * Starts at smRemoteHexa (position 4). The spinner listener compares it with the new selection
	 * to decide whether an SM command is needed.
	 */
	private TServoMode ServoMode = TServoMode.smRemoteHexa;
	/**
	 * Pose sliders span 0..1000 with 500 as the neutral value that the Middle button and a failed
	 * parse both produce.
	 */
	public static final int SBMid = 500;
	public static final int SBMax = 2 * SBMid;

	/**
	 * Trim sliders span 0..300 and are centred on 150.
	 */
	public static final int SBTrimMid = 150;
	public static final int SBTrimMax = 2 * SBTrimMid;


	/**
	 * While true, sendServoVals and sendHexaTrimVals still build their line but skip the write,
	 * and the spinner listener skips its SM command. sendMessage does not check it. Every place
	 * that raises it resets it after moving the controls.
	 */
	private boolean NoSend = false;	
	/**
	 * Mirrors the last XOn/XOff message and is shown on BTN_Main_Com.
	 */
	private boolean XOn = true;		

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the Bluetooth services
	private BluetoothService mBTService = null;

	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i;
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// STATE_LISTEN leaves the title text as it was, but still disables the controls.
				switch (msg.arg1) {
				case BluetoothService.STATE_NONE:
					mTitle.setText(R.string.title_not_connected);
					onConnectState(false);
					break;
				case BluetoothService.STATE_LISTEN:
					onConnectState(false);
					mTTS.SpeakString("Blue tooth is Listening");
					break;
				case BluetoothService.STATE_CONNECTING:
					mTitle.setText(R.string.title_connecting);
					mTTS.SpeakString("Blue tooth Try Connecting");
					break;
				// On connect, all controls are enabled first, and then the robot is asked for its
				// servo mode. The "SM:" reply later selects the spinner item and narrows the
				// enabled controls.
				case BluetoothService.STATE_CONNECTED:
					mTitle.setText(R.string.title_connected_to);
					mTitle.append(mConnectedDeviceName);
					TVAnswer.setText("HP:");
					onConnectState(true);
					mTTS.SpeakString("Hexapod Found! Connected to "
							+ mConnectedDeviceName);
					// Wait a while				
					i = 0;
					do {
						i++;
					} while (i <= 1000000);
					// This sends "V? 14" plus CR LF, and its reply is parsed by the SM: branch of
					// onReadMessage.
					BluetoothHexapod.this.sendMessage("V? "+TPrintOut.prServoMode.ordinal());
					break;
				}
				break;
			case MESSAGE_WRITE:
				TVAnswer.setText("HP:");
				break;
			case MESSAGE_READ:
				// msg.arg1 holds the number of valid bytes, and the buffer may be longer. The
				// bytes are decoded with the platform default charset.
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				TVAnswer.setText("HP:" + readMessage);
				// Each MESSAGE_READ chunk is parsed on its own, so onReadMessage only sees what
				// arrived in this one read.
				onReadMessage(readMessage);
				break;
			case MESSAGE_XOff:
				XOn = false;
				BTN_Main_Com.setChecked(XOn);				
				break;				
			case MESSAGE_XOn:
				XOn = true;
				BTN_Main_Com.setChecked(XOn);								
				break;				
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(),
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;

			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	// The action listener for the EditText widget, to listen for the return key
	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// The && short-circuit reads event only when actionId is IME_NULL, which is the
			// Enter-key case; other editor actions send nothing but are still consumed by
			// returning true.
			if (actionId == EditorInfo.IME_NULL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				String message = view.getText().toString();
				sendMessage(message);
			}
			if (D)
				Log.i(TAG, "END onEditorAction");

			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.e(TAG, "+++ ON CREATE +++");

		// A custom title must be requested before any content view is added, so this call comes
		// before the three addContentView calls.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Set up the window layout
		LayoutInflater inflater = getLayoutInflater();
		// The three layouts are added on top of each other and are all kept in the view tree, so
		// findViewById below can find controls in any of them. Only visibility switches between
		// them.
		mTrim_View = inflater.inflate(R.layout.trim_view, null);
		getWindow().addContentView(mTrim_View,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		mTrim_View.setVisibility(View.INVISIBLE);

		mOGL_View = inflater.inflate(R.layout.ogl_view, null);
		getWindow().addContentView(mOGL_View,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		mOGL_View.setVisibility(View.INVISIBLE);
		

		mMain_View = inflater.inflate(R.layout.main, null);
		getWindow().addContentView(mMain_View,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		mMain_View.setVisibility(View.VISIBLE);

		// This applies the custom title layout, whose two text views are looked up into mTitle
		// below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
	    
		// The speech wrapper is created before the Bluetooth check; on the early finish, onDestroy
		// still stops and shuts it down.
		mTTS = new TTextToSpeech();

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.getSensorList(Sensor.TYPE_ALL);
		mSensorListener = new TSensorListener();
		
		mTitle = (TextView) findViewById(R.id.title_left_text);
		mTitle.setText(R.string.app_name);
		mTitle = (TextView) findViewById(R.id.title_right_text);

		// Each trim slider starts centred and disabled until onConnectState(true) enables it.
		SB_XTrim = (SeekBar) findViewById(R.id.SB_XTrim);
		SB_XTrim.setMax(SBTrimMax);
		SB_XTrim.setProgress(SBTrimMid);
		SB_XTrim.setEnabled(false);
		// onProgressChanged also fires when code calls setProgress with a different value. For
		// that reason, code-driven changes are wrapped in NoSend.
		SB_XTrim.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendHexaTrimVals();
			}
		});

		SB_YTrim = (SeekBar) findViewById(R.id.SB_YTrim);
		SB_YTrim.setMax(SBTrimMax);
		SB_YTrim.setProgress(SBTrimMid);
		SB_YTrim.setEnabled(false);
		SB_YTrim.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendHexaTrimVals();
			}
		});
		SB_ZTrim = (SeekBar) findViewById(R.id.SB_ZTrim);
		SB_ZTrim.setMax(SBTrimMax);
		SB_ZTrim.setProgress(SBTrimMid);
		SB_ZTrim.setEnabled(false);
		SB_ZTrim.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendHexaTrimVals();
			}
		});

		SB_ATrim = (SeekBar) findViewById(R.id.SB_ATrim);
		SB_ATrim.setMax(SBTrimMax);
		SB_ATrim.setProgress(SBTrimMid);
		SB_ATrim.setEnabled(false);
		SB_ATrim.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendHexaTrimVals();
			}
		});
		SB_BTrim = (SeekBar) findViewById(R.id.SB_BTrim);
		SB_BTrim.setMax(SBTrimMax);
		SB_BTrim.setProgress(SBTrimMid);
		SB_BTrim.setEnabled(false);
		SB_BTrim.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendHexaTrimVals();
			}
		});
		SB_CTrim = (SeekBar) findViewById(R.id.SB_CTrim);
		SB_CTrim.setMax(SBTrimMax);
		SB_CTrim.setProgress(SBTrimMid);
		SB_CTrim.setEnabled(false);
		SB_CTrim.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendHexaTrimVals();
			}
		});

		BTN_Trim_Middle = (Button) findViewById(R.id.BTN_Trim_Middle);
		BTN_Trim_Middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This builds "HT 150 150 150 150 150 150", sent once before the sliders are moved
				// to match.
				String HT = "HT "+SBTrimMid+" "+SBTrimMid+" "+SBTrimMid+" "+SBTrimMid+" "+SBTrimMid+" "+SBTrimMid;
				sendMessage(HT);
				
				// Without NoSend, each of the six setProgress calls that changes a value would
				// send its own HT line.
				NoSend=true;
				
				SB_XTrim.setProgress(SBTrimMid);
				SB_YTrim.setProgress(SBTrimMid);
				SB_ZTrim.setProgress(SBTrimMid);
				SB_ATrim.setProgress(SBTrimMid);
				SB_BTrim.setProgress(SBTrimMid);
				SB_CTrim.setProgress(SBTrimMid);

				NoSend=false;
				
				mTTS.SpeakString("Set trim to middle");
				
			}

		});

		BTN_Trim_Ok = (Button) findViewById(R.id.BTN_Trim_OK);
		BTN_Trim_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK and Cancel both return to the main view; they differ only in the command
				// letter ("W" or "R") and the spoken text.
				sendMessage("W");
				mMain_View.setVisibility(View.VISIBLE);
				mTrim_View.setVisibility(View.INVISIBLE);
				mTTS.SpeakString("Save trim to hexapod");
			}

		});

		BTN_Trim_Cancel = (Button) findViewById(R.id.BTN_Trim_Cancel);
		BTN_Trim_Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage("R");
				mMain_View.setVisibility(View.VISIBLE);
				mTrim_View.setVisibility(View.INVISIBLE);
				mTTS.SpeakString("cancel keep fit");
			}

		});
		// The text field and send button stay disabled until the link reports STATE_CONNECTED.
		mOutEditText = (EditText) findViewById(R.id.edit_text_out);
		mOutEditText.setEnabled(false);
		mSendButton = (Button) findViewById(R.id.button_send);
		mSendButton.setEnabled(false);

		// The X, Y and Z sliders start at 500 and are disabled; any change sends the full SCVS
		// line through sendServoVals.
		SB_X = (SeekBar) findViewById(R.id.sx1);
		SB_X.setMax(SBMax);
		SB_X.setProgress(SBMid);
		SB_X.setEnabled(false);
		SB_X.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendServoVals();
			}
		});

		SB_Y = (SeekBar) findViewById(R.id.sy1);
		SB_Y.setMax(SBMax);
		SB_Y.setProgress(SBMid);
		SB_Y.setEnabled(false);
		SB_Y.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendServoVals();
			}
		});
		SB_Z = (SeekBar) findViewById(R.id.sz1);
		SB_Z.setMax(SBMax);
		SB_Z.setProgress(SBMid);
		SB_Z.setEnabled(false);
		SB_Z.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendServoVals();
			}
		});

		// Body
		SB_A = (SeekBar) findViewById(R.id.sx2);
		SB_A.setMax(SBMax);
		SB_A.setProgress(SBMid);
		SB_A.setEnabled(false);
		SB_A.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendServoVals();
			}
		});
		SB_B = (SeekBar) findViewById(R.id.sy2);
		SB_B.setMax(SBMax);
		SB_B.setProgress(SBMid);
		SB_B.setEnabled(false);
		SB_B.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendServoVals();
			}
		});
		SB_C = (SeekBar) findViewById(R.id.sz2);
		SB_C.setMax(SBMax);
		SB_C.setProgress(SBMid);
		SB_C.setEnabled(false);
		SB_C.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sendServoVals();
			}
		});

		BTN_Main_Middle = (Button) findViewById(R.id.BTN_Main_Middle);
		BTN_Main_Middle.setEnabled(false);
		BTN_Main_Middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This sends "SCVS 500 500 500 500 500 500" once, then centres the sliders under
				// NoSend so no second SCVS line follows.
				String SCVS = "SCVS "+SBMid+" "+SBMid+" "+SBMid+" "+SBMid+" "+SBMid+" "+SBMid;
				sendMessage(SCVS);
				
				NoSend=true;
				SB_X.setProgress(SBMid);
				SB_Y.setProgress(SBMid);
				SB_Z.setProgress(SBMid);
				SB_A.setProgress(SBMid);
				SB_B.setProgress(SBMid);
				SB_C.setProgress(SBMid);
				NoSend=false;

				mTTS.SpeakString("Set all Axes to Middle");

			}

		});

		BTN_Main_Trim = (Button) findViewById(R.id.BTN_Main_Trim);
		BTN_Main_Trim.setEnabled(false);
		BTN_Main_Trim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This asks for the trim values with "V? 13" before showing the trim view; the
				// "HT:" reply moves the trim sliders under NoSend.
				sendMessage("V? "+TPrintOut.prHexTrim.ordinal());
				mTrim_View.setVisibility(View.VISIBLE);
				mMain_View.setVisibility(View.INVISIBLE);
				mTTS.SpeakString("Keep fit");
			}

		});

		BTN_Main_Flash = (ToggleButton) findViewById(R.id.BTN_Main_Flash);
		BTN_Main_Flash.setEnabled(false);
		BTN_Main_Flash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This sends "FL 1" when the toggle is checked after the click and "FL 0"
				// otherwise.
				sendMessage("FL "+(BTN_Main_Flash.isChecked()?1:0));
				mTTS.SpeakString("Flashlight "+(BTN_Main_Flash.isChecked()?"On":"Automatic"));
			}

		});

		// The spinner gets its adapter and listener later, in setupApplication.
		SP_Main = (Spinner) findViewById(R.id.spinner1);
		SP_Main.setEnabled(false);
		TVAnswer = (TextView) findViewById(R.id.TVAnswer);
		
		// No listener is set on this toggle here; mHandler only sets its checked state from XOn.
		BTN_Main_Com = (ToggleButton) findViewById(R.id.BTN_COM);		
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");

		// If BT is not on, request that it be enabled.
		// setupApplication() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, set up the application
		} else {
			if (mBTService == null)
				setupApplication();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");
		
		// This registers for five sensor kinds at the fastest rate on every resume; onStop
		// unregisters, so the listener keeps running across a pause that is not followed by a
		// stop.
		mSensorManager.registerListener(mSensorListener,
				SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER
						| SensorManager.SENSOR_MAGNETIC_FIELD | SensorManager.SENSOR_LIGHT
						| SensorManager.SENSOR_PROXIMITY,
				SensorManager.SENSOR_DELAY_FASTEST);

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mBTService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mBTService.getState() == BluetoothService.STATE_NONE) {
				// Start the Bluetooth services
				mBTService.start();
			}
		}
	}

	/**
	 * Every send path reads mBTService, so this method must run before any sending control can
	 * act; those controls are enabled only by onConnectState, which the service's handler
	 * triggers.
	 */
	private void setupApplication() {
		Log.d(TAG, "setupChat()");
		// Initialize the compose field with a listener for the return key
		mOutEditText.setOnEditorActionListener(mWriteListener);
		// Initialize the send button with a listener that for click events
		mSendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Send a message using content of the edit text widget
				TextView view = (TextView) findViewById(R.id.edit_text_out);
				String message = view.getText().toString();
				sendMessage(message);
			}
		});
		// Initialize the BluetoothService to perform bluetooth connections
		mBTService = new BluetoothService(this, mHandler);
		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");

		// Each spinner position becomes a TServoMode index, so the resource array needs exactly
		// the six modes in enum order.
		mMainSpinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.ServoModes, android.R.layout.simple_spinner_item);

		mMainSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SP_Main.setAdapter(mMainSpinnerAdapter);

		SP_Main.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Announce the selected mode only while connected
				if (mBTService.getState() == BluetoothService.STATE_CONNECTED) {
					mTTS.SpeakString(SP_Main.getAdapter().getItem(position)
							.toString());
				}
				// Sending is skipped for the mode that an incoming SM reply has set already (this
				// call comes after NoSend is reset), so the reply is not echoed back as an SM command.
				if (!NoSend && (mBTService != null) && ServoMode != TServoMode.values()[position]) {

					String sm = "SM " + position;
					sendMessage(sm);

				}
				// ServoMode is updated whether or not an SM command went out. onServoModeChange
				// then sets the controls: choosing position 5 (smRemoteHexaGyro) leaves only the Z
				// slider, the spinner and the flash toggle enabled.
				ServoMode = TServoMode.values()[position];
				onServoModeChange(ServoMode);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		// The spinner stays disabled until onConnectState(true) enables it.
		SP_Main.setEnabled(false);
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (D)
			Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop() {
		// This removes the listener registered in onResume before the activity stops.
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");
	}

	@Override
	public void onDestroy() {
		// This stops the link and then releases the speech engine; both null checks cover an early
		// finish or setup never running.
		super.onDestroy();
		// Stop the Bluetooth services
		if (mBTService != null)
			mBTService.stop();
		// Shutdown the mTTS when this activity is not needed
		if (mTTS != null)
			mTTS.onDestroy();
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
	}

	/**
	 * This enables or disables all twelve sliders, the spinner, both main buttons, the text field,
	 * the send button and the flash toggle together, regardless of servo mode. After a connect,
	 * the SM: reply and spinner selection narrow them again through onServoModeChange.
	 */
	private void onConnectState(Boolean State) // Enable/Disable all controls
												// after connect state change
	{
		SB_XTrim.setEnabled(State);
		SB_YTrim.setEnabled(State);
		SB_ZTrim.setEnabled(State);
		SB_ATrim.setEnabled(State);
		SB_BTrim.setEnabled(State);
		SB_CTrim.setEnabled(State);
		SB_X.setEnabled(State);
		SB_Y.setEnabled(State);
		SB_Z.setEnabled(State);
		SB_A.setEnabled(State);
		SB_B.setEnabled(State);
		SB_C.setEnabled(State);

		SP_Main.setEnabled(State);
		BTN_Main_Middle.setEnabled(State);
		BTN_Main_Trim.setEnabled(State);
		mSendButton.setEnabled(State);
		mOutEditText.setEnabled(State);
		BTN_Main_Flash.setEnabled(State);
	}

	/**
	 * This sets which main-view controls are enabled for a mode. Modes 0, 2 and 3 disable the text
	 * input, all six pose sliders and the Middle and Trim buttons. Modes 1 and 4 enable them all,
	 * and mode 5 enables only Z. The spinner is enabled in every mode, and flash is enabled in all
	 * six. Trim sliders are not touched here.
	 */
	private void onServoModeChange(TServoMode SM) // Enable/Disable controls
													// after servo mode
													// change
	{
		Boolean allow;

		switch (SM) {
		case smSelfAxTest:
			allow=false; 
			mOutEditText.setEnabled(allow);
			mSendButton.setEnabled(allow);

			SB_X.setEnabled(allow);
			SB_Y.setEnabled(allow);
			SB_Z.setEnabled(allow);
			SB_A.setEnabled(allow);
			SB_B.setEnabled(allow);
			SB_C.setEnabled(allow);

			SP_Main.setEnabled(true);
			BTN_Main_Middle.setEnabled(allow);
			BTN_Main_Trim.setEnabled(allow);
			BTN_Main_Flash.setEnabled(true);
			break;
		case smRemoteAx:
			allow=true; 
			mOutEditText.setEnabled(allow);
			mSendButton.setEnabled(allow);

			SB_X.setEnabled(allow);
			SB_Y.setEnabled(allow);
			SB_Z.setEnabled(allow);
			SB_A.setEnabled(allow);
			SB_B.setEnabled(allow);
			SB_C.setEnabled(allow);

			SP_Main.setEnabled(true);
			BTN_Main_Middle.setEnabled(allow);
			BTN_Main_Trim.setEnabled(allow);
			BTN_Main_Flash.setEnabled(allow);
			break;
		case smSelfDemo:
			allow=false; 
			mOutEditText.setEnabled(allow);
			mSendButton.setEnabled(allow);

			SB_X.setEnabled(allow);
			SB_Y.setEnabled(allow);
			SB_Z.setEnabled(allow);
			SB_A.setEnabled(allow);
			SB_B.setEnabled(allow);
			SB_C.setEnabled(allow);

			SP_Main.setEnabled(true);
			BTN_Main_Middle.setEnabled(allow);
			BTN_Main_Trim.setEnabled(allow);
			BTN_Main_Flash.setEnabled(true);
			break;
		case smSelfHexaGyro:
			allow=false; 
			mOutEditText.setEnabled(allow);
			mSendButton.setEnabled(allow);

			SB_X.setEnabled(allow);
			SB_Y.setEnabled(allow);
			SB_Z.setEnabled(allow);
			SB_A.setEnabled(allow);
			SB_B.setEnabled(allow);
			SB_C.setEnabled(allow);

			SP_Main.setEnabled(true);
			BTN_Main_Middle.setEnabled(allow);
			BTN_Main_Trim.setEnabled(allow);
			BTN_Main_Flash.setEnabled(true);
			break;
		case smRemoteHexa:
			allow=true; 
			mOutEditText.setEnabled(allow);
			mSendButton.setEnabled(allow);

			SB_X.setEnabled(allow);
			SB_Y.setEnabled(allow);
			SB_Z.setEnabled(allow);
			SB_A.setEnabled(allow);
			SB_B.setEnabled(allow);
			SB_C.setEnabled(allow);

			SP_Main.setEnabled(true);
			BTN_Main_Middle.setEnabled(allow);
			BTN_Main_Trim.setEnabled(allow);
			BTN_Main_Flash.setEnabled(true);
			break;
		case smRemoteHexaGyro:
			allow=false; 
			mOutEditText.setEnabled(allow);
			mSendButton.setEnabled(allow);

			SB_X.setEnabled(allow);
			SB_Y.setEnabled(allow);
			SB_Z.setEnabled(true);
			SB_A.setEnabled(allow);
			SB_B.setEnabled(allow);
			SB_C.setEnabled(allow);

			SP_Main.setEnabled(true);
			BTN_Main_Middle.setEnabled(allow);
			BTN_Main_Trim.setEnabled(allow);
			BTN_Main_Flash.setEnabled(true);
			break;
		}
	}

	/**
	 * Four independent checks run, so one string can feed several branches. Fields are always read
	 * from index 3 of the whole string, so the prefix must be at the start. For example, field i
	 * spans [3+7i, 10+7i): field 0 is chars 3..9 and field 5 is chars 38..44, which is why 45
	 * characters are required. Double.valueOf accepts surrounding spaces, and an unreadable field
	 * becomes 0.
	 */
	public void onReadMessage(String str) {
		int i;
		float d;

		// Each reply carries six values in fixed 7-character fields after a 3-character prefix
		if (str.contains("HM:") && (str.length() >= 45)) {
			// This raises NoSend so the slider listeners do not echo the received pose back as
			// SCVS lines.
			NoSend = true;
			for (i = 0; i < 6; i++) {
				d = 0;
				try {
					d = Double.valueOf(str.substring(3 + i * 7, 10 + i * 7))
							.floatValue();
				} catch (NumberFormatException e) {
					d = 0;
				} catch (StringIndexOutOfBoundsException e) {
					d = 0;
				} finally {
					switch (i) {
					case 0:// Xmm
						// Each case maps a millimetre or degree value onto 0..1000. X and Y use
						// 12.5, so -40 gives 0 and +40 gives 1000. Z uses 31.25 for ±16, A and B
						// use 11.111 for ±45, and C uses 8 for ±62.5. setProgress clamps anything
						// outside 0..max.
						SB_X.setProgress((int) (d * 12.5 + SBMid));
						break;
					case 1:// Ymm
						SB_Y.setProgress((int) (d * 12.5 + SBMid));
						break;
					case 2:// Zmm
						SB_Z.setProgress((int) (d * 31.25 + SBMid));
						break;
					case 3:// alfa°
						SB_A.setProgress((int) (d * 11.111 + SBMid));
						break;
					case 4:// Beta°
						SB_B.setProgress((int) (d * 11.111 + SBMid));
						break;
					case 5:// C°
						SB_C.setProgress((int) (d * 8 + SBMid));
						break;
					}
				}
			}
			NoSend = false;
		}
		// The SV: values are scaled by 2.174 with no offset, so 230 gives 500 and 460 gives 1000
		// (1000.04 truncated), and negatives clamp to 0.
		if (str.contains("SV:") && (str.length() >= 45)) {
			NoSend = true;
			for (i = 0; i < 6; i++) {
				d = 0;
				try {
					d = Double.valueOf(str.substring(3 + i * 7, 10 + i * 7))
							.floatValue();
				} catch (NumberFormatException e) {
					d = 0;
				} catch (StringIndexOutOfBoundsException e) {
					d = 0;
				} finally {
					switch (i) {
					case 0:// Xmm
						SB_X.setProgress((int) (d*2.174 ));
						break;
					case 1:// Ymm
						SB_Y.setProgress((int) (d*2.174 ));
						break;
					case 2:// Zmm
						SB_Z.setProgress((int) (d*2.174 ));
						break;
					case 3:// alfa°
						SB_A.setProgress((int) (d*2.174 ));
						break;
					case 4:// Beta°
						SB_B.setProgress((int) (d*2.174 ));
						break;
					case 5:// C°
						SB_C.setProgress((int) (d*2.174 ));
						break;
					}
				}
			}
			NoSend = false;
		}

		if (str.contains("HT:") && (str.length() >= 45)) {
			NoSend = true;
			for (i = 0; i < 6; i++) {
				d = 0;
				try {
					d = Double.valueOf(str.substring(3 + i * 7, 10 + i * 7))
							.floatValue();
				} catch (NumberFormatException e) {
					d = 0;
				} catch (StringIndexOutOfBoundsException e) {
					d = 0;
				} finally {
					switch (i) {
					case 0:// Xmm
						// This uses the same factors as HM: around the trim centre 150, so X and Y
						// cover ±12 over 0..300, Z ±4.8, A and B ±13.5 and C ±18.75.
						SB_XTrim.setProgress((int) (d * 12.5 + SBTrimMid));
						break;
					case 1:// Ymm
						SB_YTrim.setProgress((int) (d * 12.5 + SBTrimMid));
						break;
					case 2:// Zmm
						SB_ZTrim.setProgress((int) (d * 31.25 + SBTrimMid));
						break;
					case 3:// alfa°
						SB_ATrim.setProgress((int) (d * 11.111 + SBTrimMid));
						break;
					case 4:// Beta°
						SB_BTrim.setProgress((int) (d * 11.111 + SBTrimMid));
						break;
					case 5:// C°
						SB_CTrim.setProgress((int) (d * 8 + SBTrimMid));
						break;
					}
				}
			}
			NoSend = false;
		}

		// Three characters after the prefix hold the mode, so "SM:  4" gives 4. An unreadable
		// value keeps the current spinner position. The number must be 0..5, because it indexes
		// TServoMode.values().
		if (str.contains("SM:") && (str.length() >= 6)) {
			NoSend = true;
			i = SP_Main.getSelectedItemPosition();

			try {
				i = Double.valueOf(str.substring(3, 6)).intValue();
			} catch (NumberFormatException e) {
				i = SP_Main.getSelectedItemPosition();
			} catch (StringIndexOutOfBoundsException e) {
				i = SP_Main.getSelectedItemPosition();
			} finally {
				// ServoMode is set before setSelection, so the spinner listener sees no change and
				// sends no SM command. Then "V? 10" goes out, and sendMessage ignores NoSend, so
				// its "HM:" reply refreshes the pose sliders.
				ServoMode = TServoMode.values()[i];
				SP_Main.setSelection(i, true);
				sendMessage("V? "+TPrintOut.prHexMove.ordinal());
			}
			
			NoSend = false;
		}
	}

	/**
	 * This builds the line from all six sliders, for example "SCVS 500 500 500 500 500 500\r\n"
	 * when centred. The connection check runs before the NoSend check.
	 */
	private void sendServoVals() {

		// Check that we're actually connected before trying anything
		if (mBTService.getState() != BluetoothService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String out = "SCVS " + SB_X.getProgress() + " " + SB_Y.getProgress()
				+ " " + SB_Z.getProgress() + " " + SB_A.getProgress() + " "
				+ SB_B.getProgress() + " " + SB_C.getProgress() + "\r\n";
		// Get the message bytes and tell the BluetoothService to write
		byte[] send = out.getBytes();
		if (!NoSend)
		mBTService.write(send);

	}

	/**
	 * This builds the line from all six trim sliders, for example "HT 150 150 150 150 150 150\r\n"
	 * when centred, and skips only the write while NoSend is set.
	 */
	private void sendHexaTrimVals() {

		// Check that we're actually connected before trying anything
		if (mBTService.getState() != BluetoothService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String out = "HT " + SB_XTrim.getProgress() + " "
				+ SB_YTrim.getProgress() + " " + SB_ZTrim.getProgress() + " "
				+ SB_ATrim.getProgress() + " " + SB_BTrim.getProgress() + " "
				+ SB_CTrim.getProgress() + "\r\n";
		// Get the message bytes and tell the BluetoothService to write
		byte[] send = out.getBytes();
		if (!NoSend)
		mBTService.write(send);

	}

	/**
	 * Sends a message. Send also the "\r\n"
	 * 
	 * @param message
	 *            A string of text to send.
	 */

	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mBTService.getState() != BluetoothService.STATE_CONNECTED) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {

			// Unlike the two slider senders, this path writes even while NoSend is true; an empty
			// message writes nothing and leaves the field alone.
			String Sendout = message + "\r\n";
			// Get the message bytes and tell the BluetoothService to write
			byte[] send = Sendout.getBytes();
			mBTService.write(send);

			// Reset out string buffer to zero and clear the edit text field, only when its text
			// went out, so a command from a control keeps what the user is typing
			if (message.equals(mOutEditText.getText().toString())) {
				mOutStringBuffer.setLength(0);
				mOutEditText.setText(mOutStringBuffer);
			}
		}
	}

	/**
	 * This returns to the main view from either the trim or the OGL view.
	 */
	public void onBackClick(View v) {
		mOGL_View.setVisibility(View.INVISIBLE);
		mTrim_View.setVisibility(View.INVISIBLE);
		mMain_View.setVisibility(View.VISIBLE);
	}

	/**
	 * Each click moves one trim slider by one step, and setProgress clamps it to 0..300. A change
	 * fires the listener, so 150→151 on X sends "HT 151 150 150 150 150 150"; a click at a limit
	 * changes nothing and sends nothing.
	 */
	public void onTrimUpDownClick(View v) {

		switch (v.getId()) {
		case R.id.BTN_XTrimDown:
			SB_XTrim.setProgress(SB_XTrim.getProgress() - 1);
			break;
		case R.id.BTN_XTrimUp:
			SB_XTrim.setProgress(SB_XTrim.getProgress() + 1);
			break;
		case R.id.BTN_YTrimDown:
			SB_YTrim.setProgress(SB_YTrim.getProgress() - 1);
			break;
		case R.id.BTN_YTrimUp:
			SB_YTrim.setProgress(SB_YTrim.getProgress() + 1);
			break;
		case R.id.BTN_ZTrimDown:
			SB_ZTrim.setProgress(SB_ZTrim.getProgress() - 1);
			break;
		case R.id.BTN_ZTrimUp:
			SB_ZTrim.setProgress(SB_ZTrim.getProgress() + 1);
			break;
		case R.id.BTN_ATrimDown:
			SB_ATrim.setProgress(SB_ATrim.getProgress() - 1);
			break;
		case R.id.BTN_ATrimUp:
			SB_ATrim.setProgress(SB_ATrim.getProgress() + 1);
			break;
		case R.id.BTN_BTrimDown:
			SB_BTrim.setProgress(SB_BTrim.getProgress() - 1);
			break;
		case R.id.BTN_BTrimUp:
			SB_BTrim.setProgress(SB_BTrim.getProgress() + 1);
			break;
		case R.id.BTN_CTrimDown:
			SB_CTrim.setProgress(SB_CTrim.getProgress() - 1);
			break;
		case R.id.BTN_CTrimUp:
			SB_CTrim.setProgress(SB_CTrim.getProgress() + 1);
			break;
		}

	}

	/**
	 * This requests 300 seconds of discoverability, but only when the adapter is not already
	 * connectable and discoverable.
	 */
	private void ensureDiscoverable() {
		if (D)
			Log.d(TAG, "ensure discoverable");
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mBTService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up the application
				setupApplication();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.discoverable:
			// Ensure this device is discoverable by others
			ensureDiscoverable();
			return true;
		case R.id.connect:
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			return true;
		// The controls are disabled only when the service reports the new state through mHandler.
		case R.id.disconnect:
			mBTService.stop();
			return true;
		case R.id.options:
			// The result of the settings screen is not read; SpeakString reads the setting on each
			// call, so a change applies to the next announcement.
			startActivityForResult(new Intent(this, TPreferences.class), REQUEST_OPTIONS);
			return true;
		}
		return false;
	}

	/**
	 * This keeps the latest orientation readings and, only in gyro remote mode while connected,
	 * turns pitch and roll into the A and B slider positions.
	 */
	private class TSensorListener implements SensorListener {		
		private float mLastValues[] = new float[3 * 2];
		private float[] mOrientationValues = new float[3];
		private float[] mAccelerationValues = new float[3];

		private float mLastX;
		private float mYOffset;
		private float mSpeed = 1.0f;

		public void onSensorChanged(int sensor, float[] values) {

			if (sensor == SensorManager.SENSOR_ORIENTATION) {

				for (int i = 0; i < 3; i++) {
					mOrientationValues[i] = values[i];
				}
			} else {

				// Magnetic readings go to mLastValues[3..5], and readings from every other
				// non-orientation sensor to [0..2]. With mYOffset 0 and mSpeed 1, each stored
				// value equals the raw reading.
				int j = (sensor == SensorManager.SENSOR_MAGNETIC_FIELD) ? 1 : 0;
				for (int i = 0; i < 3; i++) {

					int k = i + j * 3;

					final float v = mYOffset + values[i] * mSpeed;
					mLastValues[k] = v;
				}
				if(sensor == SensorManager.SENSOR_MAGNETIC_FIELD)
				mLastX += mSpeed;   
			}
			
			// In gyro remote mode (while connected) the phone's tilt drives the body angles
			if ( mBTService!=null && mBTService.getState()==BluetoothService.STATE_CONNECTED && ServoMode==TServoMode.smRemoteHexaGyro)
			{			
				NoSend=true;
				// Orientation index 1 is pitch and index 2 is roll, mapped by 11.111 around 500:
				// pitch 10 gives 388 and roll -20 gives 277. A moves under NoSend, so it is not
				// sent by itself. B's listener then sends one SCVS line carrying both, and only if
				// B's value changed.
				SB_A.setProgress((int) (-(mOrientationValues[1]*11.111) + SBMid));
				NoSend=false;
				SB_B.setProgress((int) (+(mOrientationValues[2]*11.111) + SBMid));
			}
		}

		public void onAccuracyChanged(int sensor, int accuracy) {
		}
	}
	
	/**
	 * This is a settings screen with one checkbox stored under "toggle_preference", defaulting to
	 * true. SpeakString reads the same key with the same default.
	 */
	public static class TPreferences extends PreferenceActivity {

	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);

	        setPreferenceScreen( createPreferenceHierarchy() );  
	    }
	    private PreferenceScreen createPreferenceHierarchy() {
	        // Root
	        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

	        // Inline preferences
	        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
	        inlinePrefCat.setTitle(R.string.Pref_Title);
	        root.addPreference(inlinePrefCat);

	        // Toggle preference
	        CheckBoxPreference togglePref = new CheckBoxPreference(this);
	        togglePref.setKey("toggle_preference");
	        togglePref.setTitle(R.string.Pref_VoiceMessages);
	        togglePref.setSummary(R.string.Pref_sum_Voicemessages);
	        togglePref.setDefaultValue(true);
	        inlinePrefCat.addPreference(togglePref);

	        return root;
	    }
	}

	/**
	 * This wraps the speech engine, which finishes starting asynchronously through onInit; the
	 * greeting is spoken only after US English is accepted.
	 */
	private class TTextToSpeech implements OnInitListener {
		private TextToSpeech mTts;

		public TTextToSpeech() {
			mTts = new TextToSpeech(BluetoothHexapod.this, this);
		}

		/**
		 * stop ends any queued speech, and shutdown then releases the engine.
		 */
		public void onDestroy() {
			if (mTts != null) {
				mTts.stop();
				mTts.shutdown();
			}
		}


		// Implements TextToSpeech.OnInitListener.
		public void onInit(int status) {
			// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
			if (status == TextToSpeech.SUCCESS) {
				// Set preferred language to US english.
				// Note that a language may not be available, and the result
				// will indicate this.
				int result = mTts.setLanguage(Locale.US);
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					// Language data is missing or the language is not
					// supported.
					Log.e(TAG, "Language is not available.");
				} else {
					// The TTS engine has been successfully initialized.
					// Greet the user.
					sayHello();
				}
			} else {
				// Initialization failed.
				Log.e(TAG, "Could not initialize TextToSpeech.");
			}
		}

		private void sayHello() {
			String hello = "Wellcome to Blue tooth Hexapod!";
			SpeakString(hello);
		}

		/**
		 * The setting is read on every call, so unchecking it silences the next announcement
		 * without a restart.
		 */
		public void SpeakString(String text) {
			// Only while the voice messages setting is on; QUEUE_ADD lets announcements play one
			// after another instead of cutting each other off.
			if (PreferenceManager.getDefaultSharedPreferences(BluetoothHexapod.this)
					.getBoolean("toggle_preference", true))
				mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}

	}
	
}
