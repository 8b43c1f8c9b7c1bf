/*
 * Fetches HR profile records for a set of user ids from the server's HRM browser interface and
 * turns each JSON record into a flat string map for list display. The request carries the ids plus
 * the workflow context currently held by the DecentralizeUtil singleton, so that context must be
 * set before calling. Records whose id appears in the caller's selection list get an extra
 * "selected" flag.
 */
package com.calvivik.view.util;

import com.calvivik.view.EMobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HrmNetUtil
{
	/**
	 * Returns one map per record in the server's "data" array, in server order; on any failure it
	 * returns whatever was built so far, never null.
	 */
	public static ArrayList<Map<String, String>> getDataWithIds(String userids, ArrayList<String> selecteds, String userid) {
		ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		try
		{
			// 去除/client.do后拼接人员接口地址
			String URLAdd = Constants.serverAdd;
			// The endpoint is derived from the configured server address: every "/client.do" is
			// removed and the JSP path appended, so a base ending in /client.do becomes that base
			// followed by /mobile/plugin/hrm/hrmBrowserInterface.jsp.
			URLAdd = URLAdd.replace("/client.do", "") + "/mobile/plugin/hrm/hrmBrowserInterface.jsp";
			BasicNameValuePair pair0 = new BasicNameValuePair("cmd", "getResourceInfo");
			BasicNameValuePair pair1 = new BasicNameValuePair("isNewly", "1");
			BasicNameValuePair pair2 = new BasicNameValuePair("userids", userids);
			BasicNameValuePair pair3 = new BasicNameValuePair("userid", userid);
			
			// 附带流程权限相关参数
			String wfid = DecentralizeUtil.getInstance().wfid;
			BasicNameValuePair pair4 = new BasicNameValuePair("wfid", wfid);
			wfid = DecentralizeUtil.getInstance().currentnodeid;
			BasicNameValuePair pair5 = new BasicNameValuePair("currentnodeid", wfid);
			wfid = DecentralizeUtil.getInstance().forwardflag;
			BasicNameValuePair pair6 = new BasicNameValuePair("forwardflag", wfid);
			wfid = DecentralizeUtil.getInstance().bdf_fieldid;
			BasicNameValuePair pair7 = new BasicNameValuePair("bdf_fieldid", wfid);
			wfid = DecentralizeUtil.getInstance().bdf_viewtype;
			BasicNameValuePair pair8 = new BasicNameValuePair("bdf_viewtype", wfid);
			wfid = DecentralizeUtil.getInstance().cmd;
			BasicNameValuePair pair9 = new BasicNameValuePair("flowCmd", wfid);
			
			// A missing "data" array makes getJSONArray throw, which lands in the catch and yields
			// an empty list.
			JSONArray userArray = EMobileApplication.mClient.postAndGetJson(URLAdd, pair0, pair1, pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9)
					.getJSONArray("data");
			// A null selection is treated as empty, so no record is flagged.
			if (selecteds == null)
				selecteds = new ArrayList<String>();
			for (int i = 0; i < userArray.length(); i++)
			{
				JSONObject userObject = userArray.getJSONObject(i);
				Map<String, String> data = new HashMap<String, String>();
				String userId = ActivityUtil.getDataFromJson(userObject, "ID");
				data.put("ID", userId);
				data.put("Name", ActivityUtil.getDataFromJson(userObject, "Name"));
				data.put("HeaderURL", ActivityUtil.getDataFromJson(userObject, "HeaderURL"));
				data.put("SubCompanyName", ActivityUtil.getDataFromJson(userObject, "SubCompanyName"));
				data.put("DepartmentName", ActivityUtil.getDataFromJson(userObject, "DepartmentName"));
				data.put("title", ActivityUtil.getDataFromJson(userObject, "title"));
				data.put("mobile", ActivityUtil.getDataFromJson(userObject, "mobile"));
				data.put("tel", ActivityUtil.getDataFromJson(userObject, "tel"));
				data.put("email", ActivityUtil.getDataFromJson(userObject, "email"));
				data.put("managerName", ActivityUtil.getDataFromJson(userObject, "managerName"));
				data.put("statusName", ActivityUtil.getDataFromJson(userObject, "statusName"));
				data.put("locationName", ActivityUtil.getDataFromJson(userObject, "locationName"));
				// Matching uses String equality on the "ID" value; unselected records carry no
				// "selected" key at all rather than "0".
				if (selecteds.contains(userId))
					data.put("selected", "1");
				dataList.add(data);
			}
		}
		catch (Exception e)
		{
			// Exceptions are only printed, so a failure partway through the loop leaves the
			// earlier records in the returned list.
			e.printStackTrace();
		}
		return dataList;
	}
}
