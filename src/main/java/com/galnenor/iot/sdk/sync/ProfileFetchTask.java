/*
 * Reads the stored profiles as a JSON string from the database and posts it to the given handler
 * as message 100, the only code ProfileResponseHandler acts on.
 */
package com.galnenor.iot.sdk.sync;

import android.os.Handler;
import android.os.Message;

import com.galnenor.iot.sdk.db.DatabaseManager;

class ProfileFetchTask implements Runnable{

    final GetProfilesImplementor owner;
    final Handler handler;

    ProfileFetchTask(GetProfilesImplementor owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg =  new Message();
        msg.what = 100;
        msg.obj = DatabaseManager.getInstance(owner.context).queryProfilesJson();
        handler.sendMessage(msg);
    }
}
