// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Holds the JSON text of one recognition result.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String json) {
        this.resultString = json;
    }

    public String getResultString() {
        return resultString;
    }
}
