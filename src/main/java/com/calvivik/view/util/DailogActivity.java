package com.calvivik.view.util;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 聊天大图：extras filePath（本地文件），否则 content_big_img / content（本地路径或网址）。点一下关闭。
 */
public class DailogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AsyncImageView image = new AsyncImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);

		String path = getIntent().getStringExtra("filePath");
		if (StringUtil.isEmpty(path)) {
			path = getIntent().getStringExtra("content_big_img");
		}
		if (StringUtil.isEmpty(path)) {
			path = getIntent().getStringExtra("content");
		}
		// With no usable extra there is nothing to show, so the screen closes at once and
		// setResource is never reached.
		if (StringUtil.isEmpty(path)) {
			finish();
			return;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			image.setResource(Uri.parse(path));
		} else {
			// Any other string is turned into a file Uri with Uri.fromFile.
			image.setResource(Uri.fromFile(new File(path)));
		}
	}
}
