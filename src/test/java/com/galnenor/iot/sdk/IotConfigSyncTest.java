package com.galnenor.iot.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.calvivik.view.AppHarness;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.util.MiaoMiaoCeConfig;
import com.galnenor.iot.sdk.data_module.ModuleProfile;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.ZenmSDKManager;
import com.galnenor.iot.sdk.service.BleService;
import com.galnenor.iot.sdk.service.CommitService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IoT: configure a thermometer and sync its readings, through the SDK's entry points
 * (ZenmSDKManager.configDevice / syncDeviceTemperatures) -> BleService -> GATT, the device played by
 * {@link Thermometer} on Robolectric's Bluetooth shadows. Configure: model (2a24) + software version
 * (2a28) read, delay/interval written to fff2, order kept in SQLite and uploaded (CommitService) ->
 * success. Sync: scan (advertisement) -> connect -> fff2 read -> MTU (fffA) -> fff1 newest index ->
 * range written to fff4 -> fff3 packets -> readings in SQLite -> TemperatureProcessor -> upload.
 */
@RunWith(RobolectricTestRunner.class)
public class IotConfigSyncTest {

	private static final String MAC = "AA:BB:CC:DD:EE:07";

	private AppHarness h;
	private BluetoothAdapter adapter;
	private ZenmSDKManager sdk;
	/** Held as the system holds a bound service: its handler reaches it only through a weak reference. */
	private BleService service;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		shadowOf(h.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// as on a device: unbindService does not call onServiceDisconnected (Robolectric's default does,
		// and SyncServiceConnection then drops the upload receiver before the upload ends)
		shadowOf(h.app).setUnbindServiceCallsOnServiceDisconnected(false);
		service = Robolectric.buildService(BleService.class).create().get();
		Intent bind = new Intent(h.app, BleService.class);
		shadowOf(h.app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(h.app, BleService.class), service.onBind(bind));

		// the SDK's token, from the OA as MiaoMiaoCe asks for it
		String zenm = "http://127.0.0.1:" + h.server.port() + "/examplecorp";
		EMobileApplication.mPref.edit().putString("url_zenm", zenm).commit();
		java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("bundleId", "com.calvivik.view");
		org.json.JSONObject reply = new org.json.JSONObject(com.calvivik.view.util.HttpUtils.multiPost(
				com.talrivex.env.DomainConfig.getOaApiUrl() + MiaoMiaoCeConfig.MMC_TOKEN_URL,
				new java.util.HashMap<String, String>(), params)).getJSONObject("result");
		sdk = new ZenmSDKManager(h.app);
		assertTrue(sdk.setToken(reply.getString("clientId"), reply.getString("clientToken"), zenm));

		// a profile as getDeviceProfiles keeps it: 2-8 degrees, alarm delay 60 s, a record every 5 min
		ModuleProfile p = new ModuleProfile();
		p.setProfile_id(7);
		p.setDelivery_of_goods("vaccine");
		p.setLow_temperature(2f);
		p.setHigh_temperature(8f);
		p.setDelayed(60);
		p.setRecord_interval(5f);
		assertTrue(DatabaseManager.getInstance(h.app).saveProfile(p) > 0);
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** Runs the CommitService the app started (Robolectric does not run started services). */
	private void runCommitService() {
		final Intent[] started = new Intent[1];
		assertTrue("CommitService started", h.until(() -> {
			Intent i = shadowOf(h.app).getNextStartedService();
			if (i != null && i.getComponent() != null && CommitService.class.getName().equals(i.getComponent().getClassName())) {
				started[0] = i;
			}
			return started[0] != null;
		}, 15000));
		Robolectric.buildService(CommitService.class, started[0]).create().startCommand(0, 1);
	}

	/** The thermometer's advertisement (as IotJobTest): type C1C3, battery raw V, 1/100 degrees. */
	static byte[] advertisement(int v, int centiDegrees) {
		byte[] r = new byte[31];
		r[9] = (byte) 0xC3;
		r[10] = (byte) 0xC1;
		r[26] = (byte) v;
		r[27] = (byte) (centiDegrees & 0xff);
		r[28] = (byte) ((centiDegrees >> 8) & 0xff);
		return r;
	}

	@Test
	public void configureThenSync() {
		Thermometer device = new Thermometer(MAC, "DA-T1", "3.0.0");
		device.config = new byte[] { 0, 0, 2, 0 };

		// configure
		final String[] configured = { null };
		assertTrue(sdk.configDevice(MAC, 7, new MMCCallBacks.ConfigDeviceCallback() {
			@Override
			public void onConfigDeviceSuccess(String mac) {
				configured[0] = "ok";
			}

			@Override
			public void onConfigDeviceFailed(int errCode, String errMsg) {
				configured[0] = errCode + " " + errMsg;
			}
		}));
		assertTrue("the device got its configuration",
				h.until(() -> Arrays.equals(new byte[] { 12, 0, 10, 0 }, device.config), 15000));
		runCommitService();
		assertTrue(h.until(() -> configured[0] != null, 20000));
		assertEquals("ok", configured[0]);
		JsonArray orders = h.server.store.getAsJsonArray("iotOrders");
		assertEquals(1, orders.size());
		assertEquals(MAC, orders.get(0).getAsJsonObject().get("devices_id").getAsString());
		assertEquals(5 * 60000L, device.stepMs());

		// the device logs a reading every 5 min; the newest now
		device.records.addAll(Arrays.asList(4.0f, 4.5f, 5.0f, 9.5f, 6.0f, 5.5f, 5.0f, 4.8f));
		long now = System.currentTimeMillis();
		long start = now - 30 * 60000L;
		final List<String> progress = new ArrayList<String>();
		final String[] synced = { null };
		final float[] scanned = { Float.NaN };
		assertTrue(sdk.syncDeviceTemperatures(MAC, "R-2", 7, start, now, new MMCCallBacks.SyncDeviceTemperaturesCallback() {
			@Override
			public void onSyncSuccess(String orderId) {
				synced[0] = "ok";
			}

			@Override
			public void onSyncFailed(int errCode, String errMsg) {
				synced[0] = errCode + " " + errMsg;
			}

			@Override
			public void onScanSuccess(float temperature, int batteryLevel) {
				scanned[0] = temperature;
			}

			@Override
			public void onSyncProgress(String recordId, boolean success) {
				progress.add(recordId + (success ? " done" : ""));
			}
		}));
		assertTrue("the service scans", h.until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000));
		shadowOf(adapter).getLeScanCallbacks().iterator().next()
				.onLeScan(device.device, -60, advertisement(170, 480));
		runCommitService();
		assertTrue(h.until(() -> synced[0] != null, 20000));
		assertEquals(progress.toString(), "ok", synced[0]);
		assertEquals(4.8f, scanned[0], 0.001f);
		assertEquals(2, device.connections);
		assertEquals(2, device.requested.get(0)[0]);

		// readings in SQLite
		ArrayList<ModuleTemperature> kept = DatabaseManager.getInstance(h.app).findTemperatures(MAC, "R-2", start - 60000L, now + 60000L);
		assertTrue(kept.toString(), kept.size() >= 6);
		assertEquals(4.5f, kept.get(0).getTemperature(), 0.001f);
		// uploaded: the server keeps the sync's order with its readings and highest
		JsonObject order = null;
		for (int i = 0; i < h.server.store.getAsJsonArray("iotOrders").size(); i++) {
			JsonObject o = h.server.store.getAsJsonArray("iotOrders").get(i).getAsJsonObject();
			if ("R-2".equals(o.get("record_id").getAsString())) {
				order = o;
			}
		}
		assertNotNull(h.server.store.get("iotOrders").toString(), order);
		assertEquals(kept.size(), order.getAsJsonArray("temperatures").size());
		assertEquals(9.5, order.get("highest_temp").getAsDouble(), 0.01);
	}

