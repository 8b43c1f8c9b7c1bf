/*
 * Hosts one MyFragment: after base setup it shows the activity_my layout and adds a new MyFragment
 * into fragment_container.
 */
package com.calvivik.view;

import android.os.Bundle;

import com.valberen.view.fragment.MyFragment;
import com.calvivik.view.base.BaseActivity;

public class MyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		MyFragment fragment = new MyFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}
}
