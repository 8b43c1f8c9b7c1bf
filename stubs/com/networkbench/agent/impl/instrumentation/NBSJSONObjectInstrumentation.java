/*
 * Stand-in for the Tingyun/NetworkBench APM agent (com.networkbench), which no registry serves.
 * The agent times JSON serialisation; this stand-in just serialises.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    private NBSJSONObjectInstrumentation() {
    }

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
