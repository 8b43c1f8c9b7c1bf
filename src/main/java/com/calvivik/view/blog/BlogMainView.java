/*
 * Builds the main blog tab page: each createView call inflates the blog_main_page_view_item layout
 * with no parent and returns that new view to the activity.
 */
package com.calvivik.view.blog;

import android.content.Context;
import android.view.View;

import com.calvivik.view.R;

public class BlogMainView extends BlogView{

	private Context context;
	private View mView;
	public BlogMainView(Context context){
		this.context = context;
	}
	
	@Override
	public View createView() {
		init();
		registerListener();
		if(mView != null){
			return mView;
		}
		return null;
	}

	private void init(){
		mView = View.inflate(context, R.layout.blog_main_page_view_item, null);
	}
	
	private void registerListener() {

	}

}
