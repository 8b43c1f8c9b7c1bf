/*
 * Binds a list of people, stored as string maps, to rows showing name, title, subcompany,
 * department, face and a check box. A letter header appears wherever the first letter of "PYName"
 * differs from the one in the previous row. Selection is kept both in the map's "selected" value
 * ("1" or "0") and through SQLTransaction.updateHrmResource. Every change is reported to the
 * Handler as message 1000, with arg2 0 for select and 1 for deselect, and a select also sends
 * 1001. Tapping a check box turns multi-choice on until setMultiChoice(false); from then on row
 * taps toggle selection, and before that a row tap opens a one-to-one chat.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WeChatPersonActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ContactsListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private Handler mHandler;
	private ArrayList<Map<String, String>> dataList;
	private ArrayList<Map<String, String>> allDataList;
	/**
	 * Passed to ImageLoader.DisplayImage on each bind and set through setFlagBusy.
	 */
	private boolean mBusy = false;
	private ViewGroup rootView;
	private TextView selectedButton;
	private boolean isMultiChoice;
	
	static class ViewHolder{
		public TextView nameTextView;
		public TextView jobTitle;//职称
		public TextView subCompany;//分部
		public TextView subDepartment;//部门
		public TextView firstCharHintTextView;
		public ImageView checkBox;
		public View paddingView;
		public ImageView userFace;
	}
	
	/**
	 * Null lists leave the matching field null. getCount then reports 0 for dataList, but
	 * setAllUnselect needs a non-null allDataList.
	 */
	public ContactsListAdapter(Activity mActivity,Handler mHandler,ArrayList<Map<String, String>> dataList,ArrayList<Map<String, String>> allDataList){
		selectedButton = (TextView)mActivity.findViewById(R.id.selected_text);
		layoutInflater = LayoutInflater.from(mActivity);
		rootView = (ViewGroup)mActivity.getWindow().getDecorView();
		this.mActivity = mActivity;
		this.mHandler = mHandler;
		mImageLoader= ImageLoader.getInstance(mActivity);
		if(dataList!=null) this.dataList = dataList;
		if(allDataList!=null) this.allDataList = allDataList;
	}
	
	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}
	
	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.wechat_hr_list_item, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView)convertView.findViewById(R.id.check_box);
			holder.firstCharHintTextView = (TextView)convertView.findViewById(R.id.text_first_char_hint);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.user_name);
			holder.jobTitle = (TextView)convertView.findViewById(R.id.job_title);
			holder.subCompany = (TextView)convertView.findViewById(R.id.sub_company);
			holder.subDepartment = (TextView)convertView.findViewById(R.id.sub_department);
			holder.userFace = (ImageView)convertView.findViewById(R.id.user_face);
			holder.paddingView = (View)convertView.findViewById(R.id.padding_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
        // Every row except the last shows the padding view. With 5 rows, positions 0 to 3 show it
        // and position 4 hides it.
        if(position<dataList.size()-1){
        	holder.paddingView.setVisibility(View.VISIBLE);
        }else{
        	holder.paddingView.setVisibility(View.GONE);
        }
		
		final Map<String, String> people = dataList.get(position);
		
		holder.nameTextView.setText(people.get("Name"));
		holder.jobTitle.setText(people.get("title"));
		holder.subCompany.setText(people.get("SubCompanyName"));
		holder.subDepartment.setText(people.get("DepartmentName"));
		// The first character of this row's PYName is compared with the previous row's, and a
		// blank or missing PYName counts as '#'. For example, "zhang" followed by "zhao" gives 'z'
		// and 'z', so the header stays hidden. The first row is compared against '#', so it shows
		// a header unless its own PYName is blank. The comparison is case-sensitive, so "a" after
		// "A" shows a second "A" header.
		int index = position - 1;
		char lastCh = '#', currentCh = '#';
		if(index >= 0) {
			if(dataList.get(index).get("PYName") != null && dataList.get(index).get("PYName").trim().length() > 0)
				lastCh = dataList.get(index).get("PYName").charAt(0);
		}
		if(people.get("PYName") != null && people.get("PYName").trim().length() > 0)
			currentCh = people.get("PYName").charAt(0);

		if(currentCh != lastCh){
			holder.firstCharHintTextView.setVisibility(View.VISIBLE);
			holder.firstCharHintTextView.setText(String.valueOf(currentCh).toUpperCase(Locale.getDefault()));
		}else{
			holder.firstCharHintTextView.setVisibility(View.GONE);
		}
		if ("1".equals(people.get("selected"))) {
			holder.checkBox.setImageResource(R.drawable.check_box_selected);
		} else {
			holder.checkBox.setImageResource(R.drawable.check_box_unselected);
		}
		// The placeholder is set before any load, so a recycled row does not keep the previous
		// person's face, and rows without a HeaderURL keep the placeholder.
		holder.userFace.setImageResource(R.drawable.widget_dface_loading);
		if(people.get("HeaderURL")!=null&&people.get("HeaderURL").trim().length()>0){
			String realPath = Constants.serverAdd.replace("client",
					"downloadpic")
					+ "?url="+people.get("HeaderURL")+"&thumbnail=1";
			mImageLoader.DisplayImage(realPath, holder.userFace, mBusy);
		}
		// These are copied into finals so the click listeners below can capture this row's views.
		final ImageView checkBox = holder.checkBox;
		final ImageView userFaceView = holder.userFace;
		// Tapping the check box also switches the adapter into multi-choice, so later row taps
		// toggle selection instead of opening a chat.
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isMultiChoice = true;
				// On select, the Handler messages go out before the database update and the map
				// change. On deselect, the map and database change first and then message 1000 is
				// sent with arg2 1.
				if(!"1".equals(people.get("selected"))){
					if(userFaceView!=null){
						Message msg = new Message();
						msg.what=1000;
						msg.arg2=0;
						mHandler.sendMessage(msg);
				        mHandler.sendEmptyMessage(1001);
					}
					SQLTransaction.getInstance().updateHrmResource(people.get("ID"), "1");
					people.put("selected", "1");
					checkBox.setImageResource(R.drawable.check_box_selected);
				}else{
					people.put("selected", "0");
					SQLTransaction.getInstance().updateHrmResource(people.get("ID"), "0");
					checkBox.setImageResource(R.drawable.check_box_unselected);
					Message msg = new Message();
					msg.what=1000;
					msg.arg2=1;
					mHandler.sendMessage(msg);
				}
			}
		});
		// Replaced on every bind so the captured people map matches the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMultiChoice){
					if(!"1".equals(people.get("selected"))){
						if(userFaceView!=null){
							Message msg = new Message();
							msg.what=1000;
							msg.arg2=0;
							mHandler.sendMessage(msg);
					        mHandler.sendEmptyMessage(1001);
						}
						
						SQLTransaction.getInstance().updateHrmResource(people.get("ID"), "1");
						people.put("selected", "1");
						checkBox.setImageResource(R.drawable.check_box_selected);
					}else{
						people.put("selected", "0");
						SQLTransaction.getInstance().updateHrmResource(people.get("ID"), "0");
						checkBox.setImageResource(R.drawable.check_box_unselected);
						Message msg = new Message();
						msg.what=1000;
						msg.arg2=1;
						mHandler.sendMessage(msg);
					}
				}else{
				    String loginid = people.get("loginid");
					if (StringUtils.isBlank(loginid)) {// 过滤非账号人员
						Toast.makeText(mActivity, mActivity.getString(R.string.wexin_nologin_account), Toast.LENGTH_SHORT).show();
						return;
					}
					String userid = people.get("ID");
					if (Constants.contactItem.id.equals(userid)) {//过滤自己和自己聊天
						Toast.makeText(mActivity, mActivity.getString(R.string.wexin_self_to_self), Toast.LENGTH_SHORT).show();
						return;
					}
					// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of
					// the chat screen in the task instead of stacking a new one on top.
					Intent weChatIntent = new Intent(mActivity,WeChatPersonActivity.class);
					weChatIntent.putExtra("loginid", people.get("loginid"));
					weChatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(weChatIntent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * The flag is read when a row is bound, so it affects only rows bound after this call.
	 */
	public void setFlagBusy(boolean isBusy){
		mBusy = isBusy;
	}
	
	public ImageLoader getImageLoader(){
		return mImageLoader;
	}
	
	/**
	 * Only the in-memory "selected" values of allDataList are reset, not the database.
	 * notifyDataSetChanged then rebinds the visible rows.
	 */
	public void setAllUnselect(){
		for(int i = 0;i<allDataList.size();i++){
			allDataList.get(i).put("selected", "0");
		}
		notifyDataSetChanged();
	}
	
  private final int AnimationDuration = 500;
  private final int firstAnimationDuration = 300;
}
