/*
 * Fetches device profiles in the background and turns the server's JSON reply into stored
 * ModuleProfile records plus a callback. fetchProfiles queues a ProfileFetchTask on a new
 * DelayedThreadPool, together with a Handler that wraps ProfileResponseHandler; both are given
 * this implementor. Replies come back through onResponse or onRequestError. Every outcome reaches
 * the caller only through the callback given to the constructor.
 */
package com.galnenor.iot.sdk.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.data_module.ModuleProfile;
import com.galnenor.iot.sdk.data_module.ModuleProfileTrigger;
import com.galnenor.iot.sdk.data_module.ModuleUser;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.network.RequestErrorListener;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.util.DelayedThreadPool;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProfilesImplementor implements Response.Listener<JSONObject>, RequestErrorListener {
    private final String tag = GetProfilesImplementor.class.getSimpleName();
    Context context;
    MMCCallBacks.GetDeviceProfilesCallback callback;

    public GetProfilesImplementor(Context context, MMCCallBacks.GetDeviceProfilesCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns true as soon as the fetch is queued, before any result exists. It returns false,
     * after an MmcErrCodeException report, only if setting up the pool, the handler or the task
     * throws.
     */
    public boolean fetchProfiles(ModuleUser user) {
        try {
            ThreadPoolExecutor excutor = new DelayedThreadPool();
            // The Handler binds to the calling thread's Looper, so the caller needs one. Without
            // it the constructor throws into the catch below.
            Handler handler = new Handler(new ProfileResponseHandler(this));
            excutor.execute(new ProfileFetchTask(this, handler));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onGetDeviceProfilesFailed(MmcErrCode.MmcErrCodeException, e.getMessage());
            return false;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(JSONObject response) {

        if (response != null) {

            Log.i(tag, "onResponse: response= " + response);

            try {
                // A missing result key or a non-numeric value throws and ends in the
                // MmcErrCodeException report below.
                String result = response.getString("result");
                int resultCode = Integer.valueOf(result);

                if (resultCode == 0) {
                    // An empty data array is reported as profile not found, just like result code
                    // 3.
                    ArrayList<ModuleProfile> profiles = (ArrayList<ModuleProfile>) JSON.parseArray(response.getJSONArray("data").toString(), ModuleProfile.class);
                    if (profiles != null && profiles.size() > 0)
                        saveProfiles(profiles);
                    else
                        callback.onGetDeviceProfilesFailed(MmcErrCode.MmcErrCodeProfileNotFound, context.getResources().getString(R.string.toast_no_profile));

                } else if (resultCode == 4002) {
                    callback.onGetDeviceProfilesFailed(-8, context.getResources().getString(R.string.err_client_id_or_token_invalid));

                } else if (resultCode == 3) {
                    callback.onGetDeviceProfilesFailed(MmcErrCode.MmcErrCodeProfileNotFound, context.getResources().getString(R.string.toast_no_profile));

                } else {
                    // Any code other than 0, 3 and 4002 fails with -8, and the raw code goes into
                    // the message.
                    callback.onGetDeviceProfilesFailed(-8, "Unexpected result code " + resultCode);

                }

            } catch (Exception e) {
                e.printStackTrace();
                // This also catches a JSONException thrown out of saveProfiles. Profiles written
                // before that point stay in the database while the caller sees a failure.
                callback.onGetDeviceProfilesFailed(MmcErrCode.MmcErrCodeException, e.getMessage());
            }

        }

    }

    @Override
    public void onRequestError(String title, String message) {
        callback.onGetDeviceProfilesFailed(MmcErrCode.MmcErrCodeNetwork, message);
    }

    /**
     * Each profile is handled in list order: it may get derived temperature limits, it gets a
     * summary entry at the same index, and it is saved. The database is closed once after the
     * loop, and only then is success reported.
     */
    private void saveProfiles(ArrayList<ModuleProfile> profiles) throws JSONException {
        JSONArray array = new JSONArray();

        for (int i = 0; i < profiles.size(); i++) {

            ModuleProfile profile = profiles.get(i);

            // Only version 1 profiles take their limits from their parsed content. A type 0
            // trigger gives temp as the low limit and temp_second as the high limit, and with
            // several type 0 triggers the last one wins.
            if (profile.getVersion() == 1) {
                ArrayList<ModuleProfileTrigger> triggers = ConvertUtils.parseTriggers(profile.getContent());
                for (ModuleProfileTrigger trigger : triggers) {
                    if(trigger.getType()==0){
                        profile.setLow_temperature(trigger.getTemp());
                        profile.setHigh_temperature(trigger.getTemp_second());
                    }
                }
            }

            JSONObject object = new JSONObject();
            object.put("profile_id", profile.getProfile_id());
            // profile_type in the summary carries the delivery_of_goods value.
            object.put("profile_type", profile.getDelivery_of_goods());
            array.put(i, object);

            DatabaseManager.getInstance(context).saveProfile(profile);
        }

        DatabaseManager.getInstance(context).close();

        callback.onGetDeviceProfilesSuccess(array);

    }
}
