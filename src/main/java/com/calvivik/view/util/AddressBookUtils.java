package com.calvivik.view.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.bean.Node;

import java.util.Map;

/**
 * The chip strip of the people picker: each chosen person gets a round chip (avatar, or the last
 * two characters of the name) in the strip at the bottom of the screen. A chip's tag_first is the
 * person ID and tag_second the row (a map or a Node) to unmark when the chip is tapped away; the
 * tap goes to the screen's click listener (view id round_layout).
 */
public class AddressBookUtils {

	/**
	 * Adds a chip for a row of the local HrmResource table (ID, Name, HeaderURL), or moves it to the
	 * end when the person already has one.
	 */
	public static void addSelect(Map<String, String> people, Map<String, View> addViews, LinearLayout selectAdd,
			int margin, Context context, View.OnClickListener listener) {
		String id = people.get("ID");
		if (ActivityUtil.isNull(id)) {
			return;
		}
		View view = addViews.get(id);
		if (view != null) {
			selectAdd.removeView(view);
		} else {
			view = createSelectView(context, id, people.get("HeaderURL"), people.get("Name"), people, listener);
			addViews.put(id, view);
		}
		afterAddSelect(selectAdd, view, margin);
	}

	/**
	 * Same as the map form, for a person node of the organisation or group trees.
	 */
	public static void addSelect(Node node, Map<String, View> addViews, LinearLayout selectAdd,
			int margin, Context context, View.OnClickListener listener) {
		String id = node.getValue();
		if (ActivityUtil.isNull(id)) {
			return;
		}
		View view = addViews.get(id);
		if (view != null) {
			selectAdd.removeView(view);
		} else {
			String name = node.getText();
			// Person nodes show "Name zhName"; the chip uses the first part.
			if (name != null && name.contains(" ")) {
				name = name.substring(0, name.indexOf(' '));
			}
			view = createSelectView(context, id, node.getHeadUrl(), name, node, listener);
			addViews.put(id, view);
		}
		afterAddSelect(selectAdd, view, margin);
	}

	/**
	 * Builds one chip; row is kept as tag_second.
	 */
	public static View createSelectView(Context context, String id, String headerURL, String name, Object row,
			View.OnClickListener listener) {
		View layout_view = View.inflate(context, R.layout.round_image, null);
		layout_view.setTag(R.id.tag_first, id);
		layout_view.setTag(R.id.tag_second, row);
		ImageView image = (ImageView) layout_view.findViewById(R.id.image);
		TextView round_text = (TextView) layout_view.findViewById(R.id.round_text);
		if (ActivityUtil.isNull(headerURL)) {// 没有头像
			image.setVisibility(View.GONE);
			round_text.setVisibility(View.VISIBLE);
			String nameStr = name == null ? "" : name;
			// Only the last two characters of the name are shown.
			if (nameStr.length() > 2) {
				nameStr = nameStr.substring(nameStr.length() - 2);
			}
			round_text.setText(nameStr);
		} else {
			image.setVisibility(View.VISIBLE);
			round_text.setVisibility(View.GONE);
			String headerAdd = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + headerURL + "&thumbnail=1";
			ImageLoader.getInstance(context).DisplayImage(headerAdd, image, false, R.drawable.widget_dface_loading);
		}
		layout_view.setOnClickListener(listener);
		return layout_view;
	}

	/**
	 * Appends the chip to the strip with the given margin on every side, fading it in.
	 */
	public static void afterAddSelect(LinearLayout selectAdd, View view, int margin) {
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(1000);
		view.startAnimation(animation);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		selectAdd.addView(view, layoutParams);
	}
}
