package com.lorsalin.upload.post;

import com.lorsalin.upload.storage.IMessageStorager;

/**
 * The interface Message poster.
 */
public interface IMessagePoster {

    /**
     * Config storager storager config itf.
     *
     * @param storagerConfigItf the storager config itf
     */
    IMessagePoster configStorager(IMessageStorager storagerConfigItf);

    /**
     * Config max upload size storager config itf.
     *
     * @param maxSize the max size
     */
    IMessagePoster configMaxUploadSize(int maxSize);

    /**
     * Config upload interval time storager config itf.
     *
     * @param intervalTime the interval time
     */
    IMessagePoster configUploadIntervalTime(long intervalTime);

    /**
     * Start boolean.
     *
     * @return the boolean
     */
    boolean start();

    /**
     * Stop boolean.
     *
     * @return the boolean
     */
    boolean stop();

    /**
     * Triger post.
     */
    void trigerPost();

    /**
     * Post real time message void.
     *
     * @param msg      the msg
     * @param callback the callback
     */
    void postRealTimeMessage(String msg, IPostCallback callback);

}
