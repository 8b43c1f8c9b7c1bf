package com.calvivik.view;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvivik.view.util.StringUtil;

import java.io.File;

import io.rong.imkit.widget.AsyncImageView;

/**
 * 查看收藏的图片
 * Extras: content (the image's cached file), thurmpath (its thumbnail file), imgUrl (where to fetch the full
 * image when it is not cached). The thumbnail shows first; a tap closes the screen.
 */
public class ImageShowActivity extends Activity {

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

		String content = getIntent().getStringExtra("content");
		String thumb = getIntent().getStringExtra("thurmpath");
		String url = getIntent().getStringExtra("imgUrl");
		if (StringUtil.isNotEmpty(content) && new File(content).exists()) {
			image.setResource(Uri.fromFile(new File(content)));
		} else {
			if (StringUtil.isNotEmpty(thumb) && new File(thumb).exists()) {
				image.setImageURI(Uri.fromFile(new File(thumb)));
			}
			if (StringUtil.isNotEmpty(url)) {
				image.setResource(Uri.parse(url));
			}
		}
	}
}
