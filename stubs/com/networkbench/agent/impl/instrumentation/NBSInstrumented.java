/*
 * Stand-in for the Tingyun/NetworkBench APM agent (com.networkbench), which no registry serves:
 * the marker its build plugin puts on instrumented classes. No behaviour.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NBSInstrumented {
}
