/*
 * Detail screen for a broadcast item. It fills its header from the intent's title, from_name and
 * time extras, then builds four sections: images, files, documents and flows. Each list section
 * inflates one braodcast_detail_item row per entry. Only the first row shows the section icon, and
 * the last row's divider is made invisible. A section whose list is null or empty is left
 * untouched.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BroadCasetDetailActivity extends BaseActivity implements OnClickListener{
	private List<String> images = new ArrayList<String>();
	private List<HashMap<String, String>> files = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String, String>> docs = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String, String>> flows = new ArrayList<HashMap<String,String>>();
	private LinearLayout image_layout;
	private LinearLayout file_layout;
	private LinearLayout doc_layout;
	private LinearLayout flow_layout;

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// The layout is set before the base check, so it is in place even when that check returns
		// false.
		setContentView(R.layout.broadcase_detail_layout);
		if(super.returnedOnCreate(savedInstanceState))
		{
			Intent intent = getIntent();
			this.findViewById(R.id.top_back).setOnClickListener(this);
			((TextView)this.findViewById(R.id.title)).setText(R.string.broad_cast_detail);
			((TextView)this.findViewById(R.id.content)).setText(intent.getStringExtra("title"));
			((TextView)this.findViewById(R.id.name)).setText(intent.getStringExtra("from_name"));
			((TextView)this.findViewById(R.id.time)).setText(intent.getStringExtra("time"));
			images.add("1");
			images.add("1");
			images.add("1");
			images.add("1");
			showImages(images);
			files.add(new HashMap<String, String>());
			files.add(new HashMap<String, String>());
			files.add(new HashMap<String, String>());
			showFiles(files);
			docs.add(new HashMap<String, String>());
			docs.add(new HashMap<String, String>());
			docs.add(new HashMap<String, String>());
			showDocs(docs);
			flows.add(new HashMap<String, String>());
			flows.add(new HashMap<String, String>());
			flows.add(new HashMap<String, String>());
			showFlows(flows);

		}
		// Returns true whether or not the base check passed.
		return true;
	}

	private void showFlows(List<HashMap<String, String>> flows2) {
		if(flows2==null || flows2.isEmpty())
			return;
		flow_layout = (LinearLayout)this.findViewById(R.id.flow_layout);
		flow_layout.setVisibility(View.VISIBLE);
		for(int i=0;i<flows2.size();i++){
			HashMap<String, String> map = flows2.get(i);
			View v = View.inflate(this, R.layout.braodcast_detail_item, null);
			// Only the first row carries the flow icon.
			if(i==0)
			((ImageView)v.findViewById(R.id.image)).setImageResource(R.drawable.broad_cast_flow);
			if(i==docs.size()-1)
				v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.content)).setText("测试"+i+"流程");
			flow_layout.addView(v, i);
			
		}
		
	}

	private void showDocs(List<HashMap<String, String>> doc) {
		if(doc==null || doc.isEmpty())
			return;
		doc_layout = (LinearLayout)this.findViewById(R.id.doc_layout);
		doc_layout.setVisibility(View.VISIBLE);
		// Rows are added in list order at index i, so the icon row comes first.
		for(int i=0;i<doc.size();i++){
			HashMap<String, String> map = doc.get(i);
			View v = View.inflate(this, R.layout.braodcast_detail_item, null);
			if(i==0)
			((ImageView)v.findViewById(R.id.image)).setImageResource(R.drawable.broad_cast_doc);
			// INVISIBLE keeps the divider's space but hides it, so the last row has no trailing
			// line.
			if(i==doc.size()-1)
				v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.content)).setText("测试"+i+"文档");
			doc_layout.addView(v, i);
			
		}
		
	}
	
	private void showFiles(List<HashMap<String, String>> file) {
		if(file==null || file.isEmpty())
			return;
		file_layout = (LinearLayout)this.findViewById(R.id.file_layout);
		file_layout.setVisibility(View.VISIBLE);
		for(int i=0;i<file.size();i++){
			HashMap<String, String> map = file.get(i);
			View v = View.inflate(this, R.layout.braodcast_detail_item, null);
			if(i==0)
			((ImageView)v.findViewById(R.id.image)).setImageResource(R.drawable.broad_cast_file);
			if(i==file.size()-1)
				v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			((TextView)v.findViewById(R.id.content)).setText("测试"+i+".ZIP");
			((TextView)v.findViewById(R.id.size)).setText(i+"M");
			file_layout.addView(v, i);
			
		}
		
	}

	/**
	 * Shows the images in rows of three.
	 * @param images2
	 */
	private void showImages(List<String> images2)
	{
		if(images2==null || images2.isEmpty())
			return;
		image_layout = (LinearLayout)this.findViewById(R.id.image_layout);
		DisplayMetrics displayMetrics = ActivityUtil.getDisplayMetrics(this);
		// Cell size is a third of the screen width after the margin; a 1080-pixel screen with a
		// 60-pixel margin gives 340.
		int w = (displayMetrics.widthPixels - this.getResources().getDimensionPixelSize(R.dimen.broad_margin))/3;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, w);
		// Row count traced for four images: 4/3 + 4%3 = 1 + 1 = 2 rows.
		int line_images = images2.size()/3 + images2.size()%3;
		for(int j=0;j<line_images;j++){
			View v = View.inflate(this, R.layout.three_image_line, null);
			int index = 3*j;
			for(int i=0;i<3;i++){
				index += i;
				if(index < images2.size()){
					// Cells are looked up by name, image_0 to image_2, in the current package's id
					// resources.
					ImageView iv = (ImageView) v.findViewById(v.getResources().getIdentifier("image_"+i, "id", getPackageName()));
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.blog_photo_failure);
				}
			}
			// Each row spans the full width and is w pixels tall.
			image_layout.addView(v,params);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled; other clicks are ignored.
		if (v.getId() == R.id.top_back) {
			this.finish();
		}
		
	}

}
