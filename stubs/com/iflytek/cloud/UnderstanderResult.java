// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Holds the JSON text of one semantic understanding result.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String resultString;

    public UnderstanderResult(String json) {
        this.resultString = json;
    }

    public String getResultString() {
        return resultString;
    }
}
