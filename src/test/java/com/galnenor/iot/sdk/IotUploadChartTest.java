package com.galnenor.iot.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.TextView;

import chartlib.core.common.DensityUtil;
import com.calvivik.view.AppHarness;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.util.MiaoMiaoCeConfig;
import com.galnenor.iot.sdk.data_module.ModuleOrder;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.sdk_manager.ZenmSDKManager;
import com.galnenor.iot.sdk.service.CommitService;
import com.galnenor.iot.sdk.util.Level2;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xclcharts.view.TempSplineChartView;
import temperature.curve.point.SamplePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * IoT: readings a sync stored in SQLite are uploaded by CommitService (Volley: add order,
 * temperatures, update order) to the IoT server stand-in; the chart (ZenmSDKManager.showChart ->
 * ZenmChartActivity) on a phone without them pulls order and readings back from the server and shows
 * highest and lowest. A touch at the plot's right edge (a stored order's chart) brings no crash; a curve
 * drawn again shows only its new readings.
 */
@RunWith(RobolectricTestRunner.class)
public class IotUploadChartTest {

	private static final String MAC = "AA:BB:CC:DD:EE:01";

	@Test
	public void uploadThenChartFromServer() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			String zenm = "http://127.0.0.1:" + h.server.port() + "/examplecorp";
			EMobileApplication.mPref.edit().putString("url_zenm", zenm).commit();
			// the client token, asked from the OA as MiaoMiaoCe asks it
			java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();
			params.put("bundleId", "com.calvivik.view");
			org.json.JSONObject reply = new org.json.JSONObject(com.calvivik.view.util.HttpUtils.multiPost(
					com.talrivex.env.DomainConfig.getOaApiUrl() + MiaoMiaoCeConfig.MMC_TOKEN_URL,
					new java.util.HashMap<String, String>(), params)).getJSONObject("result");
			String clientToken = reply.getString("clientToken");
			ZenmSDKManager sdk = new ZenmSDKManager(h.app);
			assertTrue(sdk.setToken(reply.getString("clientId"), clientToken, zenm));

			ModuleOrder order = storedOrder(h, "R-1", System.currentTimeMillis() - 3600000L, clientToken, 4.0f, 5.5f, 9.1f, 6.0f);
			DatabaseManager db = DatabaseManager.getInstance(h.app);

			Robolectric.buildService(CommitService.class, new Intent(h.app, CommitService.class).putExtra("order", order))
					.create().startCommand(0, 1);
			final Intent[] result = new Intent[1];
			assertTrue("the upload ended", h.until(() -> {
				for (Intent i : shadowOf(h.app).getBroadcastIntents()) {
					if ("zenm.iot.sdk.action.upload_result".equals(i.getAction())) {
						result[0] = i;
					}
				}
				return result[0] != null;
			}, 20000));
			assertEquals(result[0].getIntExtra("errCode", 0) + " " + result[0].getStringExtra("errMsg") + " " + h.server.store.get("iotOrders"), 43, result[0].getIntExtra("upload_result", 0));
			JsonObject stored = h.server.store.getAsJsonArray("iotOrders").get(0).getAsJsonObject();
			assertEquals(4, stored.getAsJsonArray("temperatures").size());
			assertEquals(9.1, stored.get("highest_temp").getAsDouble(), 0.01);
			assertEquals(2, stored.get("status").getAsInt());

