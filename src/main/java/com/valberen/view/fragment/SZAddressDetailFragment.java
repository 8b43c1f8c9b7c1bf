/*
 * Loads the phone numbers stored on the device on a background task, turns each one into a map
 * with name, tel and a pinyin initials key "PYName", and shows them in a list. The same dataList
 * instance is handed to the list adapter and to the search text watcher, so all three read one
 * shared collection. The letter sidebar scrolls that list by comparing initials, and the confirm
 * button returns the adapter's address string to the calling activity. onCreateView must set the
 * mode flags before intiView, and intiView must run before loadData because loading uses the views
 * it finds.
 */
package com.valberen.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SZaddressAdapter;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.listener.SZAddressSearchTextWatcher;
import com.calvivik.view.listener.WorkCenterSearchTextWatcher;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.LetterSideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SZAddressDetailFragment extends BaseFragment implements View.OnClickListener, LetterSideBar.OnTouchingLetterChangedListener{
	private ListView listView;
	private WorkCenterSearchTextWatcher textWatch;// 输入框监控
	private View delete_btn;
	private EditText condition_text;// 输入框
	private AnimationDrawable loadingAnim;// 加载动画
	private View load_view;
	private LetterSideBar letter_sidebar;
	/**
	 * Filled only in onPostExecute after the query finishes, and cleared again in onDestroy; until
	 * then the sidebar handler sees an empty list and does nothing.
	 */
	public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>(1);
	
	private String pyname;
	private TextView titleText;
	private LinearLayout select_add;
	private SZaddressAdapter sZaddressAdapter;
	private SZAddressSearchTextWatcher sztextWatch;
	/**
	 * intiView only looks up the selection strip and confirm button when this is true, so those
	 * fields stay null otherwise.
	 */
	private boolean isSelectMode; // 是否是选择模式
	private ImageView iv_select;
	private TextView select_sure, order_button;
	private View ll_select;
	private HorizontalScrollView buttom_scoll;
	private WorkCenterHRListAdapter adapter;
	private boolean isSingleSelecte = false;// 是否只能单选
	private int select_iamge_margin;
	private List<WorkCenterBean> addressContonts = new ArrayList<WorkCenterBean>(1);
	/**
	 * Maps a person's ID to the chip view shown in the bottom strip; LinkedHashMap keeps chips in
	 * the order they were first added, and the same map is shared with the search watcher.
	 */
	private Map<String, View> addViews = new LinkedHashMap<String, View>(1);

	private boolean isAllSelect = false;

	public static final BaseFragment newInstance() {
		BaseFragment allPersonFragment = new SZAddressDetailFragment();
		return allPersonFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.szaddress_detail_layout, null);
		// Both flags are fixed here before intiView reads them, so this screen always runs in
		// multi-select mode.
		isSelectMode = true;
		isSingleSelecte = false;
		intiView(contentView);
		loadData(true);
		return contentView;
	}

	@Override
	public void doOtherClick(Object obj) {
		Toast.makeText(activity, "111111", Toast.LENGTH_LONG);
		Log.i("lc", "1111111");
		Map man = (Map) obj;

		HashMap<Object, Boolean> isSelect = new HashMap<Object, Boolean>();
		if(Boolean.TRUE.equals(isSelect.get(man))) {
            isSelect.put(man, false);
            
        } else {
            isSelect.put(man, true);
            
        }
	}

	/**
	 * Refreshes whichever list adapter is active, preferring the one held by the work-centre
	 * search watcher when it has one.
	 */
	private void notifyListData() {
		if (textWatch != null && textWatch.getAdapter() != null) {
			textWatch.getAdapter().notifyDataSetChanged();
		} else if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds a person's chip to the bottom strip, reusing the existing chip for a known ID: it is
	 * removed and re-added, so it moves to the end. Entries without an ID are ignored.
	 */
	private void addSelect(Map<String, String> people) {
		View layout_view;
		String iDStr = people.get("ID");
		if(ActivityUtil.isNull(iDStr)) {
			return;
		}
		if (addViews.containsKey(iDStr)) {
			layout_view = addViews.get(iDStr);
			select_add.removeView(layout_view);
		} else {
			layout_view = View.inflate(activity, R.layout.round_image, null);
			layout_view.setTag(R.id.tag_first, iDStr);
			layout_view.setTag(R.id.tag_second, people);
			String headerURL = people.get("HeaderURL");
			ImageView image = (ImageView) layout_view.findViewById(R.id.image);
			// With no header URL the image is hidden and the last two characters of the name are
			// shown instead, for example "Alexander" gives "er"; a null name shows nothing.
			if (ActivityUtil.isNull(headerURL)) {// 没有头像
				image.setVisibility(View.GONE);
				TextView round_text = (TextView) layout_view.findViewById(R.id.round_text);
				round_text.setVisibility(View.VISIBLE);

				String nameStr = people.get("Name");
				if (nameStr == null) {
					nameStr = "";
				}
				if (nameStr.length() > 2) {
					nameStr = nameStr.substring(nameStr.length() - 2, nameStr.length());
				}
				round_text.setText(nameStr);
			} else {
				String URL = people.get("HeaderURL");
				// The picture address is the server address with "client" replaced by
				// "downloadpic", plus the header URL as a query parameter and a thumbnail flag.
				String headerAdd = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + URL + "&thumbnail=1";
				ImageLoader.getInstance(activity).DisplayImage(headerAdd, image, false, R.drawable.widget_dface_loading);
			}

			layout_view.setOnClickListener(this);
			addViews.put(iDStr, layout_view);
		}
		// Every add, new or reused, fades the chip from half to full opacity over one second.
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(1000);
		layout_view.startAnimation(animation);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(select_iamge_margin, select_iamge_margin, select_iamge_margin, select_iamge_margin);
		select_add.addView(layout_view, layoutParams);
	}

	private void intiView(View contentView) {
		delete_btn = contentView.findViewById(R.id.delete_btn);
		if (isSelectMode) {
			order_button = (TextView) contentView.findViewById(R.id.right_text);
			if (!isSingleSelecte) {
				contentView.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
				order_button.setText("");
				order_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 100 identifies the reply from the selected-people ordering
						// screen.
						startActivityForResult(new Intent(activity, OrderSelectedPeopleActivity.class), 100);
					}
				});
			}
			buttom_scoll = (HorizontalScrollView) contentView.findViewById(R.id.buttom_scoll);
			select_sure = (TextView) contentView.findViewById(R.id.select_sure);
			select_sure.setOnClickListener(this);
			select_add = (LinearLayout) contentView.findViewById(R.id.select_add);
			select_iamge_margin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);
		}

		contentView.findViewById(R.id.top_back).setOnClickListener(this);

		titleText = (TextView) contentView.findViewById(R.id.title);
		titleText.setText(title);
		condition_text = (EditText) contentView.findViewById(R.id.condition_text);
		condition_text.setHint(R.string.address_serach_condition);
		load_view = contentView.findViewById(R.id.load_view);
		// The anim view's background must be an AnimationDrawable, or this cast throws.
		loadingAnim = (AnimationDrawable) contentView.findViewById(R.id.anim).getBackground();

		listView = (ListView) contentView.findViewById(R.id.userListView);
		letter_sidebar = (LetterSideBar) contentView.findViewById(R.id.allperson_letter_sidebar);
		letter_sidebar.setOnTouchingLetterChangedListener(this);
	}

	private void loadData(boolean isFromCreate) {

		// The loading view stays visible until onPostExecute hides it.
		load_view.setVisibility(View.VISIBLE);
		loadingAnim.start();
		getNumber(activity);
	}

	@Override
	public void onDestroy() {
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
		
		if(dataList != null){
			dataList.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 0 with an "updateSelectedDate" extra and closes the activity;
		// every other key is left to the base class.
		boolean flag = true;
		if (KeyEvent.KEYCODE_BACK == keyCode && activity != null) {
			Intent intent = new Intent();
			intent.putExtra("updateSelectedDate", true);
			activity.setResult(0, intent);
			activity.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_sure:
			// The adapter exists only after the contact query finishes, so tapping confirm before
			// that does nothing.
			if (sZaddressAdapter == null) {
				break;
			}
			Intent intent = new Intent();
			String getstring = sZaddressAdapter.getAddressData();
			

				intent.putExtra("contacts", getstring);
				// Result code 12345 with the "contacts" extra carries the adapter's address string
				// back to the caller.
				getActivity().setResult(12345, intent);
			
		
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		
		case R.id.top_back:
			if (activity != null) {
				activity.finish();
			}
			
			break;
		default:
			break;
		}
	}

	public void getNumber(final Context context) {
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... param) {
				
				// Queries phone-number rows rather than contacts, sorted by the primary sort key,
				// so a contact with two numbers gives two entries.
				Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
						ContactsContract.Contacts.SORT_KEY_PRIMARY);
				dataList.clear();
				List<Map<String, String>> contactsList = new ArrayList<Map<String, String>>();
				while (cursor.moveToNext()) {
					// All whitespace is stripped first, so "+86 139 1234 5678" becomes
					// "+8613912345678" and then, after the prefix check, "13912345678".
					String tel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s*", "");
					// 去掉国际区号前缀
					if(tel.startsWith("+86")){
						tel=tel.substring(3);
					}
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					Map<String, String> map = new HashMap<String, String>();
					// The shared pyname field is overwritten on every row; each map keeps its own
					// copy of the value.
					pyname = getPinYinHeadChar(name);
					map.put("name", name);
					map.put("tel", tel);
					map.put("PYName", pyname);
					contactsList.add(map);
				}
				cursor.close();
				return contactsList;
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> numList) {
				super.onPostExecute(numList);
				// Runs on the UI thread: it stops the loading animation, appends the results to
				// the shared list, then builds the adapter and watcher over that same list.
				loadingAnim.stop();
				load_view.setVisibility(View.GONE);
				dataList.addAll(numList);
				sZaddressAdapter = new SZaddressAdapter(activity, SZAddressDetailFragment.this, dataList);
				listView.setAdapter(sZaddressAdapter);
				sztextWatch = new SZAddressSearchTextWatcher(activity, SZAddressDetailFragment.this, listView, dataList, letter_sidebar, isSelectMode, isSingleSelecte);
				sztextWatch.setAddViews(addViews);
				sztextWatch.setDeleteBtn(delete_btn, condition_text);
				// The watcher is attached only after the data is loaded, so text typed earlier is
				// not filtered.
				condition_text.addTextChangedListener(sztextWatch);
			}
		}.execute();
	}

	/**
	 * Each message scrolls the bottom selection strip to its right end, where addSelect places the
	 * newest chip.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (buttom_scoll != null) {
				buttom_scoll.fullScroll(View.FOCUS_RIGHT);
			}
		}

	};

	/**
	 * Jumps the list to the first contact whose initials start at or after the touched letter. It
	 * counts the entries whose first PYName character has a lower character2ASCII value than the
	 * letter's value plus 32, which by the code's own note is the gap between a capital and a
	 * small letter. That count is a row position only because dataList keeps the query's sort
	 * order. Entries with an empty key are skipped, and the letter "a" always jumps to the top.
	 */
	@Override
	public void onTouchingLetterChanged(String letter) {
		// 简易的索引拉动方案
		// 根据拉动滑块获取相应的字母位置显示内容
		if (!ActivityUtil.isNull(letter)) {

			// 检索是否相同首字母
			if (dataList != null && !dataList.isEmpty()) {
				int position = 0;
				for (int index = 0; index < dataList.size(); index++) {
					String temString = dataList.get(index).get("PYName");

					if (temString == null || temString.length() == 0) {
						continue;
					}
					// 大写字母和小写字母的首字母相差32位
					if ("a".equals(letter)) {
						position = 0;
						break;
					} else {
						if (ActivityUtil.character2ASCII(temString.substring(0, 1)) < (ActivityUtil.character2ASCII(letter) + 32)) {
							position++;
						}
					}

				}
				listView.setSelectionFromTop(position, 0);
			}
		}
	}

	/**
	 * Builds an initials key one character at a time: a Chinese character gives the first letter
	 * of its first pinyin reading, and any other character is copied as is, so "李Lee" becomes
	 * "lLee".
	 */
	public static String getPinYinHeadChar(String str) {

		String convert = "";
		for (int j = 0; j < str.length(); j++) {
			char word = str.charAt(j);
			String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
			if (pinyinArray != null) {
				// For a character with several readings, only the first returned reading is used.
				convert += pinyinArray[0].charAt(0);
			} else {
				convert += word;
			}
		}
		return convert;
	}

}
