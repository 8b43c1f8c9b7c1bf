/*
 * Turns a temperature-info server response into stored readings on a worker thread, saves the
 * order with shifted times, and then posts 40 to the activity's handler so it reloads from the
 * database.
 */
package com.galnenor.iot.sdk;

import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class TempSyncTask implements Runnable {
	final JSONObject response;
	final ZenmChartActivity activity;

	TempSyncTask(ZenmChartActivity activity, JSONObject response) {
		this.response = response;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			JSONArray data = response.getJSONArray("data");
			// An empty array skips saving readings, but the order is still stored and 40 is still
			// sent.
			if (null != data && data.length() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				ArrayList<ModuleTemperature> temps = new ArrayList<>();
				for (int k = 0; k < data.length(); k++) {
					JSONObject tempInfo = data.getJSONObject(k);
					ModuleTemperature temperature = new ModuleTemperature();
					temperature.setSeq_no(tempInfo.getInt("SN"));
					temperature.setTemperature((float) tempInfo.getDouble("t"));
					// tm is parsed in the device's default time zone and then shifted by the
					// ConvertUtils offset, the same shift applied to the order's start and end
					// below.
					temperature.setTime(sdf.parse(tempInfo.getString("tm")).getTime() + ConvertUtils.getTimeZoneOffset());

					temps.add(temperature);
				}

				DatabaseManager.getInstance(activity).saveTemperatures(temps, activity.order.getDevices_id(), activity.order.getRecord_id());
			}

			activity.order.setStart_time(new Date(activity.order.getStart_time().getTime() + ConvertUtils.getTimeZoneOffset()));
			activity.order.setEnd_time(new Date(activity.order.getEnd_time().getTime() + ConvertUtils.getTimeZoneOffset()));
			activity.order.setOperate(2);
			activity.order.setCommit_state(1);
			DatabaseManager.getInstance(activity).addOrderRecord(activity.order);

			activity.messageHandler.sendEmptyMessage(40);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
