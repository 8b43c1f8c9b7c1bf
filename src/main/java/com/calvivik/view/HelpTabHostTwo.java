/*
 * Shows layout help_2; HelpActivity's tab host loads this activity as tab index 1.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;

public class HelpTabHostTwo extends Activity{
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_2);
    }
}
