/*
 * Gathers the apps hidden in every application group and shows them in a draggable grid. The apps
 * come from the per-group objects saved under "HIDE_APP_DATA" plus the group id. A long press puts
 * the grid into edit mode, and a tap opens the screen chosen by the app's module id. The top-right
 * button toggles the adapter's add mode and its label. When no hidden apps exist, an empty-state
 * view replaces the grid and no grid listeners are attached.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivik.view.adapter.AppDragAdapter2;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

public class AddSortAppActivity extends BaseActivity implements OnClickListener{
	
	private DynamicGridView gridView;
	private ScrollView scrollview;
	private TextView right_text; //顶部右侧‘编辑’
	private AppDragAdapter2 adapter;
	private List<MenuItem> datas = new ArrayList<MenuItem>();
	private RelativeLayout no_data_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_app_layout);
		// Empties the shared modifyGroupsIDs collection on each entry.
		if(EMobileApplication.modifyGroupsIDs.size()!=0){
			EMobileApplication.modifyGroupsIDs.clear();
		}
		datas.clear();
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);

		right_text = (TextView)findViewById(R.id.right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(R.string.edit);
		right_text.setOnClickListener(this);
		
		no_data_view = (RelativeLayout)findViewById(R.id.no_data_view);
		View top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		gridView = (DynamicGridView)findViewById(R.id.gridview);
		//查看所有应用分组，并将所有被隐藏的应用添加到该列表
		if(EMobileApplication.appGroups != null ){
			for(int i = 0;i<EMobileApplication.appGroups.size();i++){
				// A group with no saved list or an empty one adds nothing; the results are joined
				// in group order.
				ArrayList<MenuItem> items = (ArrayList<MenuItem>)ObjectToFile.readObject("HIDE_APP_DATA" + EMobileApplication.appGroups.get(i).id);
				if(items != null && items.size()!=0){
					datas.addAll(items);
				}
			}
		}
		
		adapter = new AppDragAdapter2(AddSortAppActivity.this, datas, gridView, 4);
		//编辑按钮显示为添加图标
		adapter.editImageResid = R.drawable.app_add;
		
		//若数据列表是空的，则提示空数据的界面
		if(datas == null || datas.size() == 0){
			no_data_view.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			scrollview.setVisibility(View.GONE);
		}else{
			no_data_view.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
				
			//item长按监听
			gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					//设置为编辑模式
					gridView.startEditMode(position);

					return true;
				}
			});
			//item点击监听
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try{
						MenuItem item = (MenuItem) adapter.getItem(position);
						// Marks the tapped item before routing, even when no screen ends up
						// opening.
						item.hasSelected = true;
						String moduleId = item.component;
						Intent intent = new Intent();
						// Carries the component value as read, before the fallback to module
						// below.
						intent.putExtra("moduleid", moduleId);
						intent.putExtra("scopeid", item.scope);
						intent.putExtra("title", item.lable);
						// Routing uses item.module only when component is null according to
						// ActivityUtil.isNull.
						if(ActivityUtil.isNull(moduleId)){
							moduleId = item.module;
						}
						// Order matters: the isFlow check runs before the fixed ids, so any id it
						// accepts opens ListActivity.
						if(ActivityUtil.isFlow(moduleId)){
							intent.setClass(AddSortAppActivity.this, ListActivity.class);
						}else if ("4".equals(moduleId)) {
							intent.putExtra("shouldWaitMinute", true);
							intent.setClass(AddSortAppActivity.this, CalActivity.class);
						}else if("11".equals(moduleId)){
							intent.setClass(AddSortAppActivity.this, BlogMainActivity.class);
						}else if("12".equals(moduleId)){
							intent.putExtra("shouldWaitMinute", true);
							intent.setClass(AddSortAppActivity.this, ChatSelectPeopleActivity.class);
						}
						else if("2".equals(moduleId) || "3".equals(moduleId)){
							//根据配置决定是否显示文档中心
							if(Constants.config.hasDocCenter){
								if("2".equals(moduleId)){
									intent.setClass(AddSortAppActivity.this, NewsMainActivity.class);
								}else{
									intent.setClass(AddSortAppActivity.this, DocMainActivity.class);
								}
							}else{
								intent.setClass(AddSortAppActivity.this, ListActivity.class);
							}
						}else if("17".equals(moduleId)){
							// Replaces the title extra set above with the my_sign string.
							intent.putExtra("title", getString(R.string.my_sign));
							intent.setClass(AddSortAppActivity.this, SignActivity.class);
						}else if("-1001".equals(moduleId)){
							intent.setClass(AddSortAppActivity.this, VoiceRecognizeActivity.class);
							// The three negative ids use CLEAR_TOP: if that activity is already in
							// the task, the activities above it are closed.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else if("-1002".equals(moduleId)){
							intent.setClass(AddSortAppActivity.this, DingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}else if("-1003".equals(moduleId)){
							intent.setClass(AddSortAppActivity.this, RegistrationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						else if("more".equals(moduleId)){
							intent.setClass(AddSortAppActivity.this, AddAppActivity.class);
						}else{
							// Reached when neither component nor module gave an id; the tap then
							// does nothing.
							if(ActivityUtil.isNull(moduleId))
								return;
							// Any other id opens a web page: the module and scope go into a
							// getpage request along with the current session key and a fixed
							// encoded title.
							intent.putExtra("url", Constants.serverAdd
									+ "?method=getpage&sessionkey="
									+ Constants.sessionKey + "&module="
									+moduleId
									+ "&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&scope="
									+item.scope);
	
							intent.setClass(AddSortAppActivity.this, WebViewActivity.class);
						}
						startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}
				
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.right_text){ //顶部右侧‘编辑’
			if(adapter != null){
				// Each tap flips add mode and redraws all cells; the label reads accomplish while
				// in add mode and edit otherwise.
				adapter.isAddMode = !adapter.isAddMode;
				adapter.notifyDataSetChanged();
				
				if(adapter.isAddMode){
					right_text.setText(R.string.accomplish);
				}else{
					right_text.setText(R.string.edit);
				}
			}
		}else if(id == R.id.top_back){
			finish();
		}
	}
}
