/*
 * Shows layout help_6; HelpActivity's tab host loads this activity as tab index 5.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;

public class HelpTabHostSix extends Activity{
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_6);
    }
}
