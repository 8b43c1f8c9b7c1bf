/*
 * Shows layout help_3; HelpActivity's tab host loads this activity as tab index 2.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;

public class HelpTabHostThree extends Activity{
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_3);
    }
}
