/*
 * Builds the my-blog tab page: each createView call inflates the blog_my_blog_view layout with no
 * parent and returns that new view to the activity.
 */
package com.calvivik.view.blog;

import android.content.Context;
import android.view.View;

import com.calvivik.view.R;

public class MyBlogView extends BlogView{

	private Context context;
	private View mView;
	
	public MyBlogView(Context context){
		this.context  = context;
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
		mView = View.inflate(context, R.layout.blog_my_blog_view, null);
	}
	private void registerListener(){
		
	}

}
