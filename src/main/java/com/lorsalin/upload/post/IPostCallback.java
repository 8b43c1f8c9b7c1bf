package com.lorsalin.upload.post;

/**
 * The interface Post call back.
 */
public interface IPostCallback {
    /**
     * 上传回调
     *
     * @param postSuc 是否上传成功
     */
    void complete(boolean postSuc);
}
