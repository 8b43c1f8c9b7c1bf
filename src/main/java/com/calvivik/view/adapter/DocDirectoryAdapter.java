/*
 * Shows document directories as list rows, each with a category name and its new-document count.
 * For directories whose bean allows creation, the row's upload control opens DocCreateActivity
 * with that directory's id. Rows reuse inflated views through a holder stored in the view tag.
 * setListItems swaps in a caller's list and refreshes, while clear empties the current list in
 * place.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.DocCreateActivity;
import com.calvivik.view.R;
import com.calvivik.view.bean.DocDirectoryBean;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class DocDirectoryAdapter extends SwipeBaseAdapter {
	private Activity activity;

	public DocDirectoryAdapter(Activity activity) {
		this.activity = activity;
		// Starts with an empty list so rows can be asked for before any data arrives; setListItems
		// later replaces this reference instead of filling it.
		this.datas = new ArrayList<DocDirectoryBean>();
	}

	/**
	 * Hands out the adapter's own list, not a copy, so a caller's edits change what the adapter
	 * shows.
	 */
	public List getdatas() {
		return datas;
	}

	@Override
	public View getView(int position, View child, ViewGroup parent) {
		ViewHolder2 holder2 = null;
		final DocDirectoryBean bean = (DocDirectoryBean) datas.get(position);

		// A null child means no recycled row is available, so a new one is inflated and its holder
		// is cached in the tag for later reuse.
		if (child == null) {
			holder2 = new ViewHolder2();

			child = View.inflate(activity, R.layout.doc_directory_item, null);
			holder2.title = (TextView) child.findViewById(R.id.title);
			holder2.unread = (TextView) child.findViewById(R.id.unread);
			holder2.upload_file = child.findViewById(R.id.upload_file);
			
			child.setTag(holder2);
		}else {
			holder2 = (ViewHolder2) child.getTag();
		}
		
		holder2.title.setText(bean.getCategoryname());
		holder2.unread.setText(bean.getDocnew());
		
		// Recycled rows keep their old listener, so the else branch must clear it; otherwise a
		// non-creatable directory could open the create screen for another row's id.
		if(bean.isCancreate()){
			holder2.upload_file.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					NBSActionInstrumentation.onClickEventEnter(v, this);
					Intent intent = new Intent(activity, DocCreateActivity.class);
					// CLEAR_TOP reuses an existing create screen in the task rather than stacking
					// a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", bean.getId());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}else{
			holder2.upload_file.setOnClickListener(null);
		}

		return child;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list also reach the adapter.
	 */
	public void setListItems(List<DocDirectoryBean> list) {
		datas = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list without calling notifyDataSetChanged, so the caller must refresh the list
	 * view itself.
	 */
	public void clear() {
		if (datas != null) {
			datas.clear();
		}
	}

	class ViewHolder1 {
		TextView from_user;
		TextView title, tiem;
		ImageView image2;
		ImageView isnew;
		View open_people_card;
		View send_message;
		View send_weixin;
		View call_mobile;
	}
	
	class ViewHolder2 {
		TextView title, unread;
		View upload_file;
	}

}
