/*
 * Stand-in for io.sentry:sentry-android-okhttp (an AAR the registry does not serve). Like the real
 * interceptor it adds an "http" breadcrumb (method, url, status code or failure) to the current
 * Sentry scope through the served io.sentry:sentry core, and passes the call through unchanged.
 */
package io.sentry.android.okhttp;

import java.io.IOException;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SentryOkHttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Breadcrumb breadcrumb = Breadcrumb.http(request.url().toString(), request.method());
        try {
            Response response = chain.proceed(request);
            breadcrumb.setData("status_code", response.code());
            return response;
        } catch (IOException e) {
            breadcrumb.setLevel(SentryLevel.ERROR);
            breadcrumb.setData("error", e.toString());
            throw e;
        } finally {
            Sentry.addBreadcrumb(breadcrumb);
        }
    }
}
