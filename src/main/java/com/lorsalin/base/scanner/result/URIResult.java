/*
 * Copies the URI and its title from a ZXing URI parse result into an immutable, serializable scan
 * result exposed through plain getters.
 */
package com.lorsalin.base.scanner.result;

import com.google.zxing.client.result.URIParsedResult;

public class URIResult extends Result {
    private final String uri;
    private final String title;

    public URIResult(URIParsedResult parsedResult) {
        uri = parsedResult.getURI();
        title = parsedResult.getTitle();
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }
}
