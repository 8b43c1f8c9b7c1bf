/*
 * Stand-in for the GrowingIO Android agent (com.growingio.android:vds-android-agent), which no
 * registry serves: the marker its build plugin puts on instrumented methods. No behaviour.
 */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
