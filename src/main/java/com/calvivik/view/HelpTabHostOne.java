/*
 * Shows layout help_1; HelpActivity's tab host loads this activity as tab index 0.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;

public class HelpTabHostOne extends Activity {
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_1);
    }
    
}
