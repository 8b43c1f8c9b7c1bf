/*
 * Turns the profile JSON posted by ProfileFetchTask into a JSONArray for the owner's profile
 * callback. When the text does not parse as an array, it reports a failure carrying the parse
 * message instead.
 */
package com.galnenor.iot.sdk.sync;

import android.os.Handler;
import android.os.Message;

import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;

import org.json.JSONArray;
import org.json.JSONException;

class ProfileResponseHandler implements Handler.Callback {

    final GetProfilesImplementor owner;

    ProfileResponseHandler(GetProfilesImplementor owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 100){
            // A null result produces no callback at all, and every message is reported as handled.
            if(msg.obj != null){
                String str = msg.obj.toString();
                try {
                    JSONArray profilesArray = new JSONArray(str);
                    owner.callback.onGetDeviceProfilesSuccess(profilesArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    owner.callback.onGetDeviceProfilesFailed(MmcErrCode.MmcErrCodeException,e.getMessage());
                }
            }
        }
        return true;
    }
}
