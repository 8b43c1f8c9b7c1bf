/*
 * Binds a list of people, each a map of string fields, to contact rows in an Android list, and
 * passes row taps in multi-select mode to a host fragment. getView reuses row views through a
 * Holder. It fills in an avatar or two-letter initials, a name highlighted against the search key,
 * company, title, department and action buttons. A letter header appears whenever a row's first
 * PYName character differs from the previous row's, so headers group cleanly only when rows are
 * sorted by PYName. The list passed in is kept by reference, so addAll appends to the caller's own
 * list and then refreshes.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WorkCenterHRListNetAdapter extends SwipeBaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<Map<String, String>> dataList;
	private ArrayList<Map<String, String>> allDataList;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	/**
	 * Lowercased search text used for highlighting. It stays null when the constructor gets null
	 * or an empty string, and getView treats that as no search.
	 */
	private String key;
	private boolean isSelectMode;
	private BaseFragment baseFragment;
	/**
	 * Nothing in this class changes it, so the first-letter header logic always runs.
	 */
	private boolean shouldShowChartHint = true;
	/**
	 * Filled from the app's navigation items. When ActivityUtil.isNull holds for it, every row
	 * hides its create-schedule button.
	 */
	private String schdualScopeId = "";
	//是否是选择一人模式：不会显示多选框
	private boolean isSingleSelecte;

	/**
	 * A null datalist leaves dataList null, so getCount returns 0 and addAll only refreshes.
	 */
	public WorkCenterHRListNetAdapter(Activity mActivity,BaseFragment baseFragment,
			ArrayList<Map<String, String>> datalist,ArrayList<Map<String, String>> allDataList, String key, boolean isSelectMode,boolean isSingleSelecte) {
		this.mActivity = mActivity;
		this.baseFragment = baseFragment;
		layoutInflater = LayoutInflater.from(mActivity);
		mImageLoader = ImageLoader.getInstance(mActivity);
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		
		if(key!=null&&!"".equals(key))
		{
			this.key = key.toLowerCase();
		}
		if (datalist != null) {
			this.dataList = datalist;
		}
		if(allDataList != null)
		{
			this.allDataList = allDataList;
		}
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		
	}

	/**
	 * Same as the other constructor but without a search key, so key stays null and names are
	 * never highlighted.
	 */
	public WorkCenterHRListNetAdapter(Activity mActivity,BaseFragment baseFragment,
			ArrayList<Map<String, String>> datalist,ArrayList<Map<String, String>> allDataList, boolean isSelectMode,boolean isSingleSelecte) {
		this.mActivity = mActivity;
		this.baseFragment = baseFragment;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		layoutInflater = LayoutInflater.from(mActivity);
		mImageLoader = ImageLoader.getInstance(mActivity);
		if (datalist != null) {
			this.dataList = datalist;
		}
		if(allDataList != null)
		{
			this.allDataList = allDataList;
		}
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null)
			count = dataList.size();

		return count;
	}

	@Override
	public Object getItem(int position) {

		// Throws if dataList is null or position is out of range; getCount reports 0 rows when the
		// list is null.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		try {
			// On first use of a row view, inflate it and cache its children in a Holder stored as
			// the view's tag, so later calls skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = layoutInflater.inflate(
						R.layout.work_center_address, null);

				holder.userinfo_icon = (ImageView) convertView
						.findViewById(R.id.userinfo_icon);
				holder.round_text = (TextView) convertView
						.findViewById(R.id.round_text);
				holder.lastname = (TextView) convertView
						.findViewById(R.id.lastname);
				holder.subcom = (TextView) convertView.findViewById(R.id.subcom);
				holder.jobtitle = (TextView) convertView
						.findViewById(R.id.jobtitle);
				holder.dept = (TextView) convertView.findViewById(R.id.dept);
				holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
				holder.call_mobile = convertView.findViewById(R.id.call_mobile);

			holder.send_message = convertView
					.findViewById(R.id.send_message);
			holder.send_weixin = convertView
					.findViewById(R.id.send_weixin);
			holder.weixin_image = (ImageView) convertView.findViewById(R.id.weixin_image);
			holder.send_email = convertView.findViewById(R.id.send_email);
			holder.create_schudual = convertView.findViewById(R.id.create_schudual);
				holder.botttom_line = convertView.findViewById(R.id.botttom_line);
				// The checkbox and tap area are looked up only in select mode. Outside it these
				// Holder fields stay null, and the code below reads them only when isSelectMode is
				// set.
				if(isSelectMode){
					holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
					holder.un_move_layout = convertView.findViewById(R.id.un_move_layout);
				}
				
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			// The message button shows only when config exists and both message flags are on; a
			// null config hides it.
			if (Constants.config != null
					&& (Constants.config.messagecenter && Constants.config.hasbottomMessageButton)) {
				holder.send_weixin.setVisibility(View.VISIBLE);
			} else {
				holder.send_weixin.setVisibility(View.GONE);
			}

			Map<String, String> people = dataList.get(position);
			String name = people.get("Name");
			if (name == null) {
				name = "";
			}
			// With a non-blank avatar path, the image comes from the server address with "client"
			// replaced, passing the path URL-encoded as UTF-8 and asking for a thumbnail.
			if (people.get("HeaderURL") != null
					&& people.get("HeaderURL").trim().length() > 0) {
				holder.userinfo_icon.setVisibility(View.VISIBLE);
				holder.round_text.setVisibility(View.GONE);
				// 显示头像
				String url = Constants.serverAdd.replace("client",
						"downloadpic")
						+ "?url="
						+ URLEncoder.encode(people.get("HeaderURL"), "utf-8")
						+ "&thumbnail=1";
				mImageLoader.DisplayImage(url, holder.userinfo_icon,
						isSliding(), R.drawable.widget_dface_loading);
			} else {
				holder.userinfo_icon.setVisibility(View.GONE);
				holder.round_text.setVisibility(View.VISIBLE);
				String name2 = "";
				// Without an avatar, the round badge shows the last two characters. For example,
				// "ABCD" gives "CD"; names of up to two characters show whole, and an empty name
				// shows nothing.
				if (name.length() > 2) {
					name2 = name.substring(name.length() - 2, name.length());
				} else {
					name2 = name;
				}
				holder.round_text.setText(name2);
			}

			// Multi-select only. The check image mirrors the map's "selected" value ("1" means
			// selected), and a tap on the fixed part of the row hands the whole map to the
			// fragment's doOtherClick.
			if(isSelectMode&&!isSingleSelecte){
				holder.im_check.setVisibility(View.VISIBLE);
					if("1".equals(people.get("selected"))){
						holder.im_check.setImageResource(R.drawable.work_center_push_select);
					}else{
						holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
					}
					holder.un_move_layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(baseFragment != null){
								baseFragment.doOtherClick(people);
							}
						
						}
					});
					
				}

			// 显示人员姓名
			try {
			// Highlighting is skipped when there is no key or the key is digits only.
			if (StringUtils.isBlank(key)) {
				holder.lastname.setText(name);
			} else {
				if (key.matches("[0-9]+")) {
					holder.lastname.setText(name);
				} else {
					// Pinyin match: where the key starts in the lowercased PYName gives up to four
					// consecutive positions, which are then used as character positions in the
					// display name. For example, key "zh" in "zhangsan" gives 0 and 1.
					String pyName = StringUtils.defaultString(people.get("PYName")).toLowerCase();
					if (pyName.contains(key)) {
						char[] keys = key.toCharArray();
						List<Integer> iList = new ArrayList<Integer>();
						// For one- and two-character keys the whole key is searched; for three and
						// four only its first character is. For example, key "abc" on PYName
						// "xabc" gives 1, 2, 3, and a key longer than four characters leaves the
						// list empty.
						if (keys.length == 1) {
							// 匹配单个字符
							int i = pyName.indexOf(key);
							iList.add(i);
						} else {
							if (keys.length == 2) {
								int i = pyName.indexOf(key);
								iList.add(i);
								iList.add(i + 1);
							} else if (keys.length == 3) {
								int i = pyName.indexOf(keys[0]);
								iList.add(i);
								iList.add(i + 1);
								iList.add(i + 2);
							} else if (keys.length == 4) {
								int i = pyName.indexOf(keys[0]);
								iList.add(i);
								iList.add(i + 1);
								iList.add(i + 2);
								iList.add(i + 3);
							}
						}
						// Each picked character is tagged by appending the marker string, the
						// tagged text is swapped for a blue font tag, and leftover markers are
						// then removed. String.replace hits every occurrence, so a repeated
						// character is colored everywhere it appears.
						if (iList.size() == 1) {
							String one = name.substring(iList.get(0),
									iList.get(0) + 1);
							String two = name
									.replace(one, one + "@*^$@#%^&@");
							String three = "<font color=\"#0066ff\">" + one
									+ "</font>";
							String four = two.replace(one + "@*^$@#%^&@",
									three);
							String five = four.replace("@*^$@#%^&@", "");
							holder.lastname.setText(Html.fromHtml(five));
						} else if (iList.size() == 2) {

							String one = name.substring(iList.get(0),
									iList.get(0) + 1);
							String two = name.substring(iList.get(1),
									iList.get(1) + 1);

							String three = name.replace(one, one
									+ "@*^$@#%^&@");
							String four = three.replace(two, two
									+ "@*^$@#%^&@");
							String five = "<font color=\"#0066ff\">" + one
									+ "</font>";
							String six = "<font color=\"#0066ff\">" + two
									+ "</font>";
							String seven = four.replace(one + "@*^$@#%^&@",
									five);
							String eight = seven.replace(two + "@*^$@#%^&@",
									six);
							String nine = eight.replace("@*^$@#%^&@", "");
							holder.lastname.setText(Html.fromHtml(nine));
						} else if (iList.size() == 3) {

							String one = name.substring(iList.get(0),
									iList.get(0) + 1);
							String two = name.substring(iList.get(1),
									iList.get(1) + 1);

							// The third piece is the rest of the name from the third position, not
							// a single character.
							String three = name.substring(iList.get(2));

							String four = name.replace(one, one
									+ "@*^$@#%^&@");
							String five = four.replace(two, two
									+ "@*^$@#%^&@");
							String six = five.replace(three, three
									+ "@*^$@#%^&@");
							String seven = "<font color=\"#0066ff\">" + one
									+ "</font>";
							String eight = "<font color=\"#0066ff\">" + two
									+ "</font>";
							String nine = "<font color=\"#0066ff\">" + three
									+ "</font>";

							String ten = six.replace(one + "@*^$@#%^&@", seven);
							String eleven = ten.replace(two + "@*^$@#%^&@",
									eight);
							String twelve = eleven.replace(three
									+ "@*^$@#%^&@", nine);
							String thirteen = twelve.replace("@*^$@#%^&@", "");

							holder.lastname.setText(Html.fromHtml(thirteen));
						} else {
							String one = "<font color=\"#0066ff\">" + name
									+ "</font>";
							holder.lastname.setText(Html.fromHtml(one));
						}
					} else {
						// Direct match on the display name: every position of every key character
						// is collected, so repeats count. For example, key "ab" on "aab" gives 0,
						// 1 and 2, three positions, so the whole name is colored; one or two
						// positions color just those characters.
						if (name.contains(key)) {

							char[] keys = key.toCharArray();
							char[] names = name.toCharArray();
							List<Integer> iList = new ArrayList<Integer>();

							for (char ls : keys) {
								for (int i = 0; i < names.length; i++) {
									if (ls == names[i]) {
										iList.add(i);
									}
								}
							}
							if (iList.size() == 1) {
								String one = name.substring(iList.get(0),
										iList.get(0) + 1);
								String two = "<font color=\"#0066ff\">" + one
										+ "</font>";
								String three = name.replace(one, two);

								holder.lastname.setText(Html.fromHtml(three));
							} else if (iList.size() == 2) {

								String one = name.substring(iList.get(0),
										iList.get(0) + 1);
								String two = name.substring(iList.get(1),
										iList.get(1) + 1);
								String four = "<font color=\"#0066ff\">" + one
										+ "</font>";
								String six = "<font color=\"#0066ff\">" + two
										+ "</font>";
								String sev = name.replace(one, four);
								String eight = sev.replace(two, six);
								holder.lastname.setText(Html.fromHtml(eight));
							} else {
								String one = "<font color=\"#0066ff\">" + name
										+ "</font>";
								holder.lastname.setText(Html.fromHtml(one));
							}

						} else {
							holder.lastname.setText(name);
						}
					}
				}
			}
			
			} catch (Exception e) {
				// Any failure while highlighting, such as a position past the end of the name,
				// falls back to the plain name.
				holder.lastname.setText(name);
			}
			holder.subcom.setText(people.get("SubCompanyName"));
			holder.jobtitle.setText(people.get("title"));

			// Both branches set visibility because a recycled row keeps whatever state it had for
			// the row it showed before.
			if (Constants.config.isHidePersonTitle){
				holder.jobtitle.setVisibility(View.GONE);
			}else{
				holder.jobtitle.setVisibility(View.VISIBLE);
			}

			holder.dept.setText(people.get("DepartmentName"));

			if(ActivityUtil.isNull(schdualScopeId)){
				holder.create_schudual.setVisibility(View.GONE);
			}else{
				holder.create_schudual.setVisibility(View.VISIBLE);
			}

			// '#' stands for a row without a PYName. The first row compares against '#', so it
			// gets a header unless it also lacks a PYName. Previous "li" then "wang" shows "W",
			// while "zhang" then "zhao" hides it. The raw characters are compared, so "Li" after
			// "li" still shows a header.
			char currHintChar='#';
			if(shouldShowChartHint) {
				char lastHintChar='#';

				if ((position - 1) >= 0)
					if (dataList.get(position - 1).get("PYName") != null && dataList.get(position - 1).get("PYName").trim().length() > 0)
						lastHintChar = dataList.get(position - 1).get("PYName").charAt(0);

				if (people.get("PYName") != null && people.get("PYName").trim().length() > 0)
					currHintChar = people.get("PYName").charAt(0);

				if (currHintChar != lastHintChar) {
					holder.firstCharHintTextView.setVisibility(View.VISIBLE);
					holder.firstCharHintTextView.setText(String.valueOf(currHintChar).toUpperCase(Locale.getDefault()));
				} else {
					holder.firstCharHintTextView.setVisibility(View.GONE);
				}
			}else{
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}

			// The last row's divider runs full width; every other row's is inset on the left by
			// the default padding.
			if(position==dataList.size()-1){
				holder.botttom_line.setPadding(0, 0, 0, 0);
			}else {
				holder.botttom_line.setPadding(mActivity.getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0,	0);
			}

			
		} catch (Exception e) {
			// Errors are only logged, and the partly filled view is still returned.
			e.printStackTrace();
		}

		return convertView;
	}

	public ArrayList<Map<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * Only replaces the reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void setDataList(ArrayList<Map<String, String>> dataList) {
		this.dataList = dataList;
	}
	/**
	 * Appends to the current list, which is shared with whoever passed it in, and refreshes even
	 * when there is no list to append to.
	 */
	@Override
	public void addAll(List dataList) {
		if (this.dataList!=null) {
			this.dataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Child views of one inflated row, cached in the row's tag.
	 */
	class Holder {
		ImageView userinfo_icon;
		TextView  round_text;
		TextView  lastname;
		TextView  subcom;
		TextView  jobtitle;
		TextView  dept;
		TextView  firstCharHintTextView;
		View  send_message;
		View  call_mobile;
		View  send_weixin;
		View botttom_line;
		ImageView weixin_image;
		ImageView im_check;
		View un_move_layout;
		//添加日程的位置
		View create_schudual;
		
		View send_email;

	}

	
}
