/*
 * Contract for the persistent message store: lifecycle and readiness flags, a link back to the
 * cache, batch inserts, limited reads keyed by row id, and deletions.
 */
package com.lorsalin.upload.storage.local;

import com.lorsalin.upload.storage.cache.IMessageCache;

import java.util.List;
import java.util.Map;

public interface IMessageLocalStorager {

    void start();

    void stop();

    boolean isInitialize();

    boolean isIoState();

    IMessageLocalStorager configMessageCache(IMessageCache messageCache);

    void storeMsgList(List<String> messages);

    Map<Integer, Map<String, String>> getStoredMsgList(int limit);

    void deleteUploadSuccessMsg(String msgBody);

    void deleteUploadSuccessMsg(List<Integer> successIds);


}
