/*
 * Binds a list of people, each a map of string fields, into contact rows showing an avatar, a name
 * that can be highlighted against a search key, company, title and department, plus buttons to
 * call, text, chat, email, create a schedule and open the person's subordinates. The constructors
 * store the lists and read a schedule scope id once from the navigation items. getView then
 * inflates a row or reuses one through the Holder cache, and rebinds every view and click listener
 * from the map at that position. The letter hint and the bottom divider depend on neighbouring
 * positions in dataList, so they read as section headers only when the list is ordered by PYName.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AddCalActivity;
import com.calvivik.view.AddressDeatilActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class WorkCenterHRSignListAdapter extends SwipeBaseAdapter{
    private ImageLoader mImageLoader;
    /**
     * Rows actually displayed; getCount, getItem and getView all read this list, and a null list
     * counts as zero rows.
     */
    private ArrayList<Map<String, String>> dataList;
    private ArrayList<Map<String, String>> allDataList;
    private Activity mActivity;
    private LayoutInflater layoutInflater;
    /**
     * Search text that drives name highlighting in getView; a blank or all-digit value leaves the
     * name plain.
     */
    private String key;
    private boolean shouldShowChartHint = true;// 是否显示首字母提示
    /**
     * Scope id for new schedules, computed once in the constructor; when ActivityUtil.isNull
     * treats it as empty, every row hides its create-schedule button.
     */
    private String schdualScopeId = "";
    private String scopeid;
    /**
     * Set only by the fragment constructor; when present, the subordinate screen is started from
     * the fragment, so the result for request code 101 is delivered to the fragment instead of the
     * activity.
     */
    private BaseFragment fragment;
    /**
     * When true, the subordinate screen is started for a result; otherwise it is started plainly.
     */
    public boolean isCal;
	
	public WorkCenterHRSignListAdapter(Activity context,ArrayList<Map<String, String>> dataList,
			ArrayList<Map<String, String>> allDataList, String scopeid){
		// The whole setup sits in one try, so a failure in ImageLoader or CalUtil only prints a
		// stack trace and leaves the later fields unset. Null lists are skipped, which keeps the
		// fields null.
		try {
			this.mActivity = context;
			layoutInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance(context);
			if(dataList!=null) {
				this.dataList = dataList;
			}
			if(allDataList!=null) {
				this.allDataList = allDataList;
			}
			
			schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
			this.scopeid = scopeid;
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	public WorkCenterHRSignListAdapter(BaseFragment fragment, ArrayList<Map<String, String>> dataList,
			ArrayList<Map<String, String>> allDataList, String scopeid,boolean isCal) {
		// Uses the fragment's activity as the context for inflating rows and launching screens.
		this(fragment.getActivity(), dataList, allDataList, scopeid);
		this.fragment = fragment;
		this.isCal = isCal;
	}
	
	public WorkCenterHRSignListAdapter(Activity context,ArrayList<Map<String, String>> dataList, ArrayList<Map<String, String>> allDataList, String scopeid, boolean isCal){
		this(context, dataList, allDataList, scopeid);
		this.isCal = isCal;
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Throws when dataList is null or the position is out of range, so it is only valid for
		// positions below getCount.
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		try {
			// A new row is inflated once and its child views are cached in a Holder stored as the
			// tag; recycled rows read that Holder back and skip the findViewById lookups.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = layoutInflater.inflate(
						R.layout.work_center_sign_address, null);

				mHolder.userinfo_icon = (ImageView) convertView
						.findViewById(R.id.userinfo_icon);
				mHolder.lastname = (TextView) convertView.findViewById(R.id.lastname);
				mHolder.subcom = (TextView) convertView
						.findViewById(R.id.subcom);
				mHolder.jobtitle = (TextView) convertView
						.findViewById(R.id.jobtitle);
				mHolder.dept = (TextView) convertView
						.findViewById(R.id.dept);
				
				mHolder.firstCharHintTextView = (TextView) convertView
						.findViewById(R.id.text_first_char_hint);
				
				mHolder.call_mobile = convertView.findViewById(R.id.call_mobile);
				mHolder.send_message = convertView.findViewById(R.id.send_message);
				mHolder.send_weixin = convertView.findViewById(R.id.send_weixin);
				mHolder.weixin_image = (ImageView)convertView.findViewById(R.id.weixin_image);
				mHolder.send_email = convertView.findViewById(R.id.send_email);
				mHolder.create_schudual = convertView.findViewById(R.id.create_schudual);
				mHolder.botttom_line = convertView.findViewById(R.id.botttom_line);//分隔线
				
				mHolder.sub_num_layout = convertView.findViewById(R.id.sub_num_layout);
				mHolder.sub_num = (TextView)convertView.findViewById(R.id.sub_num);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			
			
			final Map<String, String> people = dataList.get(position);

					if (people.get("HeaderURL") != null && people.get("HeaderURL").trim().length() > 0) {
						// Builds the avatar address from the server address with "client" replaced
						// by "downloadpic", appending HeaderURL as the url parameter and asking
						// for a thumbnail; rows without a HeaderURL get the loading placeholder.
						String url = Constants.serverAdd.replace("client", "downloadpic")
								+ "?url=" + people.get("HeaderURL")+"&thumbnail=1";
						mImageLoader.DisplayImage(url, mHolder.userinfo_icon,isSliding(),
								R.drawable.widget_dface_loading);
					} else { 
						//默认图片
						mHolder.userinfo_icon
								.setImageResource(R.drawable.widget_dface_loading);
					}
					
			
			if(StringUtils.isBlank(key)){
				mHolder.lastname.setText(people.get("Name"));
			}else if(key.matches("[0-9]+")){
				mHolder.lastname.setText(people.get("Name"));
			}else if (people.get("PYName") != null && people.get("PYName").contains(key)) {
				List<Integer> emphasiIndex = new ArrayList<Integer>();
				char[] cs = key.toCharArray();
				char[] names = people.get("PYName").toCharArray();
				if(cs.length == 1){
					int j = people.get("PYName").indexOf(key);
					emphasiIndex.add(j);
				}else if(cs.length == 2){
					int k = people.get("PYName").indexOf(key);
					emphasiIndex.add(k);
					emphasiIndex.add(k + 1);
				}else if(cs.length == 3){
					// For three- and four-letter keys, the start position comes from the first key
					// letter alone rather than from the whole key.
					int w = people.get("PYName").indexOf(cs[0]);
					emphasiIndex.add(w);
					emphasiIndex.add(w + 1);
					emphasiIndex.add(w + 2);
				}else if(cs.length == 4){
					int h = people.get("PYName").indexOf(cs[0]);
					emphasiIndex.add(h);
					emphasiIndex.add(h + 1);
					emphasiIndex.add(h + 2);
					emphasiIndex.add(h + 3);
				}
				// If the last position falls past the end of Name, the name is shown uncolored
				// instead of calling substring out of range.
				if(!emphasiIndex.isEmpty() && emphasiIndex.get(emphasiIndex.size() - 1) >= people.get("Name").length()){
					mHolder.lastname.setText(people.get("Name"));
				}else if(emphasiIndex.size() == 1){
					// replace colors every occurrence of that character in Name, not only the one
					// at the matched position.
					String a = people.get("Name").substring(emphasiIndex.get(0), emphasiIndex.get(0) + 1);
					String aa = "<font color=\"#0066ff\">" + a + "</font>";
					mHolder.lastname.setText(Html.fromHtml(people.get("Name").replace(a, aa)));
				}else if(emphasiIndex.size() == 2){
					String a = people.get("Name").substring(emphasiIndex.get(0), emphasiIndex.get(0) + 1);
					String b = people.get("Name").substring(emphasiIndex.get(1), emphasiIndex.get(1) + 1);
					String aa = "<font color=\"#0066ff\">" + a + "</font>";
					String bb = "<font color=\"#0066ff\">" + b + "</font>";
					String result = people.get("Name").replace(a, aa).replace(b, bb);
					mHolder.lastname.setText(Html.fromHtml(result));
				}else if(emphasiIndex.size() == 3){
					String a = people.get("Name").substring(emphasiIndex.get(0), emphasiIndex.get(0) + 1);
					String b = people.get("Name").substring(emphasiIndex.get(1), emphasiIndex.get(1) + 1);
					// The third piece is the rest of Name from the third position, so a longer
					// name has its whole tail colored.
					String c = people.get("Name").substring(emphasiIndex.get(2));
					String aa = "<font color=\"#0066ff\">" + a + "</font>";
					String bb = "<font color=\"#0066ff\">" + b + "</font>";
					String cc = "<font color=\"#0066ff\">" + c + "</font>";
					String result = people.get("Name").replace(a, aa).replace(b, bb).replace(c, cc);
					mHolder.lastname.setText(Html.fromHtml(result));
				}else{
					String result = "<font color=\"#0066ff\">" + people.get("Name") + "</font>";
					mHolder.lastname.setText(Html.fromHtml(result));
				}
			}else if(people.get("Name").contains(key)){
				List<Integer> emphasisIndex = new ArrayList<Integer>();
				char[] cs = key.toCharArray();
				char[] names = people.get("Name").toCharArray();
				for(char keyChar : cs){
					for(int i = 0; i < names.length; i++){
						if(keyChar == names[i]){
							emphasisIndex.add(i);
						}
					}
				}
				if(emphasisIndex.size() == 1){
					String a = people.get("Name").substring(emphasisIndex.get(0), emphasisIndex.get(0) + 1);
					String aa = "<font color=\"#0066ff\">" + a + "</font>";
					mHolder.lastname.setText(Html.fromHtml(people.get("Name").replace(a, aa)));
				}else if(emphasisIndex.size() == 2){
					String a = people.get("Name").substring(emphasisIndex.get(0), emphasisIndex.get(0) + 1);
					String b = people.get("Name").substring(emphasisIndex.get(1), emphasisIndex.get(1) + 1);
					String aa = "<font color=\"#0066ff\">" + a + "</font>";
					String bb = "<font color=\"#0066ff\">" + b + "</font>";
					String result = people.get("Name").replace(a, aa).replace(b, bb);
					mHolder.lastname.setText(Html.fromHtml(result));
				}else{
					String result = "<font color=\"#0066ff\">" + people.get("Name") + "</font>";
					mHolder.lastname.setText(Html.fromHtml(result));
				}
			}else {
				mHolder.lastname.setText(people.get("Name"));
			}
			
			String subNum = people.get("subNum");
			// The subordinate badge appears only for a non-null count other than "0"; otherwise it
			// is hidden and cleared, so a recycled row does not keep another person's count.
			if(!ActivityUtil.isNull(subNum) && !"0".equals(subNum)){
				mHolder.sub_num.setText(subNum);
				mHolder.sub_num_layout.setVisibility(View.VISIBLE);
				mHolder.sub_num_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
							if(isCal){
								intent.setClass(mActivity, AddressDeatilActivity.class);
					        	intent.putExtra("currIndex", "-6");
					        	intent.putExtra("operaterId", people.get("ID"));
					        	intent.putExtra("title", people.get("Name") + mActivity.getString(R.string.s_subordinate));
					        	intent.putExtra("scopeid", scopeid);
					        	intent.putExtra("moduleid", "17");
					        	// Intent extras are keyed, so this second currIndex replaces the
					        	// first and the result-returning path sends "-7" while the plain
					        	// path sends "-6".
					        	intent.putExtra("currIndex", "-7");
					        	if (fragment != null) {
					        		fragment.startActivityForResult(intent, 101);
								}else {
									mActivity.startActivityForResult(intent, 101);
								}
							}
							else {
								intent.setClass(mActivity, AddressDeatilActivity.class);
					        	intent.putExtra("currIndex", "-6");
					        	intent.putExtra("operaterId", people.get("ID"));
					        	intent.putExtra("title", people.get("Name") + mActivity.getString(R.string.s_subordinate));
					        	intent.putExtra("scopeid", scopeid);
					        	intent.putExtra("moduleid", "17");
					        	mActivity.startActivity(intent);
							}
						
				    
					}
				});
			}else{
				mHolder.sub_num_layout.setVisibility(View.GONE);
				mHolder.sub_num.setText("");
			}
			
			mHolder.subcom.setText(people.get("SubCompanyName"));
			mHolder.jobtitle.setText(people.get("title"));
			mHolder.dept.setText(people.get("DepartmentName"));

			mHolder.call_mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.callTel(mActivity, people.get("mobile"), mActivity
							.getResources().getString(R.string.no_cellphone));
				}
			});

			mHolder.send_message.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityUtil.sendMsg(mActivity, people.get("mobile"),
							mActivity.getResources().getString(R.string.no_cellphone));
				}
			});

			mHolder.send_weixin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Looks up a mapped chat id for the person in the background. A non-null
					// result opens the chat with the returned ID and Name; a null result or an
					// exception falls back to the person's own ID and Name, so a chat is opened
					// either way.
					EMobileTask.doAsync(mActivity, null, mActivity.getString(R.string.loading),
							new Callable<Map<String, String>>() {

								public Map<String, String> call() throws Exception {
									return ActivityUtil.getZhuCiIdByUserid(people.get("ID"));
								}
							}, new Callback<Map<String, String>>() {

								public void onCallback(Map<String, String> result) {
									if(result != null) {
										ActivityUtil.openSingleChat(mActivity, result.get("ID"), result.get("Name"));
									} else {
										ActivityUtil.openSingleChat(mActivity, people.get("ID"), people.get("Name"));
									}
								}
							}, new Callback<Exception>() {

								public void onCallback(Exception result) {
									ActivityUtil.openSingleChat(mActivity, people.get("ID"), people.get("Name"));
								}
							}, false, true);
				}
			});

			mHolder.send_email.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityUtil.sendEmail(mActivity, people.get("email"), mActivity
							.getResources().getString(R.string.no_email));
				}
			});
			
			// The button's visibility is set on every bind, so a recycled row never keeps a stale
			// state.
			if(ActivityUtil.isNull(schdualScopeId)){
				mHolder.create_schudual.setVisibility(View.GONE);
			}else{
				mHolder.create_schudual.setVisibility(View.VISIBLE);
				mHolder.create_schudual.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
				    			AddCalActivity.class);
				    	// A new CalInfo carries only this person as the recipient; isAdd tells
				    	// AddCalActivity to create rather than edit.
				    	CalInfo info = new CalInfo();
				    	info.setTouser(people.get("ID"));
				    	intent.putExtra("calInfo", info);
				    	intent.putExtra("isAdd", true);
				    	intent.putExtra("scopeid", schdualScopeId);
				    	intent.putExtra("title", mActivity.getString(R.string.create_schedule));
				    	mActivity.startActivity(intent);
					}
				});
			}

			if (shouldShowChartHint) {

				int previusIndex = position - 1;
				char previusChar = '#';
				char currChar = '#';
				// The previous row's first PYName letter defaults to '#' when it is missing or
				// blank, and so does the current one. The hint shows only when they differ, e.g.
				// previous "li" and current "liu" share 'l' and hide it, while position 0 with a
				// non-blank PYName always shows it.
				if (previusIndex >= 0 && dataList.get(previusIndex).get("PYName")!= null && dataList.get(previusIndex).get("PYName").trim().length() > 0) {
					previusChar = dataList.get(previusIndex).get("PYName").charAt(0);
				}
				if (people.get("PYName") != null && people.get("PYName").trim().length() > 0) {
					currChar = people.get("PYName").charAt(0);
				}
				if (currChar != previusChar) {
					mHolder.firstCharHintTextView.setVisibility(View.VISIBLE);
					mHolder.firstCharHintTextView.setText(String.valueOf(currChar)
							.toUpperCase(Locale.getDefault()));
				} else {
					mHolder.firstCharHintTextView.setVisibility(View.GONE);
				}
			} else {
				mHolder.firstCharHintTextView.setVisibility(View.GONE);
			}
			
			// The last row's divider runs full width; every other row's divider is indented by
			// padding_default.
			if (position == dataList.size() - 1) {
				mHolder.botttom_line.setPadding(0, 0, 0, 0);
			} else {
				mHolder.botttom_line.setPadding(
						mActivity.getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0, 0);
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
		return convertView;
	}


	/**
	 * Per-row cache of child views, stored in the row's tag so recycled rows skip the lookups.
	 */
	class Holder {
		ImageView userinfo_icon;
		TextView lastname;
		TextView subcom;
		TextView jobtitle;
		TextView dept;
		TextView firstCharHintTextView;

		View call_mobile;
		View send_message;
		View send_weixin;
		ImageView weixin_image;
		View send_email;
		View create_schudual;
		
		View sub_num_layout;
		TextView sub_num;
		
		View botttom_line;
	}


	/**
	 * Turns the letter hints on or off for later binds; they are on by default.
	 */
	public void setShouldShowChartHint(boolean shouldShowChartHint) {
		this.shouldShowChartHint = shouldShowChartHint;
	}

	public ArrayList<Map<String, String>> getDataList() {
		return dataList;
	}
	
	/**
	 * Replaces the displayed rows by reference; getCount and getView read the new list on the next
	 * redraw.
	 */
	public void setDataList(ArrayList<Map<String, String>> dataList){
		this.dataList = dataList;
	}

	
	public ArrayList<Map<String, String>> getAllDataList() {
		return allDataList;
	}

	
	public void setAllDataList(ArrayList<Map<String, String>> allDataList) {
		this.allDataList = allDataList;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
