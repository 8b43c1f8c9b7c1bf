/*
 * Lays out the menu items in WorkCenterActivity.navItems as pages of twelve tiles, three tiles to
 * a row. instantiateItem inflates each page once and keeps it in the container, since destroyItem
 * removes nothing. getPagerView then fills or hides each tile of the page. getView binds one tile,
 * records the selected item's ring in currSelectView, and sets a click that opens the item through
 * the activity and moves the selection to it. showCicle and hiddenCicle animate or clear that
 * ring, and notifyData rebinds every page already added after navItems change.
 */
package com.calvivik.view.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.service.MessageService;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.HoloCircularProgressBar;
import com.calvivik.view.xmpp.XmppConnection;

import java.util.List;

public class WorkCenterLeftPagerAdapter extends WorkCenterLeftBasePagerAdapter {

	private ImageLoader imageLoader;
	private WorkCenterActivity activity;
	/**
	 * Page count from the latest getCount call; it is overwritten on each call.
	 */
	int count = 0;

	/**
	 * Most recent ring animation, kept so showCicle can cancel it before starting another.
	 */
	private ObjectAnimator mProgressBarAnimator;

	/**
	 * Ring of the tile last bound or clicked as selected; getView and the click handler set it,
	 * and showCicle and hiddenCicle read it.
	 */
	private HoloCircularProgressBar currSelectView;

	/**
	 * Last container passed to instantiateItem, kept so notifyData can reach the pages it holds.
	 */
	private ViewGroup container;
	
	
	public WorkCenterLeftPagerAdapter(WorkCenterActivity activity) {
		this.activity = activity;
		imageLoader = ImageLoader.getInstance(activity);
	}

	@Override
	public int getCount() {
		if (WorkCenterActivity.navItems == null) {
			return 0;
		}
		count = WorkCenterActivity.navItems.size() / 12;
		if (WorkCenterActivity.navItems.size() % 12 != 0) {
			count++;
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		this.container = container;
		// Pages are never removed, so a position below the child count is treated as an existing
		// page and returned as is; this relies on pages being added in position order, so that the
		// child index equals the position.
		if (position < container.getChildCount()) {
			return container.getChildAt(position);
		}
		LinearLayout layout = (LinearLayout) View.inflate(activity, R.layout.work_center_menu_page, null);
		// The id stores the page position, which notifyData uses to work out which items belong on
		// this page.
		layout.setId(position);
		getPagerView(position, layout);
		container.addView(layout);
		return layout;
	}

	private void getPagerView(int position, LinearLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < linearLayout.getChildCount(); j++) {
				View view = linearLayout.getChildAt(j);
				// 12 items per page, 3 per row
				int itemPosi = 12 * position + i * 3 + j;

				int size = WorkCenterActivity.navItems == null ? 0 : WorkCenterActivity.navItems.size();
				// Tiles past the end of the list stay in the layout but are made invisible; with
				// 14 items, page 1 shows indices 12 and 13 and hides the rest.
				if (itemPosi < size) {
					view.setVisibility(View.VISIBLE);
					getView(view, itemPosi);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Runs only when some item has hasSelected set and a selected ring is known. It cancels any
	 * running animation, resets progress to 0, then animates to 1 over 1000 ms with the marker at
	 * full.
	 */
	public void showCicle(){
		boolean hasSelect = false;
		if (activity.navItems != null) {
			for (MenuItem mi : activity.navItems) {
				if (mi.hasSelected) {
					hasSelect = true;
					break;
				}
			}
		}
		if(hasSelect&&currSelectView!=null){
			currSelectView.setCanDrawEdge(true);
			if(mProgressBarAnimator != null){
				mProgressBarAnimator.cancel();
			}
			currSelectView.setThumbEnabled(true);
		    currSelectView.setProgress(0f);
			this.animate(currSelectView, null, 1f, 1000);
			// Set Marker
			currSelectView.setMarkerProgress(1f);
			currSelectView.setProgressColor(activity.getResources().getColor(R.color.work_center_pager_cicle_edge));
		}
		
	}
	
	
	
	/**
	 * Turns edge drawing off and invalidates, so the ring is gone on the next draw.
	 */
	public void hiddenCicle(){
		if(currSelectView!=null){
			currSelectView.setCanDrawEdge(false);
			currSelectView.invalidate();
		}
	}
	
	/**
	 * The Holder cached in the tile's tag saves repeated findViewWithTag lookups when notifyData
	 * rebinds the same tile.
	 */
	private void getView(View view, int index) {
		Holder holder;
		if(view.getTag()==null){
			holder = new Holder();
			holder.image = (ImageView) view.findViewWithTag("image");
			holder.title = (TextView) view.findViewWithTag("title");
			holder.unread = (TextView) view.findViewWithTag("unread");
			holder.circal_progress = (HoloCircularProgressBar) view.findViewWithTag("circal_progress");
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		final HoloCircularProgressBar final_circal_progress = holder.circal_progress;
		final int selectIndex = index;
		final MenuItem items = WorkCenterActivity.navItems.get(index);
		holder.title.setText(items.lable);
		// The unread badge is shown only when the value is neither "0" nor empty by
		// ActivityUtil.isNull.
		if (!"0".equals(items.unread)&&!ActivityUtil.isNull(items.unread)) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(items.unread);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		// A selected tile gets the checked colour and becomes currSelectView. An unselected tile
		// also turns edge drawing off, so a reused tile does not keep a ring from an earlier
		// selection.
		if (items.hasSelected) {
			holder.circal_progress.setBgPaintColorAndAlpha(activity.getResources().getColor(R.color.work_center_pager_item_checked), 70);
			holder.unread.setTextColor(activity.getResources().getColor(R.color.white));
			currSelectView = holder.circal_progress;
		}else{
			holder.circal_progress.setBgPaintColorAndAlpha(activity.getResources().getColor(R.color.work_center_pager_item), 70);
			holder.circal_progress.setCanDrawEdge(false);
			holder.circal_progress.invalidate();
			holder.unread.setTextColor(activity.getResources().getColor(R.color.work_center_unread));
		}
		if(ActivityUtil.isNull(items.iconname)){
			int default_id = ActivityUtil.getDeaalutImageResId(items);
			holder.image.setImageResource(default_id);
		}else{
			// The icon URL is the server address cut just before "/client.do", followed by the
			// icon name. If the address lacks "/client.do", indexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException.
			String imageUrl = Constants.serverAdd.substring(0,Constants.serverAdd.indexOf("/client.do"))+items.iconname;
			imageLoader.DisplayImage(imageUrl, holder.image, false,R.drawable.work_center_undo);
		}
		
		// The click is ignored unless the activity's reside menu is open. Otherwise it opens the
		// item, moves the selection to this index, and flags the activity to refresh the pager
		// when the menu closes.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!activity.getResideMenu().isOpened()){
					return;
				}
				currSelectView = final_circal_progress;
				open(items);
				setSelectItem(selectIndex, WorkCenterActivity.navItems);
	 			activity.shouldLeftPagerNotifyDataWhenMenuColse=true;
			}
		});
	}
	
