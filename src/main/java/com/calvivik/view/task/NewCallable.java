/*
 * An upload task that fills the progress-reporting multipart body and sends it.
 */
package com.calvivik.view.task;

import com.calvivik.view.http.CustomMultipartEntity;

/**
 * 上传任务：拿到一个会报告发送进度的请求体，把要上传的内容加进去再发送。
 */
public interface NewCallable<T> {
	T call(CustomMultipartEntity customMultipartEntity) throws Exception;
}
