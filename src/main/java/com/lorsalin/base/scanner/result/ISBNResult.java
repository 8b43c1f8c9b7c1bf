/*
 * Wraps a ZXing ISBN parse result, keeping only its ISBN string as an immutable, serializable scan
 * result.
 */
package com.lorsalin.base.scanner.result;

import com.google.zxing.client.result.ISBNParsedResult;

public class ISBNResult extends Result {
    private final String isbn;

    public ISBNResult(ISBNParsedResult parsedResult) {
        isbn = parsedResult.getISBN();
    }

    public String getISBN() {
        return isbn;
    }
}
