/*
 * Stand-in for the Tingyun/NetworkBench APM agent (com.networkbench), which no registry serves.
 * The agent times JSON serialisation; this stand-in just serialises.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public class NBSJSONArrayInstrumentation {

    private NBSJSONArrayInstrumentation() {
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}
