/*
 * Shows document rows and lets each row's button toggle that document's favorite state on the
 * server. A click passes the row's bean to favorite, which keeps one background request at a time.
 * The bean's flag switches only when the server answers success, and the list then redraws so the
 * favorite icon follows the new state. The progress dialog and toasts go through the hosting
 * BaseActivity.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.DocFavoriteBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;

public class DocFavoriteAdapter extends SwipeBaseAdapter{

	private BaseActivity activity;
	
	/**
	 * Holds the request currently running, so a new click can cancel it.
	 */
	private AsyncTask<Void, Void, String> favorTask;
	
	
	/**
	 * The argument is cast, so it must be a BaseActivity or construction throws
	 * ClassCastException.
	 */
	public DocFavoriteAdapter(Activity activity, List<DocFavoriteBean> list){
		this.activity = (BaseActivity) activity;
		this.datas = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.doc_favorite_item, null);
			viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.isnew = (ImageView) convertView.findViewById(R.id.isnew);
			viewHolder.isfavorite = (ImageView) convertView.findViewById(R.id.isfavorite);
			viewHolder.from_user = (TextView) convertView.findViewById(R.id.from_user);
			viewHolder.tiem = (TextView) convertView.findViewById(R.id.tiem);
			viewHolder.favorite_text = (TextView) convertView.findViewById(R.id.favorite_text);
			viewHolder.upload_file = convertView.findViewById(R.id.upload_file);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DocFavoriteBean docbean = (DocFavoriteBean) datas.get(position);
		if(docbean != null){
			viewHolder.title.setText(docbean.getDocsubject());
			// The new marker shows only when getIsnew is exactly "1"; null or any other value
			// hides it.
			viewHolder.isnew.setVisibility("1".equals(docbean.getIsnew()) ? View.VISIBLE : View.INVISIBLE);
			viewHolder.from_user.setText(docbean.getOwner());
			viewHolder.tiem.setText(docbean.getDoccreatedate());
			viewHolder.image2.setImageResource(ActivityUtil.getResoureID(docbean.getDoctype()));
			viewHolder.isfavorite.setImageResource(docbean.isFavorite() ? R.drawable.doc_favorite_icon_pressed : 
				R.drawable.doc_favorite_icon_normal);
			// Set on every bind so the click acts on this position's bean, not one left from a
			// recycled row.
			viewHolder.upload_file.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					favorite(docbean);
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		
		ImageView image2,isnew,isfavorite;
		
		TextView title, from_user, tiem,favorite_text;
		
		View upload_file;
	} 
	
	private void favorite(final DocFavoriteBean docbean) {
		// Cancelling the previous task means only the latest click's result is applied, since
		// AsyncTask skips onPostExecute for a cancelled task.
		if(favorTask != null){
			favorTask.cancel(true);
			favorTask = null;
		}
		favorTask = new AsyncTask<Void,Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.showProgrssDialog("",activity.getResources()
						.getString(R.string.please_waiting));
			}
			@Override
			protected String doInBackground(Void... params) {
				String url = "";
				// The operation follows the current flag: a favorite gets undocollect and anything
				// else gets docollect. The server address loses its /client.do suffix first, so
				// for docid 42 already favorited, the path ends
				// operDocJSON.jsp?documentid=42&operation=undocollect.
				if(docbean.isFavorite()){
					 url = Constants.serverAdd.replace("/client.do", "") +	
								"/mobile/plugin/2/operDocJSON.jsp?documentid="+docbean.getDocid()+"&operation=undocollect";
				}else {
					 url = Constants.serverAdd.replace("/client.do", "") +	
								"/mobile/plugin/2/operDocJSON.jsp?documentid="+docbean.getDocid()+"&operation=docollect";
				}
				try{
					EMobileHttpClient httpclient = 
							EMobileHttpClient.getInstance(activity);
					// Only the result field of the JSON reply is used; any exception, including a
					// missing field, ends in null.
					String result = httpclient.getAndGetJson(url).getString("result");
					return result;
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				// The dialog shown in onPreExecute is dismissed before the outcome is handled.
				activity.dismissProgrssDialog();
				if(result == null){
					activity.DisplayToast(activity.getString(
							R.string.request_failed));
				}else if(result.equals("success")){
					// The local flag flips only on success, notifyDataSetChanged redraws the icon,
					// and the toast is chosen from the new state.
					docbean.setFavorite(!docbean.isFavorite());
					notifyDataSetChanged();
					if(docbean.isFavorite()){
						activity.DisplayToast(activity.getString(
								R.string.doc_favorite_success));
					}else {
						activity.DisplayToast(activity.getString(
								R.string.undo_favorite_success));
					}
				}else {
					// Any other reply text is shown to the user as is.
					activity.DisplayToast(result);
				}
			}
		}.execute();
	}
	
}
