/*
 * Shows layout help_5; HelpActivity's tab host loads this activity as tab index 4.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;

public class HelpTabHostFive extends Activity{
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_5);
    }
}
