package com.calvivik.view.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.calvivik.view.AppHarness;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.IotZenmDebugSettingActivity;
import com.calvivik.view.R;
import com.galnenor.iot.sdk.service.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IoT, from where the code starts it: MiaoMiaoCe gets its client token from the OA's
 * /lucky-iot-api/temperature/token (server stand-in) and hands it to ZenmSDKManager.setToken, whose URL
 * check stays in force; then a current-temperature read: BleService scans for the thermometer by MAC and
 * reads temperature and battery from its advertisement (the thermometer: a scan result delivered through
 * Robolectric's Bluetooth shadow). And the debug override screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IotJobTest {

	private AppHarness h;
	private BluetoothAdapter adapter;
	/** Held as the system holds a bound service: its handler reaches it only through a weak reference. */
	private BleService service;

	@Before
	public void setUp() {
		h = AppHarness.start();
		MiaoMiaoCeConfig.sMiaoMiaoCeSdkHadToken = false;
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// bindService(BleService) reaches the SDK's own service
		service = Robolectric.buildService(BleService.class).create().get();
		Intent bind = new Intent(h.app, BleService.class);
		shadowOf(h.app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(h.app, BleService.class), service.onBind(bind));
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** The thermometer's advertisement: device type C1C3, battery raw V, temperature in 1/100 degrees. */
	static byte[] advertisement(int v, int centiDegrees) {
		byte[] r = new byte[31];
		r[9] = (byte) 0xC3;
		r[10] = (byte) 0xC1;
		r[26] = (byte) v;
		r[27] = (byte) (centiDegrees & 0xff);
		r[28] = (byte) ((centiDegrees >> 8) & 0xff);
		return r;
	}

	/**
	 * MiaoMiaoCe gets its token and asks for aa:bb:cc:dd:ee:01's temperature; each result is added to got
	 * (a failure as minus its code). Returns the service's scan callback.
	 */
	private BluetoothAdapter.LeScanCallback requestTemperature(List<Float> got) {
		EMobileApplication.mPref.edit().putString("url_zenm", "http://127.0.0.1:" + h.server.port() + "/examplecorp").commit();
		MiaoMiaoCe device = new MiaoMiaoCe();
		assertTrue("the SDK got its token", h.until(() -> MiaoMiaoCeConfig.sMiaoMiaoCeSdkHadToken, 10000));
		Activity screen = h.launch(IotZenmDebugSettingActivity.class, new Intent(h.app, IotZenmDebugSettingActivity.class));
		device.requestCurrentTemperature(screen, "aa:bb:cc:dd:ee:01", new GetCurrentTemperatureCallback() {
			@Override
			public void onGetCurrentTemperatureSuccess(float temperature) {
				got.add(temperature);
			}

			@Override
			public void onGetCurrentTemperatureFailed(int errorCode) {
				got.add((float) -errorCode);
			}
		});
		assertTrue("the service scans", h.until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000));
		return shadowOf(adapter).getLeScanCallbacks().iterator().next();
	}

	@Test
	public void tokenThenCurrentTemperature() {
		List<Float> got = new ArrayList<Float>();
		BluetoothAdapter.LeScanCallback scan = requestTemperature(got);
		// another thermometer first: ignored
		scan.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), -60, advertisement(170, 3900));
		scan.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -60, advertisement(170, 3652));
		assertTrue(h.until(() -> !got.isEmpty(), 10000));
		assertEquals(36.52f, got.get(0), 0.001f);
	}

	/** A reading that comes just after the 30 s wait ran out: the time-out (1) stays the only result. */
	@Test
	public void readingJustAfterTheWait() {
		List<Float> got = new ArrayList<Float>();
		BluetoothAdapter.LeScanCallback scan = requestTemperature(got);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		scan.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -60, advertisement(170, 3652));
		h.pump(500);
		assertEquals(Arrays.asList(1f), got);
	}

	@Test
	public void tokenRefusedForAUrlWithoutTheVendorName() {
		// the default setting: the server's own address, which setToken refuses
		new MiaoMiaoCe();
		h.pump(3000);
		assertFalse(MiaoMiaoCeConfig.sMiaoMiaoCeSdkHadToken);
	}

	@Test
	public void debugOverrideScreen() {
		IotZenmDebugSettingActivity a = h.launch(IotZenmDebugSettingActivity.class, new Intent(h.app, IotZenmDebugSettingActivity.class));
		((EditText) a.findViewById(R.id.etTemp)).setText("37.2");
		((EditText) a.findViewById(R.id.etBattery)).setText("80");
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(37.2f, IotZenmDebugSettingActivity.CurrentTem, 0.001f);
		assertEquals(80f, IotZenmDebugSettingActivity.CurrentBattery, 0.001f);
		a = h.launch(IotZenmDebugSettingActivity.class, new Intent(h.app, IotZenmDebugSettingActivity.class));
		assertEquals("37.2", ((EditText) a.findViewById(R.id.etTemp)).getText().toString());
		a.findViewById(R.id.btnReset).performClick();
		assertEquals(-1000f, IotZenmDebugSettingActivity.CurrentTem, 0.001f);
		assertEquals(-1f, IotZenmDebugSettingActivity.CurrentBattery, 0.001f);
	}
}
