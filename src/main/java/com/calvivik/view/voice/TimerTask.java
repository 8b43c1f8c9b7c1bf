/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.calvivik.view.voice;

import android.app.Activity;

public class TimerTask extends Activity {
}
