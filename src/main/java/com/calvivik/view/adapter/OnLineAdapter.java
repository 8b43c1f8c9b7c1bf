/*
 * Binds a list of person maps to online_chat_item rows, each showing an avatar, a name,
 * "department/subcompany" and an unread badge, and lets the user toggle a selection on each row.
 * Selection lives in each map's "selected" key, where "1" means selected, and is also written to
 * the database through SQLTransaction by loginid. The supplied Handler gets 1001 when a selection
 * starts the fly animation, and 1000 both on deselect and when that animation ends. Tapping a
 * check button turns on multi-choice mode; after that, tapping a row toggles selection instead of
 * opening WeChatPersonActivity. Selecting copies the avatar into an overlay on the window's decor
 * view and animates it toward the selected_text view.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WeChatPersonActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

public class OnLineAdapter extends BaseAdapter {

	/**
	 * The caller's list, held by reference, so the "selected" values written by the click
	 * listeners are visible to the caller.
	 */
	private ArrayList<Map<String, String>> dataList;
	private Activity mActivity;
	private Handler mHandler;
	private ViewGroup rootView;
	private LayoutInflater layoutInflater;
	/**
	 * Never changed in this class, so every avatar load in getView passes false here.
	 */
	private boolean mBusy = false;
	/**
	 * Starts false and becomes true on the first check-button tap or through setMultiChoice; the
	 * row click listener reads it on every tap.
	 */
	private boolean isMultiChoice;
	/**
	 * Looked up once here, so the activity's layout must already contain R.id.selected_text;
	 * otherwise this is null and setAnim fails when it asks for its location.
	 */
	private TextView selectedButton;
	private ImageLoader mImageLoader;
	/**
	 * Length in milliseconds of the second animation stage (shrink and fly); the first stage uses
	 * firstAnimationDuration, so the whole effect lasts about 800 ms.
	 */
	private final int AnimationDuration = 500;
	private final int firstAnimationDuration = 300;
	
	public OnLineAdapter(ArrayList<Map<String, String>> list,
			Activity activity, Handler handler) {
		this.dataList = list;
		this.mActivity = activity;
		selectedButton = (TextView) activity.findViewById(R.id.selected_text);
		this.mHandler = handler;
		// Overlay layers for the flying avatar are added to the decor view so they draw above the
		// list.
		rootView = (ViewGroup) mActivity.getWindow().getDecorView();
		layoutInflater = LayoutInflater.from(activity);
		mImageLoader = ImageLoader.getInstance(activity);
	}
	
	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.online_chat_item,
					null);
			holder = new ViewHolder();
			holder.checkBox = (Button) convertView.findViewById(R.id.check_btn);
			holder.userFace = (ImageView) convertView
					.findViewById(R.id.head_image);
			holder.firstTextView = (TextView) convertView
					.findViewById(R.id.first_textview);
			holder.secondeTextView = (TextView) convertView
					.findViewById(R.id.second_textview);
			holder.badgeTextView = (TextView) convertView.findViewById(R.id.badge_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String,String> personMap = dataList.get(position);
		
		// Resets to the placeholder on every bind, so a recycled row does not keep the previous
		// person's avatar when this person has no "messagerurl".
		holder.userFace.setImageResource(R.drawable.widget_dface_loading);
		
		if (personMap.get("messagerurl") != null && personMap.get("messagerurl").trim().length()>0) { // 更改头像
			
			// String.replace changes every "client" in serverAdd; for example "a/client.do"
			// becomes "a/downloadpic.do?url=<messagerurl>&thumbnail=1".
			String headImageUrl = Constants.serverAdd.replace("client",
					"downloadpic")
					+ "?url=" + personMap.get("messagerurl")
					+ "&thumbnail=1";
			mImageLoader.DisplayImage(headImageUrl, holder.userFace, mBusy);
		}
		holder.firstTextView.setText(personMap.get("lastname"));
		// String concatenation turns a missing field into the text "null", for example
		// "null/Sales".
		holder.secondeTextView.setText(personMap.get("department") + "/" + personMap.get("subcompany"));
		String count = personMap.get("newsCount");
		// NumberUtils.toInt returns 0 for text it cannot parse, so "abc", "0" and "-2" hide the
		// badge and "5" shows "5"; the value is not capped.
		if(count != null&&NumberUtils.toInt(count,0)>0) {//判断是否显示未读消息
			holder.badgeTextView.setText(count);
			holder.badgeTextView.setVisibility(View.VISIBLE);
		} else {
			holder.badgeTextView.setVisibility(View.GONE);
		}

		final ImageView userFace = holder.userFace;
		// Only the exact string "1" counts as selected; null or any other value draws the
		// unselected box.
		if ("1".equals(personMap.get("selected"))) {
			holder.checkBox.setBackgroundResource(R.drawable.check_box_selected);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.check_box_unselected);
		}
		final Button checkBox = holder.checkBox;
		// Listeners are set again on every bind so that, on a recycled view, they capture this
		// position's map and not an earlier one's.
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Multi-choice is switched on even when this tap deselects.
				isMultiChoice = true;
				if (!"1".equals(personMap.get("selected"))) {// 此时未选中
					if (userFace != null) {
						// The animation and the 1001 message only happen when the avatar view was
						// found in the row layout; the map and database update happen either way.
						setAnim(userFace, position);
						mHandler.sendEmptyMessage(1001);
					}
					personMap.put("selected", "1");
					SQLTransaction.getInstance().updateHrmResourceByLoginID(personMap.get("loginid"), "1");
					checkBox.setBackgroundResource(R.drawable.check_box_selected);
				} else {// 此时已经选中
					personMap.put("selected", "0");
					SQLTransaction.getInstance().updateHrmResourceByLoginID(personMap.get("loginid"), "0");
					checkBox.setBackgroundResource(R.drawable.check_box_unselected);
					mHandler.sendEmptyMessage(1000);
				}
			}
		});

		// In multi-choice mode a row tap does the same toggle as the check button, but on deselect
		// it sends 1000 before updating the map.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMultiChoice) {
					if (!"1".equals(personMap.get("selected"))) {
						if (userFace != null) {
							setAnim(userFace, position);
							mHandler.sendEmptyMessage(1001);
						}
						personMap.put("selected", "1");
						SQLTransaction.getInstance().updateHrmResourceByLoginID(personMap.get("loginid"), "1");
						checkBox.setBackgroundResource(R.drawable.check_box_selected);
					} else {
						mHandler.sendEmptyMessage(1000);
						personMap.put("selected", "0");
						SQLTransaction.getInstance().updateHrmResourceByLoginID(personMap.get("loginid"), "0");
						checkBox.setBackgroundResource(R.drawable.check_box_unselected);
					}
				} else {
					Intent intent = new Intent(mActivity, WeChatPersonActivity.class);
					intent.putExtra("loginid", personMap.get("loginid"));
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing WeChatPersonActivity in the task
					// and finishes the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * 把执行动画的控件add到动画层上面
	 */
	private ImageView addViewToAnimLayout(final ViewGroup anim_layout,
			ImageView view, int[] location) {
		// Places the copy at the avatar's window coordinates using left and top margins, at a
		// fixed 64x64 pixels.
		int x = location[0];
		int y = location[1];
		anim_layout.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(64, 64);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 缩放动画
	 */
	private void setAnim(final ImageView userFace, final int position) {
		// 方案一：缩放
		Animation scale = new ScaleAnimation(0.8f, 0.1f, 0.8f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.01f, Animation.RELATIVE_TO_SELF,
				0.01f);
		// The animation runs in two stages: first secondAnimationSet (300 ms) moves the copy by
		// (50, -80) and scales it 1.0→0.8; when it ends, mAnimationSet (500 ms) scales it 0.8→0.1
		// and moves it from (50, -80) to the target. Both scales pivot at 1% of the view's size,
		// which is near its top-left corner.
		scale.setDuration(AnimationDuration);
		scale.setFillAfter(true);

		int[] loc = new int[2];
		userFace.getLocationInWindow(loc);
		final ImageView flyingImage = new ImageView(mActivity);

		// The copy loads from the "HeaderURL" key, with the third DisplayImage argument set to
		// true, and falls back to the placeholder when that key is blank.
		final Map<String,String> personMap = dataList.get(position);
		
		if (personMap.get("HeaderURL") != null && personMap.get("HeaderURL").trim().length()>0) { // 更改头像
			
			String headImageUrl = Constants.serverAdd.replace("client",
					"downloadpic")
					+ "?url=" + personMap.get("HeaderURL")
					+ "&thumbnail=1";
			mImageLoader.DisplayImage(headImageUrl, flyingImage,true);
		}else{
			flyingImage.setImageResource(R.drawable.widget_dface_loading);
		}

		// Each selection gets a new overlay; the end listener empties it but does not detach it
		// from rootView.
		final ViewGroup anim_mask_layout = createAnimLayout();
		
		final ImageView flyingView = addViewToAnimLayout(anim_mask_layout,
				flyingImage, loc);
		int[] finalLoc = new int[2];
		selectedButton.getLocationInWindow(finalLoc);
		// Offset from the avatar to selected_text. For example, with the avatar at (20,400) and
		// the target at (300,1200), x=330 and y=800, so the flight runs from (50,-80) to
		// (330,800), picking up where stage one stopped.
		int x = finalLoc[0] - loc[0] + 50;
		int y = finalLoc[1] - loc[1];
		TranslateAnimation translateAnim = new TranslateAnimation(50, x, -80, y);
		translateAnim.setDuration(AnimationDuration);
		final AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.setFillAfter(false);
		// 缩放动画
		mAnimationSet.addAnimation(scale);
		// 位移动画
		mAnimationSet.addAnimation(translateAnim);

		// 方案二，缩小
		Animation secondScale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.01f, Animation.RELATIVE_TO_SELF,
				0.01f);
		secondScale.setDuration(firstAnimationDuration);
		secondScale.setFillAfter(true);
		TranslateAnimation secondTranslateAnim = new TranslateAnimation(0, 50, 0, -80);
		secondTranslateAnim.setDuration(firstAnimationDuration);
		// Chains the second stage so that it starts only when the first-stage translation ends.
		secondTranslateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				flyingView.startAnimation(mAnimationSet);
			}
		});
		AnimationSet secondAnimationSet = new AnimationSet(false);
		secondAnimationSet.setFillAfter(false);
		secondAnimationSet.addAnimation(secondTranslateAnim);
		secondAnimationSet.addAnimation(secondScale);
		flyingView.startAnimation(secondAnimationSet);
		// This listener is attached after stage one has started, but it only fires at the end of
		// stage two, which starts later.
		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Uses the same "what" value as a deselect, so the Handler sees 1001 when the
				// flight starts and 1000 when it ends.
				Message msg = new Message();
				msg.what = 1000;
				msg.arg2 = 0;
				mHandler.sendMessage(msg);

				flyingView.clearAnimation();
				anim_mask_layout.removeAllViews();
				flyingImage.destroyDrawingCache();
			}
		});

	}

	/**
	 * @Description：创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// A full-size transparent LinearLayout that acts as a drawing layer; each call adds a new
		// one to the decor view.
		LinearLayout animLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	static class ViewHolder {
		public ImageView userFace;
		public TextView badgeTextView;
		public Button checkBox;
		public TextView firstTextView;
		public TextView secondeTextView;
	}

	/**
	 * Clears only the in-memory flags and redraws the rows; the values already written through
	 * updateHrmResourceByLoginID and the multi-choice mode are left unchanged.
	 */
	public void setAllUnselect() {
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).put("selected", "0");
		}
		notifyDataSetChanged();
	}

	
}
