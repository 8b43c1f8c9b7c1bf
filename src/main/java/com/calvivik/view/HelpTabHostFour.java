/*
 * Shows layout help_4; HelpActivity's tab host loads this activity as tab index 3.
 */
package com.calvivik.view;

import android.app.Activity;
import android.os.Bundle;

public class HelpTabHostFour extends Activity{
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_4);
    }
}
