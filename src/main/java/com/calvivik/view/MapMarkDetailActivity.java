/*
 * Shows the details of one map mark that the starting Intent carries in its extras: address, time
 * and remark text, plus a comma-separated list of attachment ids. Each id becomes a thumbnail
 * ImageView loaded through the shared ImageLoader, and tapping a thumbnail opens the locally
 * cached copy. The screen slides in from the bottom, closes with a top animation through the
 * overridden finish, and any touch on the diss_view area closes it.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

public class MapMarkDetailActivity extends BaseActivity implements View.OnTouchListener{

	private TextView address_text;
	private TextView time_text;
	private TextView content_text;
	private LinearLayout add_image_layout;
	private View diss_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_remark_detail_layout);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		address_text = (TextView)findViewById(R.id.address_text);
		// The three text views scroll inside their own bounds, so long values stay readable
		// without growing the layout.
		address_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		time_text = (TextView)findViewById(R.id.time_text);
		time_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		content_text = (TextView)findViewById(R.id.content_text);
		content_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		diss_view = findViewById(R.id.diss_view);
		diss_view.setOnTouchListener(this);
		add_image_layout = (LinearLayout)findViewById(R.id.add_image_layout);
		// One LayoutParams object is shared by every thumbnail: a fixed width from
		// map_grid_image_height and the full height of the row.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.map_grid_image_height), LinearLayout.LayoutParams.FILL_PARENT);
		Intent intent = getIntent();
		if(intent != null){
			address_text.setText(intent.getStringExtra("address"));
			time_text.setText(intent.getStringExtra("time"));
			content_text.setText(intent.getStringExtra("remark"));
			String attachmentIds_  = intent.getStringExtra("attachmentIds");
			// When ActivityUtil.isNull accepts the id string, the whole image scroll view is
			// hidden and no thumbnails are built.
			if(ActivityUtil.isNull(attachmentIds_)){
				findViewById(R.id.scroll_view).setVisibility(View.GONE);
			}else{
				String attachmentIds[] = attachmentIds_.split(",");
				int padding = getResources().getDimensionPixelSize(R.dimen.map_image_pading);
				// One view per id: for example "12,34" adds two thumbnails, with fileid=12 and
				// fileid=34 in their URLs.
				for(int i = 0; i < attachmentIds.length; i++){
					ImageView imageView = new ImageView(this);
					imageView.setPadding(padding, padding, padding, padding);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// thumbnail URL is built from the client endpoint
					final String imageUrl = Constants.serverAdd.replace("client",
							"downloadpic")
						+ "?thumbnail=1"
						+ "&fileid="
						+ attachmentIds[i];
					ImageLoader.getInstance(this).DisplayImage(imageUrl, imageView, false, R.drawable.blog_photo_failure);
					add_image_layout.addView(imageView, params);
					// The click handler looks up the file cache path for the same imageUrl that
					// was used for display, so the image it opens is the one the loader stored for
					// that URL.
					imageView.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							ActivityUtil.openPicture(
									MapMarkDetailActivity.this,
									ImageLoader.getInstance(
											MapMarkDetailActivity.this).getFileCache().getSavePath(imageUrl));
						}
					});
				}
			}
		}
	}

	/**
	 * Overridden so every close, including one from onTouch, plays the top transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		finish();
		return false;
	}
	
}
