/*
 * Manages a row of channel tab buttons and a popup for editing which channels are shown. Shown and
 * hidden channel lists are stored with ObjectToFile under getStringChannelsID() plus "show" or
 * "hide". showPop loads them and builds the popup once, with two drag grids. Tapping a hidden item
 * moves it back to the shown list. A DELSHOW message from DragAdapter through the handler moves a
 * shown item to the hidden list. After either move, reSetRadioButtons rebuilds the tabs from the
 * shown list, and both lists are saved again. curIndex is the selected tab and must stay a valid
 * index into rbtns.
 */
package com.calvivik.view.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.adapter.DragAdapter;
import com.calvivik.view.adapter.DragAdapterHide;
import com.calvivik.view.bean.ChannelItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.widget.DocHorizontalScrollView;
import com.calvivik.view.widget.DragGrid;
import com.calvivik.view.widget.RadioButtonWithBottomBG;

import java.util.ArrayList;
import java.util.List;

public abstract class DocDragBaseFragment extends DocBaseFragment {
	/**
	 * Tab buttons, in the same order as userChannelListShow; index i of one matches index i of the
	 * other.
	 */
	protected ArrayList<RadioButtonWithBottomBG> rbtns;
	private LinearLayout parent;
	/**
	 * Position of the checked tab in rbtns and in the shown channel list.
	 */
	public int curIndex;
	// 滚动的空间
	protected DocHorizontalScrollView scrollView;
	public abstract String getStringChannelsID();
	/**
	 * 显示所有频道
	 */
	protected ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	/**
	 * 管理或添加的频道ArrayList
	 */
	protected ArrayList<ChannelItem> userChannelListShow = new ArrayList<ChannelItem>();
	
	protected ArrayList<ChannelItem> userChannelListHide = new ArrayList<ChannelItem>();
	
	private DragAdapter userAdapter;
	
	private DragAdapterHide userAdapterHide;
	
	private DragGrid userGridView;
	
	private DragGrid userGridViewHide;
	
	private PopupWindow topPopupWindow;
	
	private TextView sort_del;//排序删除
	private TextView hide_title;
	
	/**
	 * Value of msg.what for a request to hide a shown channel; msg.obj carries its position as an
	 * Integer.
	 */
	private final static int DELSHOW = 1;// 隐藏
	
	public DocDragBaseFragment() {
		super();
	}

