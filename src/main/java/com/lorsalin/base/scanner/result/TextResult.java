/*
 * Copies the text and its language tag out of a ZXing text parse result into an immutable,
 * serializable scan result exposed through plain getters.
 */
package com.lorsalin.base.scanner.result;

import com.google.zxing.client.result.TextParsedResult;

public class TextResult extends Result {
    private final String text;
    private final String language;

    public TextResult(TextParsedResult parsedResult) {
        text = parsedResult.getText();
        language = parsedResult.getLanguage();
    }

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }
}
