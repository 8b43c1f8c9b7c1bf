/*
 * Stand-in for the Tingyun/NetworkBench APM agent (com.networkbench), which no registry serves.
 * The woven enter/exit calls time user actions for the APM service; this plain stand-in measures
 * nothing and lets the app's own handler run unchanged.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSActionInstrumentation {

    private NBSActionInstrumentation() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }
}