			// the chart on a phone that has not got the readings
			db.deleteRecord("R-1", MAC, 2);
			assertTrue(sdk.showChart(MAC, "R-1"));
			Intent open = h.nextStarted(5000);
			ZenmChartActivity chart = h.launch(ZenmChartActivity.class, open);
			assertTrue("the chart was drawn", h.until(() -> chart.findViewById(R.id.tv_temp_highest) != null, 20000));
			assertTrue(((TextView) chart.findViewById(R.id.tv_temp_highest)).getText().toString().contains("9.1"));
			assertTrue(((TextView) chart.findViewById(R.id.tv_temp_lowest)).getText().toString().contains("4"));
		}
	}

	@Test
	public void touchAtTheChartsRightEdge() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			AtomicReference<Throwable> crashed = new AtomicReference<>();
			Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashed.set(e));
			try {
				TempSplineChartView view = drawnChart(h, "R-2", "7", 4f, 5f, 6f, 7f);
				// the plot area's right edge: the chart's right padding is 35dp
				float right = view.getWidth() - DensityUtil.dip2px(h.app, 35);
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, view.getHeight() / 2f, 0));
				h.until(() -> crashed.get() != null, 3000);
				assertNull("the touch crashed", crashed.get());
			} finally {
				Thread.setDefaultUncaughtExceptionHandler(before);
			}
		}
	}

	/** The curve drawn again with new readings: only the new ones are drawn and looked up. */
	@Test
	public void curveDrawnAgain() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			TempSplineChartView view = drawnChart(h, "R-3", "7", 4f, 5f, 6f, 7f);
			long now = System.currentTimeMillis();
			view.setData(new ArrayList<SamplePoint>(Arrays.asList(new SamplePoint(Level2.M, 1, now - 60000L, 5f),
					new SamplePoint(Level2.M, 2, now, 6f))));
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
			// the plot's origin and the two new points
			assertEquals(3, view.getBoundChart().getDotPositions().size());
		}
	}

	/** Readings 4, 9, 5 against the 8 degree line: the curve gets one point on the line at each crossing. */
	@Test
	public void curveOverTheSafeLine() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			TempSplineChartView view = drawnChart(h, "R-4", "9", 4f, 9f, 5f);
			// the plot's origin, the three readings and the two crossings
			assertEquals(6, view.getBoundChart().getDotPositions().size());
		}
	}

	/**
	 * A stored order with its readings: the chart opens from the phone's own database, shows highest
	 * (text), and is drawn once.
	 */
	private static TempSplineChartView drawnChart(AppHarness h, String recordId, String highest, float... readings) {
		storedOrder(h, recordId, System.currentTimeMillis() - 3600000L, null, readings);
		assertTrue(new ZenmSDKManager(h.app).showChart(MAC, recordId));
		ZenmChartActivity chart = h.launch(ZenmChartActivity.class, h.nextStarted(5000));
		assertTrue("the chart was drawn", h.until(() -> chart.findViewById(R.id.tv_temp_highest) != null
				&& ((TextView) chart.findViewById(R.id.tv_temp_highest)).getText().toString().contains(highest), 20000));
		TempSplineChartView view = chart.findViewById(R.id.chart_view);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return view;
	}

	/** An upload that cannot reach the server ends with 44 and keeps the record and its readings on the phone. */
	@Test
	public void failedUploadKeepsTheReadings() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			assertTrue(new ZenmSDKManager(h.app).setToken("sdk-client-1", "t-1", "http://127.0.0.1:1/examplecorp"));
			long start = System.currentTimeMillis() - 3600000L;
			ModuleOrder order = storedOrder(h, "R-9", start, "t-1", 4.5f);
			DatabaseManager db = DatabaseManager.getInstance(h.app);

			Robolectric.buildService(CommitService.class, new Intent(h.app, CommitService.class).putExtra("order", order))
					.create().startCommand(0, 1);
			assertTrue("the upload ended", h.until(() -> shadowOf(h.app).getBroadcastIntents().stream()
					.anyMatch(i -> i.getIntExtra("upload_result", 0) == 44), 20000));
			assertNotNull(db.findOrder(2, MAC, "R-9"));
			assertEquals(1, db.findTemperatures(MAC, "R-9", start, start + 30 * 60000L).size());
		}
	}

	/** A half-hour order (2-8 °C, every 5 minutes) of the device with its readings, stored on the phone as a sync stores it. */
	private static ModuleOrder storedOrder(AppHarness h, String recordId, long start, String userToken, float... readings) {
		ModuleOrder order = new ModuleOrder();
		order.setDevices_id(MAC);
		order.setRecord_id(recordId);
		order.setOperate(2);
		order.setStart_time(new Date(start));
		order.setEnd_time(new Date(start + 30 * 60000L));
		order.setLow_temp(2f);
		order.setHigh_temp(8f);
		order.setRecord_interval(5);
		order.setSdk_client_id("sdk-client-1");
		order.setUser_token(userToken);
		List<ModuleTemperature> temps = new ArrayList<ModuleTemperature>();
		for (int i = 0; i < readings.length; i++) {
			ModuleTemperature t = new ModuleTemperature();
			t.setSeq_no(i + 1);
			t.setTime(start + (i + 1) * 5 * 60000L);
			t.setTemperature(readings[i]);
			temps.add(t);
		}
		DatabaseManager db = DatabaseManager.getInstance(h.app);
		db.saveTemperatures(temps, MAC, recordId);
		assertTrue(db.addOrderRecord(order) > 0);
		return order;
	}
}
