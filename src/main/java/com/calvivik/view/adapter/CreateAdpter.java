/*
 * Lists the quick-create entries held in the application-wide EMobileApplication.qList, one row
 * per entry with a label and an icon. The shared list is read on each call rather than copied, so
 * counts and rows follow whatever it holds at that moment. getView replaces some labels on English
 * devices and takes the icon either from a fixed drawable per module code or from an image loaded
 * from the server.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.Locale;

public class CreateAdpter extends BaseAdapter {
    /**
     * Used for inflation, for resources and as the ImageLoader context.
     */
    private Activity activity;

    public CreateAdpter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null shared list counts as empty.
        if (EMobileApplication.qList != null) {
            return EMobileApplication.qList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (EMobileApplication.qList != null) {

            return EMobileApplication.qList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // The row height from height_list is set only at inflation; recycled rows keep it.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.create_list_item, null);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.getResources()
                    .getDimensionPixelSize(R.dimen.height_list)));
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Guards against the shared list shrinking after getCount; in that case the recycled row
        // keeps its old content.
        if (EMobileApplication.qList != null && position < EMobileApplication.qList.size()) {
            QuickNews news = EMobileApplication.qList.get(position);
            // On an English locale, the label is replaced when it contains one of these words, and
            // it is written back into the shared QuickNews, so the list holds the resource text
            // from the first bind onward.
            if (news.label.contains("流程") && Locale.getDefault().getLanguage().equals("en")) {
                news.label = activity.getResources().getString(R.string.create_flow);
			}else if (news.label.contains("日程") && Locale.getDefault().getLanguage().equals("en")) {
				news.label = activity.getResources().getString(R.string.create_schedual);
			} else if (news.label.contains("微博") && Locale.getDefault().getLanguage().equals("en")) {
				news.label = activity.getResources().getString(R.string.new_micro_blog);
			}
			holder.text.setText(news.label);
			// Module codes are compared as strings; within this first group, id "6" gets the
			// search icon and all others the new-flow icon.
			if (news.module.equals("1") || news.module.equals("7") || news.module.equals("8") || news.module.equals("9") || news.module.equals("10")) {
				if ("6".equals(news.id)) {
					holder.image.setImageResource(R.drawable.work_center_search);
				}else {
				holder.image.setImageResource(R.drawable.work_center_new_liucheng);
				}
			
			} else if (news.module.equals("11")) {
				holder.image.setImageResource(R.drawable.work_center_new_weibo);
			} else if (news.module.equals("12")) {
				holder.image.setImageResource(R.drawable.work_center_weixin_new);
			} else if (news.module.equals("4")) {
				holder.image.setImageResource(R.drawable.work_center_new_schedual);
			} else if (news.module.equals("13")) {
				holder.image.setImageResource(R.drawable.work_center_mail_new);
			} else if (news.module.equals("-1002")) {
				holder.image.setImageResource(R.drawable.create_ding);
			} else if (news.module.equals("-1006")) {
				holder.image.setImageResource(R.drawable.send_broadcast);
			} else if (news.module.equals("-8080")) {
				holder.image.setImageResource(R.drawable.sao_sao);
			}else {
				// For other modules, the icon URL is serverAdd cut just before "/client.do" with
				// iconName appended, loaded through ImageLoader; without an iconName the recycled
				// image stays.
				if (!ActivityUtil.isNull(news.iconName)) {
					String url = Constants.serverAdd.substring(0,Constants.serverAdd.indexOf("/client.do"));
					url += news.iconName;
					ImageLoader.getInstance(activity).DisplayImage(url, holder.image, false);
					}	
			}
		}

		return convertView;
	}

	/**
	 * Child views of one row, kept in the row's tag for reuse.
	 */
	class Holder{
		ImageView image;
		TextView text;
	}
    

 
}