	public DocDragBaseFragment(OnClickSearchListener onClickSearchListener) {
		super(onClickSearchListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	protected void showPop(View parentView){
		// Both lists are reloaded from storage on every call; a missing file yields null and is
		// replaced by an empty list below.
		userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID() + "show");
		userChannelListHide = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID() + "hide");
		if(userChannelListHide == null) {
			userChannelListHide = new ArrayList<ChannelItem>();
		}
		if(userChannelListShow == null){
			userChannelListShow = new ArrayList<ChannelItem>();
		}
		// The popup and its adapters are built only on the first call; later calls reuse them.
		if(topPopupWindow == null){
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popview = inflater.inflate(R.layout.doc_capital_pop, null);
			topPopupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Each new popup starts in sort mode. The sort_delete button flips this stored flag
			// and its own label, and hides the hidden-channel section while delete mode is on.
			EMobileApplication.mPref.edit().putBoolean("isSortDel", false).commit();//默认是排序状态
			sort_del = (TextView) popview.findViewById(R.id.sort_delete);
			hide_title = (TextView) popview.findViewById(R.id.hide_title);;
			
			String sort_del_str = getActivity().getResources().getString(R.string.sort_delete);
			sort_del.setText(sort_del_str);
			sort_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (EMobileApplication.mPref.getBoolean("isSortDel", false)) {
						EMobileApplication.mPref.edit().putBoolean("isSortDel", false).commit();
						sort_del.setText(getActivity().getResources().getString(R.string.sort_delete));
						userAdapter.notifyDataSetChanged();
						userAdapterHide.notifyDataSetChanged();
						hideIsVisibile(View.VISIBLE);
					} else {
						EMobileApplication.mPref.edit().putBoolean("isSortDel", true).commit();
						sort_del.setText(getActivity().getResources().getString(R.string.accomplish));
						hideIsVisibile(View.GONE);
						userAdapter.notifyDataSetChanged();
						userAdapterHide.notifyDataSetChanged();
					}
				}
			});
			
			View top_layout = popview.findViewById(R.id.doc_capital_top);
			top_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					topPopupWindow.dismiss();
				}
			});
			
			
			userGridViewHide = (DragGrid) popview.findViewById(R.id.userGridView_hide);
			userGridView = (DragGrid) popview.findViewById(R.id.userGridView);
			// Selects the tapped channel's tab. performClick runs the tab's listener, which also
			// sets curIndex and swaps the fragment. A tap on the tab already selected does nothing
			// and leaves the popup open.
			userGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if(position != curIndex) {
							rbtns.get(curIndex).setChecked(false);
							rbtns.get(position).performClick();
							curIndex = position;
							rbtns.get(curIndex).setChecked(true);
							topPopupWindow.dismiss();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			userGridViewHide.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Restores a hidden channel to the end of the shown list, rebuilds the tab row
					// from it, and then saves both lists.
					ChannelItem channel = userChannelListHide.remove(position);
					userChannelListShow.add(channel);
					//改变rbtns
					if (rbtns != null) {
						rbtns.clear();
					}
					reSetRadioButtons(userChannelListShow);
					userAdapter.setChannelList(userChannelListShow);
					userAdapterHide.setChannelList(userChannelListHide);
					//显示“隐藏”按钮
					if (userChannelListHide == null || userChannelListHide.size() == 0) {
						hideIsVisibile(View.GONE);
				    }
				else{
					hideIsVisibile(View.VISIBLE);
				}
					userAdapterHide.notifyDataSetChanged();
					userAdapter.notifyDataSetChanged();
					//保存
					ObjectToFile.writeObject(userChannelListHide, getStringChannelsID() + "hide");
					ObjectToFile.writeObject(userChannelListShow, getStringChannelsID() + "show");
				}
			});
			
			// handler is passed so the adapter can post DELSHOW messages back to this fragment.
			userAdapter = new DragAdapter(this, userChannelListShow, handler);
			userGridView.setAdapter(userAdapter);
			
			userAdapterHide = new DragAdapterHide(this, userChannelListHide);
			userGridViewHide.setAdapter(userAdapterHide);
			
			topPopupWindow.setFocusable(true);
			topPopupWindow.setTouchable(true);
			topPopupWindow.setOutsideTouchable(true);
			// A background drawable, here fully transparent, is what lets PopupWindow dismiss on
			// outside touches.
			topPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			if (userChannelListHide == null || userChannelListHide.size() == 0) {
				hideIsVisibile(View.GONE);
			}else{
				hideIsVisibile(View.VISIBLE);
			}
		}else{
			// On reuse, the adapters are given the freshly loaded lists only when their current
			// lists are null or empty.
			if(userAdapter.getChannnelLst() == null || userAdapter.getChannnelLst().size() == 0){
				userAdapter.setChannelList(userChannelListShow);
			}
			if(userAdapterHide.getChannnelLst() == null ||userAdapterHide.getChannnelLst().size() == 0){
				userAdapterHide.setChannelList(userChannelListHide);
			}
			if(userAdapter.getHandler() == null){
				userAdapter.setHandler(handler);
			}
			if (userChannelListHide == null || userChannelListHide.size() == 0) {
				hideIsVisibile(View.GONE);
			}
			else{
				hideIsVisibile(View.VISIBLE);
			}
		}
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		// Gravity 0 with the parent's screen coordinates puts the popup's top-left corner on the
		// parent's top-left corner.
		topPopupWindow.showAtLocation(parentView, 0,  location[0], location[1]);
		topPopupWindow.update();
		userAdapterHide.notifyDataSetChanged();
		userAdapter.notifyDataSetChanged();
	}
	
	private void autoScroll() {
		if (scrollView == null)
			return;
		int allWidth = scrollView.computeHorizontalScrollRange();
		int count = rbtns.size();
		int oneWidth = allWidth / count;
		int left = curIndex * oneWidth;
	}
	
	/**
	 * Expects rbtns to hold at least channelts.size() buttons, with curIndex inside that range.
	 * Custom channels show their stored name as text; other names are looked up as string resource
	 * names. With adv true the list is saved under both the bare ID and the "show" key; otherwise
	 * it is saved under the "hide" key.
	 */
	public void changeChannels(Boolean adv, List<ChannelItem> channelts){
		if(channelts != null) {
			for(int i = 0; i < channelts.size(); i++) {
				ChannelItem googleChannel = channelts.get(i);
				if(googleChannel.isCustom()) {
					rbtns.get(i).setText(googleChannel.getName());
				}
				else {
					rbtns.get(i).setText(getResources().getString(
							getResources().getIdentifier(googleChannel.getName(), "string", getActivity().getPackageName())));
				}
				rbtns.get(i).setChecked(false);
			}
			rbtns.get(curIndex).setChecked(true);
			
			if(adv) {
				ObjectToFile.writeObject(channelts, getStringChannelsID());
				ObjectToFile.writeObject(channelts, getStringChannelsID() + "show");
			}
			else{
				ObjectToFile.writeObject(channelts, getStringChannelsID() + "hide");
			}
		}
	}
	
	public abstract View docGroupView(int docGroupId);
	public abstract void replaceFragment(String id) ;
	
	/**
	 * Rebuilds the tab row from scratch. Callers clear rbtns first, so indices stay aligned with
	 * channelts. The container comes from the subclass through docGroupView and is cached after
	 * the first lookup.
	 */
	protected void reSetRadioButtons(List<ChannelItem> channelts) {
		if(rbtns == null) {
			rbtns = new ArrayList<RadioButtonWithBottomBG>();
		}
		if (parent == null) {
			parent = (LinearLayout) docGroupView(R.id.doc_cap_group);
		}
		parent.removeAllViews();
		for (int i = 0; i < channelts.size(); i++) {
			// Stops adding tabs once the activity is gone or finishing. The row may then be
			// partial, and the checked state below is only set when curIndex is still in range.
			if (getActivity() == null || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed())) {
				break;
			}
			RadioButtonWithBottomBG rbtn = (RadioButtonWithBottomBG) LayoutInflater.from(getActivity()).inflate(
					R.layout.doc_captical_radiobtn, null);
			if(channelts.get(i).isCustom()) {
				rbtn.setText(channelts.get(i).getName());
			}
			else {
				rbtn.setText(getResources().getString(
						getResources().getIdentifier(channelts.get(i).getName(), "string", getActivity().getPackageName())));
			}
			LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			rbtn.setPadding(35, 0, 35, 0);
			parent.addView(rbtn, parames);
			rbtns.add(rbtn);
			final int index = i;
			rbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Reads the shown list again from storage, so replaceFragment gets the ID
						// from the saved order rather than from the in-memory list.
						userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID() + "show");
						if (curIndex != index && rbtns.size() > curIndex) {
							rbtns.get(curIndex).setChecked(false);
							curIndex = index;
							rbtns.get(curIndex).setChecked(true);
							replaceFragment(userChannelListShow.get(curIndex).getId());
							if(scrollView != null) {
								int left = 0;
								// The scroll offset is the sum of the widths of the tabs before
								// the selected one. With widths 100 and 120 and curIndex 2, it
								// scrolls to 220.
								for(int i = 0; i < curIndex; i++)
									left += rbtns.get(i).getMeasuredWidth();
								scrollView.scrollTo(left, 0);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		 if (rbtns.size() > curIndex) {
			 rbtns.get(curIndex).setChecked(true);
		 }
	}
	
	/**
	 * Shows or hides the hidden-channel grid and its title together.
	 */
	private void hideIsVisibile(int show) {
		userGridViewHide.setVisibility(show);
		hide_title.setVisibility(show);
	}
	
	/**
	 * Works out where the selection lands after the shown channel at position is removed. Removing
	 * the selected tab returns 0. A later position keeps curIndex. An earlier one shifts it down
	 * by one, so with curIndex 3 and position 1 the result is 2.
	 */
	private int getCurIndex(int position) {
		int index = 0;
		if (position == curIndex) {
			index = 0;
		}
		else {
			if (position > curIndex) {
				index = curIndex;
			}
			else if(position < curIndex) {
				index = curIndex -1;
			}
		}
		return index;
	}
	
	/**
	 * When the removed channel was the selected one, loads the fragment for the channel that is
	 * now first. It must run before curIndex is updated, because it compares against the old
	 * index.
	 */
	private void replace(int position) {
		if (rbtns != null) {
			if ((rbtns.size() > curIndex) && (curIndex == position)) {
				replaceFragment(userChannelListShow.get(0).getId());
			}
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DELSHOW:
					// Position of the shown channel to hide, sent by DragAdapter in msg.obj.
					int position = (Integer) msg.obj;
					//handler 隐藏（删除）topbar代码
					ChannelItem channel = userChannelListShow.remove(position);
					userChannelListHide.add(channel);
					userAdapter.setChannelList(userChannelListShow);
					userAdapterHide.setChannelList(userChannelListHide);
					
					// Order matters: replace reads the old curIndex, getCurIndex then moves it,
					// and the tabs are rebuilt only after that, so the right button gets checked.
					replace(position);
					curIndex = getCurIndex(position);
					//改变rbtns
					if (rbtns != null) {
						rbtns.clear();
					}
					reSetRadioButtons(userChannelListShow);
					
					userAdapterHide.notifyDataSetChanged();
					userAdapter.notifyDataSetChanged();
					//保存
					ObjectToFile.writeObject(userChannelListHide, getStringChannelsID() + "hide");
					ObjectToFile.writeObject(userChannelListShow, getStringChannelsID() + "show");
					break;
				default:
					break;
			}
		}
	};

}
