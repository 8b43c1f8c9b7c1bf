/*
 * Shows people as rows of a contact list, each row a map of string fields bound into a recycled
 * row layout. A row shows an avatar thumbnail or a two-character name badge, the name with a
 * search-key highlight, company, title and department, and buttons that dial, text, chat, email or
 * start a new schedule for that person. Rows are read by position from dataList, which setDataList
 * can swap. In multi-select mode a check image forwards its clicks to the fragment's doOtherClick.
 * A letter header appears where a row's PYName starts with a different character than the row
 * above.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AddCalActivity;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class WorkCenterHRListAdapter extends SwipeBaseAdapter {
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private LayoutInflater layoutInflater;
	/**
	 * True by default; when false, getView hides the letter header on every row.
	 */
	private boolean shouldShowChartHint = true;
	private List<Map<String, String>> dataList;
	private BaseFragment baseFragment;
	private boolean isSelectMode;
	private boolean isSingleSelecte;// 是否单选模式
	/**
	 * Read once at construction from EMobileApplication.navItems; getView shows the
	 * create-schedule button only when ActivityUtil.isNull rejects this value.
	 */
	private String schdualScopeId = "";
	/**
	 * Stays null unless a non-empty key is given; stored lowercased so it can be compared with the
	 * lowercased name and PYName.
	 */
	private String key;

	public WorkCenterHRListAdapter(Activity mActivity, BaseFragment baseFragment,
			ArrayList<Map<String, String>> datalist, ArrayList<Map<String, String>> friendList, boolean isSelectMode,
			boolean isSingleSelecte) {
		this.mActivity = mActivity;
		this.baseFragment = baseFragment;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		layoutInflater = LayoutInflater.from(mActivity);
		mImageLoader = ImageLoader.getInstance(mActivity);
		// A null list leaves dataList null, and getCount then reports 0 rows.
		if (datalist != null) {
			this.dataList = datalist;
		}
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
	}

	/** Search results of the old pickers: rows matching key, browsing (not select mode), no fragment. */
	public WorkCenterHRListAdapter(Activity mActivity, ArrayList<Map<String, String>> datalist,
			ArrayList<Map<String, String>> friendList, String key) {
		// Passes a null fragment, so select-mode clicks reach no doOtherClick.
		this(mActivity, null, datalist, friendList, key, false, false);
	}

	public WorkCenterHRListAdapter(Activity mActivity, BaseFragment baseFragment, List<Map<String, String>> datalist,
			List<Map<String, String>> friendList, String key, boolean isSelectMode, boolean isSingleSelecte) {
		this.mActivity = mActivity;
		this.baseFragment = baseFragment;
		layoutInflater = LayoutInflater.from(mActivity);
		mImageLoader = ImageLoader.getInstance(mActivity);
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		// Lowercasing here means getView's contains checks ignore case, e.g. key "LI" matches
		// PYName "lilei".
		if (!StringUtils.isEmpty(key)) {
			this.key = key.toLowerCase();
		}
		if (datalist != null) {
			this.dataList = datalist;
		}
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is just its position, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup group) {
		try {
			Holder holder = null;
			final Map<String, String> people;
			// A new row view is inflated once, and its child views are cached in a Holder stored
			// as the view's tag; recycled views reuse that Holder.
			if (view == null) {
				holder = new Holder();
				view = layoutInflater.inflate(R.layout.work_center_address, null);
				holder.userinfo_icon = (ImageView) view.findViewById(R.id.userinfo_icon);
				holder.round_text = (TextView) view.findViewById(R.id.round_text);
				holder.lastname = (TextView) view.findViewById(R.id.lastname);
				holder.subcom = (TextView) view.findViewById(R.id.subcom);
				holder.jobtitle = (TextView) view.findViewById(R.id.jobtitle);
				holder.dept = (TextView) view.findViewById(R.id.dept);
				holder.firstCharHintTextView = (TextView) view.findViewById(R.id.text_first_char_hint);
				holder.call_mobile = view.findViewById(R.id.call_mobile);
				holder.send_message = view.findViewById(R.id.send_message);
				holder.send_weixin = view.findViewById(R.id.send_weixin);
				holder.weixin_image = (ImageView) view.findViewById(R.id.weixin_image);
				holder.send_email = view.findViewById(R.id.send_email);
				holder.create_schudual = view.findViewById(R.id.create_schudual);
				holder.botttom_line = view.findViewById(R.id.botttom_line);
				// These two views are looked up only in select mode; the block that reads them
				// later runs only when isSelectMode is true, so they are never read while null.
				if (isSelectMode) { // 选择联系人 模式时
					holder.im_check = (ImageView) view.findViewById(R.id.im_check);
					holder.un_move_layout = view.findViewById(R.id.un_move_layout);
				}
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// The chat button is shown only when the global config exists and has both
			// messagecenter and hasbottomMessageButton set, checked again on every bind.
			if (Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton) {
				holder.send_weixin.setVisibility(View.VISIBLE);
			} else {
				holder.send_weixin.setVisibility(View.GONE);
			}

			people = dataList.get(i);
			// Display name: Name "Li" with zhName "李雷" gives "Li  李雷"; an empty Name gives zhName
			// alone.
			String lastname = TextUtils.isEmpty(people.get("Name")) ? people.get("zhName") : (people.get("Name")
					+ "  " + people.get("zhName"));
			if (people.get("HeaderURL") != null && people.get("HeaderURL").trim().length() > 0) {
				holder.userinfo_icon.setVisibility(View.VISIBLE);
				holder.round_text.setVisibility(View.GONE);
				// 用户头像缩略图
				String httpUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url="
						+ URLEncoder.encode(people.get("HeaderURL"), "utf-8") + "&thumbnail=1";
				mImageLoader.DisplayImage(httpUrl, holder.userinfo_icon, isSliding(),
						R.drawable.widget_dface_loading);
			} else {
				holder.userinfo_icon.setVisibility(View.GONE);
				holder.round_text.setVisibility(View.VISIBLE);
				String lastname2HaneMing = lastname;
				// The badge keeps the last two characters, so "Li  李雷" shows "李雷"; names of two
				// characters or fewer are shown whole.
				if (lastname2HaneMing.length() > 2) {
					lastname2HaneMing = lastname2HaneMing.substring(lastname2HaneMing.length() - 2,
							lastname2HaneMing.length());
				}
				holder.round_text.setText(lastname2HaneMing);
			}

			// Only multi-select rows show the check image; single-select rows show none.
			if (isSelectMode && !(isSingleSelecte)) {
				holder.im_check.setVisibility(View.VISIBLE);
				if ("1".equals(people.get("selected"))) {// 如果选中
					holder.im_check.setImageResource(R.drawable.work_center_push_select);
				} else {
					holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
				}
				// The listener is set again on every bind, so a recycled row forwards the map of
				// the person it now shows.
				holder.un_move_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (baseFragment != null) {
							baseFragment.doOtherClick(people);
						}
					}
				});
			}
			// No highlighting when the key is all digits, e.g. "138"; the name is then shown
			// plain.
			if (!StringUtils.isBlank(key) && !key.matches("[0-9]+")) {// 所有联系人 过滤问题
				String temp = lastname.toLowerCase();
				// A row counts as a match by PYName or by display name. With key "lei", PYName
				// "lilei" matches but "li  李雷" does not contain "lei", so start is -1 and no span
				// is added.
				if ((people.get("PYName") != null && people.get("PYName").toLowerCase().contains(key))
						|| temp.contains(key)) {
					SpannableString sbs = new SpannableString(lastname);
					int highLightColor = mActivity.getResources().getColor(R.color.text_highlight_foreground_color);
					// The index found in the lowercased text is used on the original text, so the
					// span covers the matched characters.
					int start = temp.indexOf(key);
					// 只按拼音匹配时名字里没有关键字，不高亮
					if (start >= 0) {
						sbs.setSpan(new ForegroundColorSpan(highLightColor), start, start + key.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.lastname.setText(sbs);
				} else {
					holder.lastname.setText(lastname);
				}
			} else {
				holder.lastname.setText(lastname);
			}
			holder.subcom.setText(people.get("SubCompanyName"));
			holder.jobtitle.setText("（" + people.get("title") + "）");
			holder.dept.setText(people.get("DepartmentName"));

			// Each action listener captures this row's final people map, and rebinding replaces
			// the listeners.
			holder.call_mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.callTel(mActivity, people.get("mobile"),
							mActivity.getResources().getString(R.string.no_cellphone));
				}
			});
			holder.send_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.sendMsg(mActivity, people.get("mobile"),
							mActivity.getResources().getString(R.string.no_cellphone));
				}
			});
			// The chat id is looked up in the background by the row's ID. On a null result or an
			// exception, the chat opens with the row's own ID and Name.
			holder.send_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开聊天界面
					EMobileTask.doAsync(mActivity,//
							null,//
							mActivity.getString(R.string.loading),//
							new Callable<Map<String, String>>() {
								@Override
								public Map<String, String> call() throws Exception {

									return ActivityUtil.getZhuCiIdByUserid(people.get("ID"));
								}
							}, new Callback<Map<String, String>>() {
								@Override public void onCallback(Map<String, String> idList) {
									// 打开聊天界面
									if (idList != null) {
										ActivityUtil.openSingleChat(mActivity, idList.get("ID"), idList.get("Name"));
									} else {
										ActivityUtil.openSingleChat(mActivity, people.get("ID"), people.get("Name"));
									}
								}
							}, new Callback<Exception>() {
								@Override
								public void onCallback(Exception exception) {
									ActivityUtil.openSingleChat(mActivity, people.get("ID"), people.get("Name"));
								}
							}, false, true);
				}
			});
			holder.send_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.sendEmail(mActivity, people.get("email"),
							mActivity.getResources().getString(R.string.no_email));
				}
			});

			// 创建日历 选项
			if (ActivityUtil.isNull(schdualScopeId)) {
				holder.create_schudual.setVisibility(View.GONE);
			} else {
				holder.create_schudual.setVisibility(View.VISIBLE);
				holder.create_schudual.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The new schedule is prefilled with this person as touser and opened in
						// add mode under the stored scope id.
						Intent addCalActivity = new Intent(mActivity, AddCalActivity.class);
						CalInfo calInfo = new CalInfo();
						calInfo.setTouser(people.get("ID"));
						addCalActivity.putExtra("calInfo", calInfo);
						addCalActivity.putExtra("isAdd", true);
						addCalActivity.putExtra("scopeid", schdualScopeId);
						addCalActivity.putExtra("title", mActivity.getString(R.string.create_schedule));
						mActivity.startActivity(addCalActivity);
					}
				});
			}
			// The first PYName character is compared with the previous row's; a missing or blank
			// PYName counts as '#'. Previous "wang" and current "wu" share 'w', so the header
			// hides. Row 0 compares with '#', so PYName "an" shows "A". The comparison is
			// case-sensitive, so "Wang" and "wu" differ.
			if (shouldShowChartHint) {
				char last, present;

				if (i - 1 >= 0 && dataList.get(i - 1).get("PYName") != null
						&& dataList.get(i - 1).get("PYName").trim().length() > 0) {
					last = dataList.get(i - 1).get("PYName").charAt(0);
				} else {
					last = '#';
				}

				if (people.get("PYName") != null && people.get("PYName").trim().length() > 0) {
					present = people.get("PYName").charAt(0);
				} else {
					present = '#';
				}

				if (present != last) {
					holder.firstCharHintTextView.setVisibility(View.VISIBLE);
					holder.firstCharHintTextView.setText(String.valueOf(present).toUpperCase());
				} else {
					holder.firstCharHintTextView.setVisibility(View.GONE);
				}
			} else {
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}

			// The last row's divider has no left padding; every other row's divider is indented by
			// padding_default.
			if (i == dataList.size() - 1) {
				holder.botttom_line.setPadding(0, 0, 0, 0);
			} else {
				holder.botttom_line.setPadding(
						mActivity.getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Child views of one row view, kept in the view's tag so findViewById runs only when the view
	 * is inflated.
	 */
	class Holder {
		ImageView userinfo_icon;
		TextView round_text;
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
		View un_move_layout;// 联系人模式的选择布局
		ImageView im_check; // 联系人模式的选中
		View botttom_line;

	}

	/**
	 * Rows already on screen keep their headers until they are bound again.
	 */
	public void setShouldShowChartHint(boolean shouldShowChartHint) {
		this.shouldShowChartHint = shouldShowChartHint;
	}

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	/** The rows as an ArrayList (the list itself when it is one). */
	public ArrayList<Map<String, String>> getAllDataList() {
		// Returns the same list object when it is already an ArrayList (or null), so changes made
		// through it reach the adapter; any other List is copied.
		if (dataList == null || dataList instanceof ArrayList) {
			return (ArrayList<Map<String, String>>) dataList;
		}
		return new ArrayList<Map<String, String>>(dataList);
	}

	/**
	 * Only replaces the reference; nothing here refreshes the rows already shown.
	 */
	public void setDataList(List<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

	public void setBaseFragment(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 判断是否需要刷新数据，搜索数据后不用刷新
	 *
	 */
	public boolean isShouldRefreshData() {
		// True when the adapter was built without a search key; a keyed adapter reports false.
		return StringUtils.isEmpty(key);
	}

}