	/** A device whose software version is no number ("V3.0.0"): the sync fails and lets go of the upload receiver. */
	@Test
	public void syncOfAVersionThatIsNoNumberFails() {
		Thermometer device = new Thermometer(MAC, "DA-T1", "V3.0.0");
		long now = System.currentTimeMillis();
		final String[] synced = { null };
		assertTrue(sdk.syncDeviceTemperatures(MAC, "R-3", 7, now - 30 * 60000L, now, new MMCCallBacks.SyncDeviceTemperaturesCallback() {
			@Override
			public void onSyncSuccess(String orderId) {
				synced[0] = "ok";
			}

			@Override
			public void onSyncFailed(int errCode, String errMsg) {
				synced[0] = String.valueOf(errCode);
			}

			@Override
			public void onScanSuccess(float temperature, int batteryLevel) {
			}

			@Override
			public void onSyncProgress(String recordId, boolean success) {
			}
		}));
		assertTrue("the service scans", h.until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000));
		shadowOf(adapter).getLeScanCallbacks().iterator().next()
				.onLeScan(device.device, -60, advertisement(170, 480));
		assertTrue("the sync ended", h.until(() -> synced[0] != null, 10000));
		assertEquals("-3", synced[0]);
		h.pump(300);
		assertTrue(shadowOf(h.app).getReceiversForIntent(new Intent("zenm.iot.sdk.action.upload_result")).isEmpty());
	}
}
