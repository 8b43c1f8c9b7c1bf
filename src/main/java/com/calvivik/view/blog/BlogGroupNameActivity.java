/*
 * Shows a screen for naming a blog group. When the base activity's creation succeeds, it inflates
 * the layout, looks up the title-bar text views and wires only the back view to this activity's
 * click handler. Each click is wrapped in a join point, built from a static part prepared once at
 * class load, and handed to the event tracker after handling. Back clicks and the hardware back
 * key both close the screen with a slide-right transition.
 */
package com.calvivik.view.blog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.lorsalin.event.EventTrack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 
 * 文件名称：BlogGroupNameActivity.java<br>
 * 文件描述：自定义分组名称<br>
 */


@SuppressWarnings("deprecation")
public class BlogGroupNameActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvSure;
	
	static{
		// Runs once at class load, so onClickJoinPoint is set before any click can reference it.
		initJoinPoints();
	}
	
	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// Layout and listeners are set up only when the base creation succeeds; otherwise false is
		// passed up unchanged.
		if (super.returnedOnCreate(savedInstanceState)) {
			setContentView(R.layout.blog_group_name);
			initViews();
			initData();
			
			registerListener();
			return true;
		}
		return false;
	}

	private void initViews() {
		tvBack = (TextView) this.findViewById(R.id.back);
		tvTitle = (TextView) this.findViewById(R.id.blog_group_setting_tv_title);
		tvSure = (TextView) this.findViewById(R.id.sure);
		
	}
	
	private void registerListener(){
		tvBack.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		try {
		int id = v.getId();
		if(id == R.id.back){
			this.onBackPressed();
		   }
		}finally{
			// In finally, so the click is reported to the tracker even if handling throws.
			EventTrack.aspectOf().onClickAspectj(joinPoint);	
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here routes it through onBackPressed, so the exit animation is
		// applied.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private void initData() {
	}
    
    
    private static JoinPoint.StaticPart onClickJoinPoint;
    
    
    /**
    * on method onClick aop.
    */
   private static void initJoinPoints() {
 	  Factory factory = new Factory(
 			  "BlogGroupNameActivity.java", BlogGroupNameActivity.class);
 	  onClickJoinPoint = factory.makeSJP("method-execution", factory
 	      .makeMethodSig("1", "onClick",
 	          "com.calvivik.view.blog.BlogGroupNameActivity",
 	          "android.view.View", "v", "", "void"), 61);
 	
   }
	
	
	
}
