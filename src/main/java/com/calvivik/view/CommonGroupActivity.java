/*
 * Lets the user pick people from one group at a time, such as recent contacts, the own department,
 * subordinates or stored groups, by browsing, letter-jumping or name filtering, then confirm or
 * abandon the choice. onCreate loads the full people list and the first visible group in the
 * background, then builds the group menu. That menu drives resetDataList, which fills the allData
 * cache on demand and rebuilds the list adapter. A second full-screen popup of animated buttons
 * leads to other pickers. Selection state itself lives in SQLTransaction, and this screen only
 * reads counts from it and resets or commits it.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.HRListAdapter;
import com.calvivik.view.animation.MyAnimations;
import com.calvivik.view.base.BaseHRCommonActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.HRActivityManager;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.PopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonGroupActivity extends BaseHRCommonActivity
{

	/**
	 * Static, so one value is shared by every instance; it is refreshed from the highest stored
	 * select order index on each onCreate.
	 */
	public static int selectOrderIndex;

	private ListView contentListView;

	private LetterSideBar letterSideBar;

	private TextView selectedButton;

	private TextView selecTextView;

	private TextView contatctTextView;

	private Animation scaleAnimation;

	private EditText filterEditText;

	/**
	 * Cache of loaded people lists keyed by group ID ("all", "recent", "depart", "subordinates" or
	 * a stored group's ID); a missing key means the group has not been queried yet.
	 */
	private Map<String, ArrayList<Map<String, String>>> allData;

	private ArrayList<Map<String, String>> groupList;

	/**
	 * The list of the active group; the filter and the letter bar both work from it, and it stays
	 * null until the first load finishes.
	 */
	private ArrayList<Map<String, String>> dataList;// 适配器需要展现的数据

	private HRListAdapter adapter;

	private InputMethodManager imm;

	private PopMenu popMenu;

	/**
	 * Index into groupList of the group on screen; 0 matches the group loaded first in onCreate,
	 * because that group is always added to groupList first.
	 */
	private int mActivePosition = 0;

	private PopupWindow popupMenu;

	private RelativeLayout composerButtonsWrapper;

	private TextView composerButtonsShowHideButton;

	/**
	 * findViews must run before setListener, because setListener attaches handlers to the views
	 * findViews looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("wcstest", "CommonGroupActivity onCreate.............");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_group_layout);
		showLoadingDialog();

		// Registering here lets the confirm path close this screen through
		// HRActivityManager.close().
		HRActivityManager.getInstance().add(this);

		contentListView = (ListView) findViewById(R.id.content_list);
		contentListView.setOnScrollListener(mScrollListener);

		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		selecTextView = (TextView) findViewById(R.id.textview_num);
		selecTextView.setText(SQLTransaction.getInstance().getSelectedCount()
				+ "");
		selectedButton = (TextView) findViewById(R.id.selectedButton);
		selectedButton.setOnClickListener(onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		letterSideBar = (LetterSideBar) findViewById(R.id.letter_sidebar);
		letterSideBar
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(mTextWatcher);
		filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View arg0, boolean hasFocus)
			{
				if (hasFocus)
				{
					filterEditText.setHint("");
				} else
				{
					filterEditText.setHint(getResources().getString(
							R.string.search));
				}
			}
		});
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		findViews();

		selectOrderIndex = SQLTransaction.getInstance()
				.getSelectMaxOrderIndex();
		Log.i("wcstest", "selectOrderIndex == " + selectOrderIndex);
		contatctTextView = (TextView) findViewById(R.id.contact_title);

		setListener();

		// The cache and group list are created before the task starts, because the background
		// thread writes into allData at once.
		allData = new HashMap<String, ArrayList<Map<String, String>>>();
		groupList = new ArrayList<Map<String, String>>();
		new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected Boolean doInBackground(Void... params)
			{

				ArrayList<Map<String, String>> list = SQLTransaction
						.getInstance().queryHRAllPeopel();
				allData.put("all", list);

				list = SQLTransaction.getInstance().queryRecentContracts();
				// A non-empty recent list makes recent the first group and skips the department
				// query; if it is empty, the department list is loaded instead and "recent" never
				// enters groupList.
				if (list.size() > 0)
				{
					allData.put("recent", list);
					return true;
				}

				list = SQLTransaction.getInstance().queryMyDepartContracts();
				allData.put("depart", list);

				return false;
			}

			// Builds groupList in the order recent (if any), department, subordinates, then stored
			// groups. Example: with recent contacts present, index 0 is recent, 1 is department
			// and 2 is subordinates; without them, department is index 0.
			protected void onPostExecute(Boolean isRecent)
			{
				if (isRecent)
				{
					contatctTextView.setText(R.string.recent);
					Map<String, String> map = new HashMap<String, String>();
					map.put("Name", getString(R.string.recent));
					map.put("ID", "recent");
					groupList.add(map);
					dataList = allData.get("recent");
				} else
				{
					contatctTextView.setText(R.string.same_dept);
					dataList = allData.get("depart");
				}

				adapter = new HRListAdapter(CommonGroupActivity.this, mHandler,
						dataList, dataList);
				contentListView.setAdapter(adapter);

				Map<String, String> map = new HashMap<String, String>();
				map.put("Name", getString(R.string.same_dept));
				map.put("ID", "depart");
				groupList.add(map);

				map = new HashMap<String, String>();
				map.put("Name", getString(R.string.subordinate));
				map.put("ID", "subordinates");
				groupList.add(map);

				groupList.addAll(SQLTransaction.getInstance().queryHrmGroup());
				popMenu = new PopMenu(CommonGroupActivity.this,
						contatctTextView, groupList);
				popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener()
				{

					@Override
					public void onItemClick(int position)
					{
						contatctTextView.setText(groupList.get(position).get(
								"Name"));
						// Choosing the group already shown only updates the title, with no reload.
						if (mActivePosition != position)
						{
							mActivePosition = position;
							resetDataList();
						}
					}
				});

				// The title becomes clickable only here, so popMenu already exists when the click
				// handler calls showAsDropDown.
				contatctTextView.setOnClickListener(onClickListener);

				super.onPostExecute(isRecent);

				dissMissLoadingDialog();

			};
		}.execute();
	}

	private void findViews()
	{
		View btButton = LayoutInflater.from(this).inflate(
				R.layout.hr_group_popup_layout, null);
		composerButtonsWrapper = (RelativeLayout) btButton
				.findViewById(R.id.composer_buttons_wrapper);
		popupMenu = new PopupWindow(btButton, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();
		// A tap anywhere on the popup's root view plays the out-animation; MyAnimations receives
		// popupMenu as well.
		btButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupDismiss();
			}
		});

		composerButtonsShowHideButton = (TextView) findViewById(R.id.composer_buttons_show_hide_button);
	}

	private void popupDismiss()
	{
		MyAnimations.startAnimationsOut(composerButtonsWrapper, 300, popupMenu);
	}

	/**
	 * System back resets the selection and stores operationStatus "2"; unlike the back button it
	 * leaves fromWXMainActivity unchanged.
	 */
	@Override
	public void onBackPressed()
	{
		SQLTransaction.getInstance().resetPeopleUnseletect();
		EMobileApplication.mPref.edit()
				.putString("operationStatus", "2").commit();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.selectedButton:
				Intent intent = new Intent(CommonGroupActivity.this,
						SelectedPeopleActivity.class);
				startActivity(intent);
				break;
			// Confirm records the selection as recent, creates the group, stores operationStatus
			// "0" and closes every activity registered with HRActivityManager.
			case R.id.comfirm:
				SQLTransaction.getInstance().updateRecentSelectedPeople();
				ActivityUtil.createGroup(CommonGroupActivity.this);
				EMobileApplication.mPref.edit()
						.putString("operationStatus", "0").commit();
				HRActivityManager.getInstance().close();

				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.back:
				SQLTransaction.getInstance().resetPeopleUnseletect();
				EMobileApplication.mPref.edit()
						.putString("operationStatus", "2")
						.putBoolean("fromWXMainActivity", false).commit();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.contact_title:
				popMenu.showAsDropDown(v);
				break;
			default:
				break;
			}
		}
	};

	private final TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			if (dataList == null)
			{
				return;
			}

			// A non-blank key searches allData "all" rather than the current group, while dataList
			// is still passed as the adapter's second list; a blank key shows the whole current
			// group again.
			if (s.toString().trim().length() > 0)
				adapter = new HRListAdapter(CommonGroupActivity.this, mHandler,
						filterByKey(s.toString()), dataList);
			else
			{
				adapter = new HRListAdapter(CommonGroupActivity.this, mHandler,
						dataList, dataList);
			}
			contentListView.setAdapter(adapter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// A 1000 message refreshes the selected-count badge and pulses it; 1001 messages come
			// from the animation ends set up in setListener.
			switch (msg.what)
			{
			case 1000:
				selecTextView.setText(SQLTransaction.getInstance()
						.getSelectedCount()
						+ "");
				selecTextView.startAnimation(scaleAnimation);
				break;
			case 1001:
				msgCount++;
				// Every third 1001 message dismisses the popup if it is showing, and only then
				// resets the counter.
				if (msgCount == 3)
				{
					if (popupMenu.isShowing())
					{
						popupMenu.dismiss();
						msgCount = 0;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private class LetterListViewListener implements
			LetterSideBar.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(String s)
		{
			if (s == null)
			{
				return;
			}
			// Counts how many entries sort before the touched letter and scrolls there. Example:
			// touching "C" gives 67 + 32 = 99, the code of "c", so every entry whose PYName starts
			// with a character below 99, such as "a" (97) or "b" (98), moves the position on by
			// one.
			int position = 0;

			try
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					String pyName = dataList.get(i).get("PYName");
					if (pyName == null || pyName.length() == 0)
					{
						continue;
					}

					// "A" always jumps to the top of the list.
					if ("A".equals(s))
					{
						position = 0;
						continue;
					}

					int chinesePosition = character2ASCII(pyName
							.substring(0, 1));
					int bottomPosition = character2ASCII(s) + 'a' - 'A';
					if (chinesePosition < bottomPosition)
					{
						position++;
					}
				}

				// Any exception here, such as one raised when dataList is still null, is printed
				// and no scroll happens.
				contentListView.setSelectionFromTop(position, 0);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Counts 1001 messages for the popup-dismiss rule in mHandler.
	 */
	private int msgCount = 0;
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

			if (adapter == null)
			{
				return;
			}
			// The adapter is told it is busy while the list is moving; on idle it is cleared and
			// the rows are redrawn through notifyDataSetChanged.
			switch (scrollState)
			{
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				adapter.notifyDataSetChanged();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
		}
	};

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event)
	{
		// Each touch-down while a view has focus hides the keyboard; the filter keeps focus only
		// while it holds text, so clearing focus on an empty field brings the hint back through
		// the focus listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null)
		{
			CloseSoftInput(getCurrentFocus());
			if (filterEditText.getText().toString().trim().length() == 0)
			{
				filterEditText.clearFocus();
			} else
			{
				filterEditText.requestFocus();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	protected void CloseSoftInput(View view)
	{
		if (view != null)
		{
			if (view.getWindowToken() != null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Joins the decimal char codes of every character and parses the result, so "b" gives 98 and
	 * "ab" gives 9798; an empty string makes parseInt throw.
	 */
	public int character2ASCII(String c)
	{
		char[] arr = c.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char ch : arr)
		{
			int ascii = (int) ch;
			sb.append(ascii);
		}

		return Integer.parseInt(sb.toString());
	}

	/**
	 * 界面显示的数据
	 */
	private ArrayList<Map<String, String>> filterByKey(String key)
	{
		// The match is a case-sensitive prefix test on PYName or Name, and entries missing both
		// are skipped; the result is empty when "all" is absent or empty.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> tempList = allData.get("all");
		if (tempList != null && tempList.size() > 0)
		{
			for (Map<String, String> map : tempList)
			{
				if ((map.get("PYName") != null && map.get("PYName").startsWith(key))
						|| (map.get("Name") != null && map.get("Name").startsWith(key)))
				{
					list.add(map);
				}
			}
		}
		return list;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			if (filterEditText != null)
			{
				// The watcher is detached while the text is cleared, so clearing does not build an
				// extra adapter; resetDataList rebuilds the list right after.
				filterEditText.removeTextChangedListener(mTextWatcher);
				filterEditText.setText("");
				filterEditText.addTextChangedListener(mTextWatcher);
			}
			// Until the first load has filled groupList this call throws, and the catch below
			// prints the exception.
			resetDataList();
			selecTextView.setText(SQLTransaction.getInstance()
					.getSelectedCount()
					+ "");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void resetDataList()
	{

		final Map<String, String> map = groupList.get(mActivePosition);
		// A cache miss queries the group in the background and installs it afterwards; a hit swaps
		// the adapter at once. Because of the cache, each group is queried from SQLTransaction at
		// most once per screen instance.
		if (allData.get(map.get("ID")) == null)
		{
			new AsyncTask<Void, Void, Void>()
			{

				@Override
				protected Void doInBackground(Void... arg0)
				{

					if ("recent".equals(map.get("ID")))
					{
						ArrayList<Map<String, String>> list = SQLTransaction
								.getInstance().queryRecentContracts();
						allData.put("recent", list);
					} else if ("depart".equals(map.get("ID")))
					{
						ArrayList<Map<String, String>> list = SQLTransaction
								.getInstance().queryMyDepartContracts();
						allData.put("depart", list);
					} else if ("subordinates".equals(map.get("ID")))
					{
						ArrayList<Map<String, String>> list = SQLTransaction
								.getInstance().querySubordinates();
						allData.put("subordinates", list);
					} else
					{
						// Any ID other than the three built-in ones is treated as a stored group
						// ID.
						ArrayList<Map<String, String>> list = SQLTransaction
								.getInstance().queryHrmResourceByGroup(
										map.get("ID"));
						allData.put(map.get("ID"), list);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
					dataList = allData.get(map.get("ID"));
					adapter = new HRListAdapter(CommonGroupActivity.this,
							mHandler, dataList, dataList);
					contentListView.setAdapter(adapter);
				}

			}.execute();
		} else
		{
			dataList = allData.get(map.get("ID"));
			adapter = new HRListAdapter(this, mHandler, dataList, dataList);
			contentListView.setAdapter(adapter);
		}
	}

	private void setListener()
	{
		composerButtonsShowHideButton
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popupMenu.showAtLocation(v, Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
						MyAnimations.startAnimationsIn(composerButtonsWrapper,
								300);
					}
				});

		// Each child of the wrapper is cast to TextView, so the popup layout may hold only
		// TextViews there.
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++)
		{
			final TextView v = (TextView) composerButtonsWrapper.getChildAt(i);
			final int position = i;

			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View clickedView)
				{
					// The tapped button plays the 400 ms grow animation and every other button the
					// 300 ms shrink animation; each finished animation posts one 1001 message to
					// mHandler.
					Animation anim = MyAnimations.getMaxAnimation(400);
					anim.setAnimationListener(new Animation.AnimationListener()
					{

						@Override
						public void onAnimationStart(Animation animation)
						{
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							Message msg = new Message();
							msg.what = 1001;
							mHandler.sendMessage(msg);
							switch (clickedView.getId())
							{
							// Only the music and people buttons open another picker, and both
							// finish this screen; any other button does nothing beyond posting its
							// message.
							case R.id.composer_button_music:
								Intent intent = new Intent(
										CommonGroupActivity.this,
										OrganizationActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);

								break;
							case R.id.composer_button_people:
								intent = new Intent(CommonGroupActivity.this,
										HRAllActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							}
						}
					});
					v.clearAnimation();
					v.startAnimation(anim);

					for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++)
					{
						if (i == position)
						{
							continue;
						}
						final TextView hideView = (TextView) composerButtonsWrapper
								.getChildAt(i);
						Animation a = MyAnimations.getMiniAnimation(300);
						a.setAnimationListener(new Animation.AnimationListener()
						{

							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								Message msg = new Message();
								msg.what = 1001;
								mHandler.sendMessage(msg);
							}
						});
						hideView.clearAnimation();
						hideView.startAnimation(a);
					}
				}
			});
		}
	}
}
