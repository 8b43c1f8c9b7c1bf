/*
 * Supplies the access value and secret key for one client id and environment. With debug off, each
 * getter returns the value given to the constructor. With debug on, each getter asks AGWBridge on
 * the first call and reuses that answer.
 */
package com.talrivex.lka.agw;

public class ApiGateway {

    private final String cid;

    private final AGWBridge.ENV env;

    private final String akv;

    private final String secretKey;

    private final boolean debug;

    private String cachedAkv = null;

    private String cachedSecretKey = null;

    public ApiGateway(String cid, AGWBridge.ENV env, String akv, String secretKey, boolean debug) {
        this.cid = cid;
        this.env = env;
        this.akv = akv;
        this.secretKey = secretKey;
        this.debug = debug;
    }

    public String getAkv() {
        if (!debug) {
            return akv;
        }
        // A null answer from the bridge is not kept, so the next call asks the bridge again.
        if (cachedAkv == null) {
            cachedAkv = AGWBridge.getAkv(cid, env.getValue());
        }
        return cachedAkv;
    }

    public String getSecretKey() {
        if (!debug) {
            return secretKey;
        }
        if (cachedSecretKey == null) {
            cachedSecretKey = AGWBridge.getSecret(cid, env.getValue());
        }
        return cachedSecretKey;
    }
}
