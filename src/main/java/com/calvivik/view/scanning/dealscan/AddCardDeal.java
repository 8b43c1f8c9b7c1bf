/*
 * Parses a scanned vCard into a ContactItem and, when it is valid, opens the person card for the
 * user id found in it; the scanning activity is finished either way. The user id travels through a
 * static field that praseVcard resets and fills, so deal reads it right after its own parse.
 */
package com.calvivik.view.scanning.dealscan;

import android.app.Activity;

import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.scanning.IScanDeal;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.BufferedReader;
import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class AddCardDeal implements IScanDeal {


    /**
     * Shared by all instances; holds the em-userid value of the latest praseVcard call, or null.
     */
    private static String em_userid;


    @Override
    public void deal(Activity activity, String mQrResult, String server, String mTargetUrl, int mCameraType) {
        ContactItem item = praseVcard(mQrResult);
        if (item != null) {
            // Only em_userid is used here, not item's fields; it is null when the card had no
            // em-userid line.
            ActivityUtil.openPersonCard(activity, Constants.serverAdd, em_userid, null);
            activity.finish();
        } else {
            ActivityUtil.DisplayToast(activity, "名片数据格式错误");
            activity.finish();
        }
    }


    /**
     * 解析VCARD数据
     *
     * @param vCard
     * @return 同时包含 BEGIN:VCARD 和 END:VCARD 时返回解析结果，否则返回 null
     */
    public static ContactItem praseVcard(String vCard) {
        JSONArray arrObj = new JSONArray();
        ContactItem item = new ContactItem();
        // Reset first, so a user id from an earlier card never carries over.
        em_userid = null;
        boolean hasBegin = false, hasEnd = false;
        try {
            // A null vCard makes the StringReader constructor throw, and the catch turns that into
            // null.
            BufferedReader br = new BufferedReader(new StringReader(vCard));
            String line = "";
            while ((line = br.readLine()) != null) {
                line = line.replace("\n", "").trim();
                // Markers are compared after trimming, so indented BEGIN and END lines still
                // count.
                if ("BEGIN:VCARD".equals(line)) {
                    hasBegin = true;
                } else if ("END:VCARD".equals(line)) {
                    hasEnd = true;
                }
                String[] parts = line.split(":");
                // Lines without a colon are skipped, and so is EMAIL: with nothing after it, since
                // split drops trailing empty strings and leaves one part.
                if (parts.length >= 2) {
                    String key = parts[0];
                    String value = parts[1];
                    if ("N".equals(key)) {
                        if (StringUtil.isNotEmpty(value))
                            item.lastname = value;
                        else
                            item.lastname = "";
                    } else if ("EMAIL".equals(key)) {
                        if (StringUtil.isNotEmpty(value))
                            item.email = value;
                        else
                            item.email = "";
                    } else if (key.startsWith("TEL;WORK")) {
                        // This branch matches by prefix, so a TEL;WORK;VOICE key also lands here.
                        if (StringUtil.isNotEmpty(value))
                            item.telephone = value;
                        else
                            item.telephone = "";
                    } else if (key.startsWith("TEL;CELL")) {
                        if (StringUtil.isNotEmpty(value))
                            item.mobile = value;
                        else
                            item.mobile = "";
                    } else if ("TITLE".equals(key)) {
                        if (StringUtil.isNotEmpty(value))
                            item.jobtitle = value;
                        else
                            item.jobtitle = "";
                    } else if ("ROLE".equals(key)) {
                        if (StringUtil.isNotEmpty(value))
                            item.dept = value;
                        else
                            item.dept = "";
                    } else if ("ADR;WORK".equals(key)) {
                        if (StringUtil.isNotEmpty(value))
                            item.location = value;
                        else
                            item.location = "";
                    } else if ("ORG".equals(key)) {
                        if (StringUtil.isNotEmpty(value))
                            item.subcom = value;
                        else
                            item.subcom = "";
                    } else {
                        // Any key containing X- becomes a custom entry with X- removed. For
                        // example, X-DEPT:Sales gives name DEPT and value Sales.
                        if (key.contains("X-")) {
                            JSONObject tempObj = new JSONObject();
                            tempObj.put("name", key.replace("X-", ""));
                            tempObj.put("value", value);
                            arrObj.put(tempObj);
                        } else if ("em-userid".equals(key)) {
                            em_userid = value;
                        }
                    }
                }
            }
            // custominfo gets the custom entries as JSON array text, or [] when there were none.
            item.custominfo = !(arrObj instanceof JSONArray) ? arrObj.toString() : NBSJSONArrayInstrumentation.toString((JSONArray) arrObj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // A parse without errors can still yield null: a card lacking END:VCARD, for example,
        // returns null.
        if (hasBegin && hasEnd) {
            return item;
        }
        return null;


    }
}
