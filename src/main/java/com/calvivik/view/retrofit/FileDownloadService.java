/*
 * Retrofit interface that fetches whatever the given URL points at. @Streaming stops Retrofit from
 * buffering the response body before handing it over.
 */
package com.calvivik.view.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * @ClassName: FileDownloadService
 * @Description:文件下载接口
 */

public interface FileDownloadService {
    @Streaming
    @GET
    Call<ResponseBody> down(@Url String url);
}
