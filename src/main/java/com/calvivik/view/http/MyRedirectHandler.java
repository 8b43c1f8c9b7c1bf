/*
 * Redirect handler for the Apache HTTP client that passes every redirect decision unchanged to
 * DefaultRedirectHandler.
 */
package com.calvivik.view.http;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class MyRedirectHandler extends DefaultRedirectHandler {

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return super.isRedirectRequested(response, context);
	}
}
