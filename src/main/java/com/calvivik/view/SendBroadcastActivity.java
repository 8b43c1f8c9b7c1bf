/*
 * Lets the user pick recipients and send one text notice to each of them over XMPP. The own user's
 * record, then people read back from SQLTransaction on resume, are kept in dataList. Each change
 * to that list rebuilds the swipeable grid pages, the dot row and the pager adapter, always in
 * that order. The activity also serves as the grid adapters' FuncItem callback, which reports
 * delete mode, the two function cells and the own user. On confirm, the text is escaped, wrapped
 * in notice markup, Base64-encoded, stamped with the current time and sent through a chat per
 * recipient.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvivik.view.adapter.ChatGridAdapter;
import com.calvivik.view.adapter.ViewPagerAdapter;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.CustomViewPage;
import com.calvivik.view.widget.MyGridView;
import com.calvivik.view.xmpp.XmppConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.Base64Encoder;

public class SendBroadcastActivity extends Activity implements ChatGridAdapter.FuncItem{
	
	private EditText message_textview;
	/**
	 * Holds the people shown in the grid, keyed by their "loginid" entry; the own user's record is
	 * added first when found.
	 */
	private List<Map<String, String>> dataList;
	private String myLoginid;
	private ChatManager chatManager;
	
	private CustomViewPage viewPager;
	private ArrayList<View> pageViews;
	/**
	 * dataList cut into chunks of pageSize, each chunk ending with the "add" and "del" function
	 * entries.
	 */
	private List<List<Map<String, String>>> pageDataList;
	
	private LinearLayout layout_point;
	private ArrayList<ImageView> pointViews;
	private List<ChatGridAdapter> gridAdapters;
	protected InputMethodManager imm;
	private boolean deleteMode;
	private final int pageSize = 10;
	/**
	 * Index of the selected grid page, counted without the leading placeholder page, so the pager
	 * item is current + 1.
	 */
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.send_broadcast_layout);
		message_textview = (EditText) findViewById(R.id.message_textview);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		chatManager = ChatManager.getInstanceFor(XmppConnection.getConnection());

		// Clears the selection state on entry, and again in onDestroy, so people chosen in an
		// earlier visit are not merged into this list by onResume.
		SQLTransaction.getInstance().resetPeopleUnseletect();
		imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		viewPager = (CustomViewPage) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		dataList = new ArrayList<Map<String,String>>();

		myLoginid = Constants.lowerUser();
		Map<String, String> myInfo = SQLTransaction.getInstance().queryPersonByLoginID(myLoginid);
		if (myInfo != null)
			dataList.add(myInfo);
		// Pages must exist before Init_Point, which makes one dot per page, and both before
		// Init_Data, which binds the pages to the pager.
		initViewPager();
		Init_Point();
		Init_Data();
	}
	

	
	/**
	 * Both lists are reused and cleared, so repeated rebuilds replace the old pages and adapters
	 * rather than adding to them.
	 */
	private void initViewPager() {
		if (pageViews == null)
			pageViews = new ArrayList<View>();
		else pageViews.clear();
		if (gridAdapters == null)
			gridAdapters = new ArrayList<ChatGridAdapter>();
		else gridAdapters.clear();
		initViewPageData();
		// empty placeholder pages before and after the grid pages
		View tmpView = new View(this);
		tmpView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(tmpView);
		// Each chunk gets its own grid and adapter; the adapters are kept so changeMode can
		// refresh them all.
		for(int i = 0; i < pageDataList.size(); i++){
			MyGridView gridView = new MyGridView(this);
			ChatGridAdapter gridAdapter = new ChatGridAdapter(pageDataList.get(i), this, "#CDC5BF");
			gridView.setAdapter(gridAdapter);
			gridAdapters.add(gridAdapter);
			gridView.setNumColumns(4);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(1);				
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			gridView.setGravity(Gravity.CENTER);
			pageViews.add(gridView);
		}
		tmpView = new View(this);
		tmpView.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(tmpView);
	}

	@Override
	public boolean isDelete() {
		return deleteMode;
	}



	@Override
	public int getFunBtnCount() {
		 // Matches the two function entries, "add" and "del", that getData appends to every page.
		 return 2;
	}

	@Override
	public void changeMode() {
		 deleteMode = !deleteMode;
        // Every page's adapter is refreshed so that all grids redraw in the new mode, not only the
        // visible one.
        for (ChatGridAdapter gridAdapter : gridAdapters) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void viewPagerChange(Map<String, String> d) {
		// Removal uses map equality, so any entry with the same keys and values is removed; the
		// pages, dots and adapter are then rebuilt from the shorter list.
		dataList.remove(d);
		initViewPager();
		Init_Point();
		Init_Data();
	}



	@Override
	public boolean isAdmin(String loginid) {
		// True only for the own user's login id; a null argument throws NullPointerException.
		return  loginid.equals(myLoginid);
	}
	
	private void initViewPageData() {
		// Rounds up, so 13 people give 2 pages; an empty list gives 0 pages and the pager then
		// holds only the two placeholders.
		int page = (int) Math.ceil(dataList.size() / (double) pageSize);
		if (pageDataList == null)
			pageDataList = new ArrayList<List<Map<String,String>>>();
		else pageDataList.clear();
		for (int i = 0; i < page; i++) {
			pageDataList.add(getData(i, dataList));
		}
	}
	
	private List<Map<String, String>> getData(int page, List<Map<String, String>> list) {
		int start = page * pageSize;
		int end = start + pageSize;
		// Clamps the last page: for page 1 of 13 people, start is 10 and end drops from 20 to 13,
		// giving 3 people plus the two function entries.
		end = end > list.size() ? list.size() : end;
		List<Map<String, String>> newList = new ArrayList<Map<String,String>>();
		newList.addAll(list.subList(start, end));
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginid", "add");
		newList.add(map);
		map = new HashMap<String, String>();
		map.put("loginid", "del");
		newList.add(map);
		return newList;
	}

	private void Init_Point() {
		if (pointViews == null)
			pointViews = new ArrayList<ImageView>();
		else pointViews.clear();
		layout_point.removeAllViews();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			// The first and last dots belong to the placeholder pages and are hidden; the dot at
			// index 1, the first grid page, starts highlighted.
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}
	
	private void Init_Data() {
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// The + 1 skips the leading placeholder page, so after a rebuild the pager returns to the
		// page that was selected before.
		if (pageViews.size() > current)
			viewPager.setCurrentItem(current + 1);
		else
			viewPager.setCurrentItem(1);

		viewPager.setOnPageChangeListener(new CustomViewPage.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				current = arg0 - 1;
				draw_Point(arg0);
				// Landing on a placeholder jumps back: item 0 goes to the first grid page, and the
				// last item goes to item current. With 2 grid pages there are 4 items, so
				// selecting item 3 sets current to 2 and moves to the last grid page.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						viewPager.setCurrentItem(arg0 + 1);
					    pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						viewPager.setCurrentItem(current);
					    pointViews.get(current).setBackgroundResource(R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	public void draw_Point(int arg0) {
		// Starts at 1 because dot 0 belongs to the hidden leading placeholder.
		for (int i = 1; i < pointViews.size(); i++) {
			if (arg0 == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Merge is keyed by loginid: selected people with a blank id are skipped, then the current
		// dataList entries are added and replace any selected entry with the same id. The result
		// comes from a HashMap, so the order of the rebuilt list, including where the own user
		// appears, is not fixed.
		ArrayList<Map<String, String>> list = SQLTransaction.getInstance().selectedList("SelectedOrder");
		if (list != null && list.size() > 0) {
			Map<String, Map<String, String>> encodeMap = new HashMap<String, Map<String, String>>();
			for (Map<String, String> m : list) {
				if (StringUtils.isBlank(m.get("loginid"))) continue;
				encodeMap.put(m.get("loginid"), m);
			}
			for (Map<String, String> m : dataList) {
				encodeMap.put(m.get("loginid"), m);
			}
			dataList.clear();
			Iterator<Entry<String, Map<String, String>>> itor = encodeMap.entrySet().iterator();
			while (itor.hasNext()) {
				Entry<String, Map<String, String>> entry = itor.next();
				dataList.add(entry.getValue());
			}
			initViewPager();
			Init_Point();
			Init_Data();
			encodeMap.clear();
			list.clear();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SQLTransaction.getInstance().resetPeopleUnseletect();
	}
	

	private static String escapeXmlText(String text) {
		// Replaces the five XML special characters with entities so the text cannot break the
		// notice markup, for example "a<b" becomes "a&lt;b".
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	protected void hideOrShowSoftInput(boolean isShow, EditText editText) {
		if (isShow) {
			imm.showSoftInput(editText, 0);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	
	 
	 private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			 switch(v.getId()){
			 case R.id.back:
				 finish();
				 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				 break;
			 case R.id.comfirm:{
				 hideOrShowSoftInput(false, message_textview);
				 // With the own user's record in the list, fewer than two entries means no one
				 // else was chosen.
				 if (dataList.size() < 2){
					 Toast.makeText(SendBroadcastActivity.this, getResources().getString(R.string.no_selected_people), Toast.LENGTH_SHORT).show();
					 return;
				 }
				 String msg_content = message_textview.getText().toString().trim();
				 if (msg_content.length() == 0){
					 Toast.makeText(SendBroadcastActivity.this, getResources().getString(R.string.please_enter_content), Toast.LENGTH_SHORT).show();
					 return;
				 }
				 for (Map<String, String> map : dataList) {
					String userName = map.get("loginid");
					// Each recipient's address is built as loginid@SERVER_DOMAIN with the
					// "/mobile" resource.
					Chat chat = chatManager.createChat(userName + "@" + XmppConnection.SERVER_DOMAIN + "/mobile", null);
						
					// Only the markup is Base64-encoded; the "|[|(time)|]|" separator and a
					// timestamp formatted with Locale.US are appended in plain text.
					String content =  Base64Encoder.getInstance().encode("<notice>"
																+ " <TextFlow whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\">"
																+ "<p><span>"+escapeXmlText(msg_content)+"</span> "
																+ "</p>"
																+ "</TextFlow>" +
																 "</notice>") + "|[|(time)|]|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
					try {
						chat.sendMessage(content);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} catch (XMPPException e) {
						e.printStackTrace();
						Toast.makeText(SendBroadcastActivity.this, getResources().getString(R.string.connect_service_failure), Toast.LENGTH_SHORT).show();
						return;
					} catch (Exception e){
						e.printStackTrace();
						Toast.makeText(SendBroadcastActivity.this, getResources().getString(R.string.connect_service_failure), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				Toast.makeText(SendBroadcastActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
				 break;
			 }
			 default:
				break;
			 }
			
		}
		 
	 };
}