	/**
	 * Builds an ObjectAnimator on the bar's "progress" property toward the given value. The end
	 * listener sets the final progress and turns the thumb off, and each update copies the
	 * animated value into the bar.
	 */
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);
		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
		  @Override
		  public void onAnimationCancel(final Animator animation) {
		  }
		  @Override
		  public void onAnimationEnd(final Animator animation) {
		    progressBar.setProgress(progress);
		    progressBar.setThumbEnabled(false);
		    progressBar.invalidate();
		  }
		  @Override
		  public void onAnimationRepeat(final Animator animation) {
		  }
		  @Override
		  public void onAnimationStart(final Animator animation) {
		  }
		});
		if (listener != null) {
		  mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		  @Override
		  public void onAnimationUpdate(final ValueAnimator animation) {
			progressBar.setProgress((Float) animation.getAnimatedValue());
		  }
		});
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}

	/**
	 * Routes an item to a fragment by its component or module code. Some codes pass straight to
	 * addFragment. Component "12" needs an XMPP host and a live connection; without a connection
	 * it starts MessageService with the stored login and only shows a toast. Component "6" does
	 * nothing. Any other item gets a getpage URL.
	 */
	private void open(MenuItem menuItem) {
		final String module = menuItem.module;// 模块
		final String scope = menuItem.scope;// 范围
		final String component = menuItem.component;// 模块方式
		final String lable = menuItem.lable;// 模块标题
		Intent intent = new Intent();
		intent.putExtra("moduleid", module);
		intent.putExtra("scopeid", scope);
		intent.putExtra("title", lable);
		// ********************模块加载****************************
		if ("1".equals(component) || "7".equals(component) || "8".equals(component) || "9".equals(component) || "10".equals(component)) {
			activity.addFragment(component, scope, lable, "");
		} else if ("2".equals(module) || "3".equals(module)) {
			activity.addFragment(module, scope, lable, "");
		} else {
			if ("4".equals(component)) {
				activity.addFragment(component, scope, lable, "");
			} else if ("11".equals(component)) {
				activity.addFragment(component, scope, lable, "");
			} else if ("12".equals(component)) {
				if(XmppConnection.SERVER_HOST==null){
					Toast.makeText(activity, "微信系统异常或未启用", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!XmppConnection.isConnected()) {
					final String userid = EMobileApplication.mApplication.getUserName();
					final String password = EMobileApplication.mApplication.getPassWord();
					Intent i = new Intent(activity, MessageService.class);
					i.putExtra("loginID", userid);
					i.putExtra("password", password);
					activity.startService(i);
					Toast.makeText(activity, "微信连接中，请稍候...", Toast.LENGTH_SHORT).show();
				} else {
					activity.addFragment(component, scope, lable, "");
				}
			} else if ("6".equals(component)) {
			} else if("17".equals(module)){
				activity.addFragment(module, scope, lable, "");
			} else {
				// The title parameter is a fixed encoded string rather than the item's label; the
				// label reaches addFragment separately.
				String url = Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey + "&module=" + module + "&title="+ "%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B" + "&scope=" + scope;
				activity.addFragment(component, scope, lable, url);
			}
		}
	}
	
	// Marks only the item at index as selected
	private void setSelectItem(int index, List<MenuItem> navItems) {
		for (int i = 0; i < navItems.size(); i++) {
			MenuItem it = navItems.get(i);
			if (index == i) {
				it.hasSelected = true;
			} else {
				it.hasSelected = false;
			}
		}
	}

	/**
	 * Rebinds each page using the position stored as its id. It does nothing before the first
	 * instantiateItem call, because container is still null then.
	 */
	public void notifyData() {
		if(container!=null){
			for (int i = 0; i < container.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) container.getChildAt(i);
				getPagerView(layout.getId(), layout);
			}
		}
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are kept in the container and reused
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page is its own key, since instantiateItem returns the layout itself.
		return (arg0 == arg1);
	}
	
	class Holder{
		TextView title ;
		ImageView image ;
		TextView unread ;
		HoloCircularProgressBar circal_progress;
	}
}
