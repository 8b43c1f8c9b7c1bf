/*
 * Binds ListItem rows into page_list_item views showing an icon, title, two description lines and
 * a "new" marker, all read from listItemList. Icons come either from resources or from the shared
 * ImageLoader, using URLs built from Constants.serverAdd. addAll appends rows and redraws.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.util.Constants;

import java.util.List;

public class ListAdapter extends SwipeBaseAdapter {

	private LayoutInflater layoutInflater;
	private int defaultImageId;
	private boolean needPara;
	private int imageType;
	private ImageLoader mImageLoader;

	public ListAdapter(Context context, List<ListItem> list,
			ListView listView, int defaultImageId, int imageType, boolean needPara) {
		// Keeps the caller's list itself, so addAll also grows the caller's list.
		this.listItemList = list;
		layoutInflater = LayoutInflater.from(context);
		this.defaultImageId = defaultImageId;
		this.needPara = needPara;
		this.imageType = imageType;
		mImageLoader = ImageLoader.getInstance(context);
	};

	@Override
	public void addAll(List result) {
		listItemList.addAll(result);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return listItemList.get(position);
	};

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public synchronized View getView(int position, View converView, ViewGroup parent) {
		viewHolder holder = null;
		if (converView == null) {
			holder = new viewHolder();
			converView = layoutInflater.inflate(R.layout.page_list_item, null);
			holder.icon = (ImageView) converView.findViewById(R.id.page_list_item_icon);
			holder.title = (TextView) converView.findViewById(R.id.page_list_item_title);
			holder.desc = (TextView) converView.findViewById(R.id.page_list_item_desc);
			holder.desc1 = (TextView) converView.findViewById(R.id.page_list_item_desc1);
			holder.newtip = (ImageView) converView.findViewById(R.id.newtip);
			holder.paddingView = (View) converView.findViewById(R.id.padding_view);
			converView.setTag(holder);
		}
		else {
			holder = (viewHolder) converView.getTag();
		}
		if (position < listItemList.size() - 1) {
			holder.paddingView.setVisibility(View.VISIBLE);
		}
		else {
			holder.paddingView.setVisibility(View.GONE);
		}
		// Module "3" always gets the fixed notice icon; getModuleid must not be null here.
		if (listItemList.get(position).getModuleid().equals("3")) {
			holder.icon.setImageResource(R.drawable.icon_notic_defualt);
		}
		else {
			String iconStr = listItemList.get(position).getIconStr();
			if (!"".equals(iconStr)) {
				String imageUrl=null;
				// With imageType 0, an icon path containing both "download" and ".do" is appended
				// to the server address with "/client.do" removed; for example, ".../client.do"
				// plus "/download.do?x" gives ".../download.do?x&thumbnail=1". Any other path is
				// sent as the url parameter of the address with "client" replaced by
				// "downloadpic". A non-zero imageType sends the icon string as fileid instead.
				if (imageType == 0) {
					if(iconStr.indexOf("download")>-1 && iconStr.indexOf(".do")>-1)
						imageUrl = Constants.serverAdd.replace("/client.do", "") + iconStr+"&thumbnail=1";
					else
						imageUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + iconStr +"&thumbnail=1";
				} else {
					imageUrl = Constants.serverAdd.replace("client", "downloadpic") + "?thumbnail=1&fileid=" +  listItemList.get(position).getIconStr();
				}
				// The loader also receives the base adapter's isSliding() state and the default
				// image id.
				mImageLoader.DisplayImage(imageUrl, holder.icon, isSliding(),  defaultImageId);
			} else {
				holder.icon.setImageResource(defaultImageId);
			}
		}
		holder.title.setText(listItemList.get(position).getName());
		holder.desc.setText(listItemList.get(position).getDesc());
		holder.desc1.setText(listItemList.get(position).getDesc1());
		// The null check means a missing isnew hides the marker with GONE.
		if (listItemList.get(position).getIsnew() != null && listItemList.get(position).getIsnew().equals("1")) {
			holder.newtip.setVisibility(View.VISIBLE);
		}
		else {
			holder.newtip.setVisibility(View.GONE);
		}

		return converView;
	}

	class viewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
		TextView desc1;
		ImageView newtip;
		View paddingView;
	}

	/**
	 * Backs getCount, getItem, getView and addAll instead of the base class list.
	 */
	private List<ListItem> listItemList;
}
