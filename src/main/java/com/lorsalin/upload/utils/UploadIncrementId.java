/*
 * Hands out increasing upload IDs as decimal strings. The last ID is kept under
 * "Increment_id_upload" through SharePreferenceUtil, so the sequence continues across restarts.
 */
package com.lorsalin.upload.utils;

public class UploadIncrementId {

    private static final String ID_TYPE_UPLOAD = "Increment_id_upload";
    public static UploadIncrementId instance;

    private UploadIncrementId() {
    }

    public synchronized  static UploadIncrementId getInstance(){
        if(instance==null)instance = new UploadIncrementId();
        return instance;
    }

    /**
     * The first call reads the default 0 and returns "1". Synchronizing keeps two threads from
     * reading the same value. Before SharePreferenceUtil.init, the put does nothing and the get
     * returns 0, so each call returns "1".
     */
    public synchronized String getNextId(){
        long nextId = SharePreferenceUtil.getPreferences(ID_TYPE_UPLOAD,0L)+1L;
        SharePreferenceUtil.putPreferences(ID_TYPE_UPLOAD,nextId);
        return nextId+"";
    }
}
