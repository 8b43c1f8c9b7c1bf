/*
 * Shows the apps saved under "HIDE_APP_DATA" in a draggable grid and opens the screen for a tapped
 * app. Each drop writes the grid order back under the same key, and the Edit button toggles the
 * adapter's add mode. The tap handler picks the target activity from the item's component, falling
 * back to its module code.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.AppDragAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.DynamicGridView;
import com.calvivik.view.widget.DynamicGridView.OnDropListener;

import java.util.ArrayList;
import java.util.List;

public class AddAppActivity extends BaseActivity implements OnClickListener{
	
	private DynamicGridView gridView;
	private RelativeLayout no_data_view;
	private TextView right_text;
	private AppDragAdapter adapter;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_app_layout);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(R.string.edit);
		right_text.setOnClickListener(this);
		no_data_view = (RelativeLayout) findViewById(R.id.no_data_view);
		findViewById(R.id.top_back).setOnClickListener(this);
		gridView = (DynamicGridView) findViewById(R.id.gridview);
		// Each drop persists the adapter's current order under the key read below, so a reordering
		// survives a restart.
		gridView.setOnDropListener(new OnDropListener() {
			@Override
			public void onActionDrop() {
				try {
					ObjectToFile.writeObject(adapter.getItems(), "HIDE_APP_DATA");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		List<MenuItem> allList = new ArrayList<MenuItem>();
		// A null read, as when nothing has been saved yet, is treated as an empty list.
		ArrayList<MenuItem> appData = (ArrayList<MenuItem>)ObjectToFile.readObject("HIDE_APP_DATA");
		if(appData==null){
			appData = new ArrayList<MenuItem>();
		}
		allList.addAll(appData);
		adapter = new AppDragAdapter(AddAppActivity.this, allList, gridView, 4);
		// Edit mode shows the app_add drawable on each cell.
		adapter.editImageResid=R.drawable.app_add;
		// When the list is empty the grid never gets an adapter or listeners and only the empty
		// view shows.
		if(allList.size() == 0) {
			no_data_view.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else{
			no_data_view.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
			gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// A long press starts drag mode at the pressed cell and consumes the event.
					gridView.startEditMode(arg2);
					return true;
				}
			});
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						MenuItem cateItem = (MenuItem) adapter.getItem(position);
						cateItem.hasSelected = true;
						// The moduleid extra keeps the raw component even when the empty-component
						// fallback to module applies below.
						String nextUrl = cateItem.component;
						Intent intent = new Intent();
						intent.putExtra("moduleid", nextUrl);
						intent.putExtra("scopeid", cateItem.scope);
						intent.putExtra("title", cateItem.lable);
						if(ActivityUtil.isNull(nextUrl)){
							nextUrl = cateItem.module;
						}
						// Flow codes are checked first, then fixed codes; "2" and "3" open the
						// news or document screens only when hasDocCenter is set, and otherwise go
						// to ListActivity.
						if(ActivityUtil.isFlow(nextUrl)){
							intent.setClass(AddAppActivity.this, ListActivity.class);
						}else if("4".equals(nextUrl)){
							intent.putExtra("shouldWaitMinute", true);
							intent.setClass(AddAppActivity.this, CalActivity.class);
						} else if("11".equals(nextUrl)){
							intent.setClass(AddAppActivity.this,BlogMainActivity.class);
						} else if("12".equals(nextUrl)){
							intent.putExtra("shouldWaitMinute", true);
							intent.setClass(AddAppActivity.this, ChatSelectPeopleActivity.class);
						}else if("2".equals(nextUrl)||"3".equals(nextUrl)){
							if (Constants.config.hasDocCenter) {
								if("2".equals(nextUrl))
									intent.setClass(AddAppActivity.this, NewsMainActivity.class);
								else
									intent.setClass(AddAppActivity.this, DocMainActivity.class);
							}else{
								intent.setClass(AddAppActivity.this, ListActivity.class);
							}
						} else if ("17".equals(nextUrl)) {
							// Overrides the title extra set above.
							intent.putExtra("title",getString(R.string.my_sign));
							intent.setClass(AddAppActivity.this, SignActivity.class);
						}else if ("-1001".equals(nextUrl)) {
							intent.setClass(AddAppActivity.this, VoiceRecognizeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else if ("-1002".equals(nextUrl)) {
							intent.setClass(AddAppActivity.this, DingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else if ("-1003".equals(nextUrl)) {
							intent.setClass(AddAppActivity.this, RegistrationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else if ("more".equals(nextUrl)) {
							// "more" reopens this same activity.
							intent.setClass(AddAppActivity.this, AddAppActivity.class);
						} else {
							// Any other non-empty code opens a WebViewActivity whose getpage URL
							// carries the session key, module and scope; an empty code returns
							// without starting anything.
							if(!ActivityUtil.isNull(nextUrl)){
								intent.putExtra("url", Constants.serverAdd+"?method=getpage&sessionkey=" + Constants.sessionKey + "&module="
										+ nextUrl + "&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&scope="+cateItem.scope);
								intent.setClass(AddAppActivity.this, WebViewActivity.class);
							}else{
								return;
							}
						}
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back) {
			finish();
		} else if (id == R.id.right_text) {
			if(adapter!=null){
				// Toggles add mode, redraws the grid and switches the button text between Edit and
				// Done.
				adapter.isAddMode=!adapter.isAddMode;
				adapter.notifyDataSetChanged();
				if(adapter.isAddMode){
					right_text.setText(R.string.accomplish);
				}else{
					right_text.setText(R.string.edit);
				}
			}
		}
	}
}
