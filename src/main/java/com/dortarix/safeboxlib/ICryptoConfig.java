/*
 * Supplies the Base64 key that CryptoHelper reads, plus an exception-and-message callback.
 */
package com.dortarix.safeboxlib;

public interface ICryptoConfig {
    String getEncodeKey();

    void onShitHappened(Exception ex, String msg);
}
