/*
 * Builds a message-center screen with a title bar, a text-only "clear" button, a list and a
 * floating button. The list is filled by an adapter whose data is a list of 15 empty strings; each
 * row is an inflated item layout that binds no data. Clicks from the back arrow, the "clear"
 * button and the floating button all go to the single onClick here.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.widget.FloatingActionButton;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {
	private PullRefreshAndBottomLoadListView listView;
	private MessgeCenterAdapter adapter;
	private FloatingActionButton floatButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_layout);
		findViewById(R.id.top_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.message_center));
		TextView tv_sure = (TextView) findViewById(R.id.sure);
		tv_sure.setVisibility(View.VISIBLE);
		// Removing all compound drawables leaves the reused header button showing only the "clear"
		// text.
		tv_sure.setCompoundDrawables(null, null, null, null);
		tv_sure.setText(getString(R.string.clear));
		tv_sure.setOnClickListener(this);
		listView = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
		// The adapter is given 15 empty strings as its data, so every row's content comes from the
		// item layout alone.
		List<String> temp = new ArrayList<String>();
		for (int i = 0; i < 15; i++) {
			temp.add("");
		}
		adapter = new MessgeCenterAdapter(temp);
		listView.setAdapter(adapter);
		floatButton = (FloatingActionButton)findViewById(R.id.button_floating_action);
		// The button is linked to the list before its click listener is set, and onClick later
		// scrolls this same list.
		floatButton.attachToListView(listView);
		floatButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.button_floating_action:
			// Jumps straight to the first row and then hides the button.
			listView.setSelection(0);
			floatButton.hide();
			break;
		}
	}
	
	
	class MessgeCenterAdapter extends SwipeBaseAdapter{
		
		/**
		 * The raw list is stored in the datas field inherited from SwipeBaseAdapter.
		 */
		public MessgeCenterAdapter(List datas){
			this.datas = datas;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Only a fresh row is inflated and tagged with a Holder; a recycled row gets its
			// Holder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(MessageCenterActivity.this, R.layout.message_center_item, null);
				holder = new Holder();
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			return convertView;
		}
		class Holder{
			
		}

		
	}
	
}
