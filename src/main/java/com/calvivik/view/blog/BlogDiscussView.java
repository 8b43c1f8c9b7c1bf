/*
 * Builds the discussion tab page for the blog screen: each createView call inflates the
 * blog_discuss_my_view layout with no parent and returns that new view.
 */
package com.calvivik.view.blog;

import android.content.Context;
import android.view.View;

import com.calvivik.view.R;

public class BlogDiscussView extends BlogView{

	private Context context;
	private View mView;
	
	public BlogDiscussView(Context context){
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
		mView = View.inflate(context, R.layout.blog_discuss_my_view, null);
	}
	
	private void registerListener(){
		
	}

}
