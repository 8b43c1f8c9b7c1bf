/*
 * Refreshes the local SCHEDULEDATA table from the server on an IntentService worker thread.
 * onHandleIntent stores the scope extra, and if it is non-empty, updateCalDatabse asks the server
 * for the schedule list between dates that CalUtil derives from the current time.
 * updateSchduleDate then runs one database transaction that deletes every stored row and inserts
 * one row for each item of the reply's data array. The getDataFromJson overloads read each field,
 * turn missing keys and the text null into empty strings, and escape the free-text fields.
 */
package com.calvivik.view.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.calvivik.view.MainActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalService extends IntentService {
	
	private String scope;
	private String touser;

	public CalService() {
		super("CalService");
	}

	private void updateCalDatabse() {
		String fromdate = CalUtil.getPreYearTime(Calendar.getInstance());
		String enddate = CalUtil.getNextYearTime(Calendar.getInstance());
		updateSchduleDate(scope, fromdate, enddate);
	}
	
	private void updateSchduleDate(String scope, String fromdate, String endDate) {
		try {
			if (scope == null || "".equals(scope)) {
				return;
			}
			List<String> ids = null;
			if(CalUtil.hasLocalCal(getBaseContext())){
				ids = new ArrayList<String>(1);
			}
			
			String url = Constants.serverAdd
					+ "?method=getjson&module=4&scope=" + scope
					+ "&func=list&fromdate=" + fromdate + "&enddate="
					+ endDate + "&sessionkey="
					+ Constants.sessionKey;
			// Spaces anywhere in the assembled URL become %20 before the request is sent.
			url =  url.replaceAll(" ", "%20");
			
			EMobileHttpClient client = EMobileHttpClient
					.getInstance(MainActivity.mainActivity);
			JSONObject json = client.getAndGetJson(url);
			// If the request or the data lookup throws, the outer catch prints the error before
			// the transaction starts, so the stored schedule is left as it was.
			JSONArray array = json.getJSONArray("data");

			//清除日程表
			EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransaction();
			// The delete and the inserts share one transaction: an exception before
			// setTransactionSuccessful makes endTransaction in the finally roll back, which
			// restores the old rows.
			try {
			EM_DBHelper.getEMDBHelper().delete("SCHEDULEDATA", null);
			
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject obj = (JSONObject) array.get(i);
				Map<String, String> info = new HashMap<String, String>();
				String id = getDataFromJson(obj, "id");
				
				if(ids != null){
					ids.add(id);
				}

				info.put("id", id);
				info.put("title", getDataFromJson(obj, "title", true));
				info.put("startdate", getDataFromJson(obj, "startdate"));
				String enddate = getDataFromJson(obj, "enddate");
				// A missing or empty end date is replaced by a fixed far-future value, so no row
				// is stored without one.
				if(enddate == null || "".equals(enddate)){
					enddate = "2999-12-31 00:00:00";
				}
				info.put("enddate", enddate);
				info.put("createdate", getDataFromJson(obj, "createdate"));
				info.put("creatorid", getDataFromJson(obj, "creatorid"));
				info.put("creator", getDataFromJson(obj, "creator"));
				info.put("notes", getDataFromJson(obj, "notes", true));
				info.put("urgentlevel", getDataFromJson(obj, "urgentlevel"));
				info.put("touser", getDataFromJson(obj, "touser"));
				info.put("scheduletype",
						getDataFromJson(obj, "scheduletype"));
				info.put("alarmtype", getDataFromJson(obj, "alarmtype"));
				info.put("alarmstart", getDataFromJson(obj, "alarmstart"));
				info.put("alarmend", getDataFromJson(obj, "alarmend"));
				info.put("canFinish", getDataFromJson(obj, "canFinish"));
				info.put("canEdit", getDataFromJson(obj, "canEdit"));
				EM_DBHelper.getEMDBHelper().insert("SCHEDULEDATA", info);
				info.clear();
			}
			
			EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
			} finally {
				EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes with a slash. Slashes are doubled first, so the slashes added for later characters
	 * are not doubled again, and single quotes are doubled. For example, it's 50%_done becomes
	 * it''s 50/%/_done.
	 */
	private String getDataFromJson(JSONObject object, String name,
			boolean replaceSpecialWord) {
		String strData = "";
		try {
			strData = getDataFromJson(object, name);
			if (replaceSpecialWord) {
				strData = strData.replace("/", "//");
				strData = strData.replace("'", "''");

				strData = strData.replace("[", "/[");
				strData = strData.replace("]", "/]");
				strData = strData.replace("%", "/%");
				strData = strData.replace("&", "/&");
				strData = strData.replace("_", "/_");
				strData = strData.replace("(", "/(");
				strData = strData.replace(")", "/)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return strData;
	}

	/**
	 * org.json gives the text null for a JSON null value, and that text is mapped to an empty
	 * string. A missing key throws, is printed, and also yields an empty string.
	 */
	private String getDataFromJson(JSONObject object, String name) {
		try {
			String strTemp = object.getString(name);
			if ("null".equals(strTemp))
				return "";
			else
				return strTemp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 正在后台处理
 		 if(intent != null){
 			 try {
				scope = intent.getStringExtra("scope");
				touser = intent.getStringExtra("touser");
				if(scope!= null && !"".equals(scope)){
					updateCalDatabse();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		 } 
	}
	
	@Override 
	public IBinder onBind(Intent intent) {
		return null;
	}
}
