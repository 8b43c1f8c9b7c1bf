package com.lorvalix.live;

/**
 * 返回结果
 */

public interface LiveListener<T> {

    /**
     * 成功
     *
     * @param response 返回结果
     */
    void onSuccess(T response);

    /**
     * 失败
     *
     * @param e 异常
     */
    void onError(Exception e);

}
