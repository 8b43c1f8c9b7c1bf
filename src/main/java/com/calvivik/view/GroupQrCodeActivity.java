/*
 * Shows a group's QR code card. On creation it reads the group's title, avatar URL and id from the
 * launching intent and fills the header. It then renders a QR bitmap of a JSON object holding the
 * id and name. The back button closes the screen.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupQrCodeActivity extends BaseLoginedActivity implements View.OnClickListener{
	/**
	 * Filled from the intent extras "discussion_title", "imageUrl" and "targetId".
	 */
	String imageUrl,discussion_title,mDiscussionId;
	private List<MyQrCodeActivity.CustomObject> custominfoObjects = new ArrayList<MyQrCodeActivity.CustomObject>();

	TextView tv_group_name;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_qr_code);
		if (super._onCreate(savedInstanceState)) {
			Intent intent = getIntent();
			discussion_title = intent.getStringExtra("discussion_title");
			imageUrl = intent.getStringExtra("imageUrl");
			mDiscussionId=intent.getStringExtra("targetId");
			findViewById(R.id.top_back).setOnClickListener(this);
			tv_group_name = (TextView) findViewById(R.id.tv_group_name);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(R.string.group_qrcode_card);
			tv_group_name.setText(discussion_title);
			// The avatar is only loaded when ActivityUtil.isNull rejects the URL as empty;
			// otherwise the layout's own image stays.
			if (!ActivityUtil.isNull(imageUrl)) {
				ImageView head_image = (ImageView) findViewById(R.id.head_image);
				ImageLoader.getInstance(GroupQrCodeActivity.this).DisplayImage(
						imageUrl, head_image, false,
						R.drawable.widget_dface_loading);
			}
		}
		// The QR code encodes the group id and name as JSON
		Map<String,String> map=new HashMap<String, String>();
		map.put("group_id", mDiscussionId);
		map.put("group_name", discussion_title);
		// For id 42 and name Team this gives {"group_id":"42","group_name":"Team"}, though HashMap
		// leaves the key order unfixed.
		JSONObject obj = new JSONObject(map);
		String conent = obj.toString();
		ImageView image = (ImageView) findViewById(R.id.qr_image);
		image.setImageBitmap(ActivityUtil.createQRImage(500, 500,conent));
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other clicks do nothing.
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		
		}
	}
	
}
