/*
 * Lets the user page through the images in Bimp.selectedMap and delete them. onCreate copies the
 * map's keys and bitmaps into two parallel lists in one pass, and the pager adapter reads only
 * bitmaps. A delete removes the same index from both lists and the key from the shared map, which
 * keeps the lists aligned, then rebuilds the pages. The screen finishes once nothing is left. The
 * layout is built in code: a top bar with cancel, a position counter and delete, above a pager
 * that fills the rest.
 */
package com.calvivik.view.blog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.photo.Bimp;

import java.util.ArrayList;
import java.util.Map;

/**
 * 已选图片的预览：从 intent 的 "ID" 位置开始左右翻看 Bimp.selectedMap 中的图片，
 * 可删除当前图片(从 Bimp.selectedMap 中移除)，全部删完后关闭。调用方在返回后按 Bimp.selectedMap 刷新。
 */
public class PhotoActivity extends BaseActivity {

	private ViewPager pager;
	private TextView tvCount;
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page order follows the map's iteration order, so the "ID" extra selects the intended
		// image only if the caller counts positions in that same order.
		for (Map.Entry<String, Bitmap> entry : Bimp.selectedMap.entrySet()) {
			keys.add(entry.getKey());
			bitmaps.add(entry.getValue());
		}
		setContentView(createContentView());
		adapter = new PhotoPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateCount();
			}
		});
		// A missing extra defaults to 0, and an out-of-range value is ignored, leaving the pager
		// on page 0.
		int id = getIntent().getIntExtra("ID", 0);
		if (id >= 0 && id < keys.size()) {
			pager.setCurrentItem(id);
		}
		// Needed because onPageSelected doesn't fire for the initial page 0, so the counter would
		// otherwise stay blank.
		updateCount();
		// With an empty selection the activity finishes right after setup, having shown nothing.
		if (keys.isEmpty()) {
			finish();
		}
	}

	private View createContentView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		RelativeLayout top = new RelativeLayout(this);
		// Converts 48 dp and 12 dp to pixels for the current density. For example, 48 dp is 96 px
		// at density 2.0.
		int topHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));

		TextView back = new TextView(this);
		back.setText(R.string.cancel);
		back.setTextColor(Color.WHITE);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		top.addView(back, backParams);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvCount = new TextView(this);
		tvCount.setTextColor(Color.WHITE);
		tvCount.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		countParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(tvCount, countParams);

		TextView delete = new TextView(this);
		delete.setText(R.string.delete);
		delete.setTextColor(Color.WHITE);
		delete.setGravity(Gravity.CENTER_VERTICAL);
		delete.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		top.addView(delete, deleteParams);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
		root.addView(top);

		pager = new ViewPager(this);
		// Height 0 with weight 1 gives the pager all the height left below the top bar.
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private void updateCount() {
		if (keys.isEmpty()) {
			tvCount.setText("");
		} else {
			// Shows a 1-based position. For example, page index 0 of 3 reads 1/3.
			tvCount.setText((pager.getCurrentItem() + 1) + "/" + keys.size());
		}
	}

	/** 删除当前显示的图片 */
	private void deleteCurrent() {
		if (keys.isEmpty()) {
			finish();
			return;
		}
		int index = pager.getCurrentItem();
		// The shared map entry is removed by key while keys still holds it, so the right image
		// leaves the map.
		Bimp.selectedMap.remove(keys.get(index));
		keys.remove(index);
		bitmaps.remove(index);
		if (keys.isEmpty()) {
			finish();
			return;
		}
		// Rebuilds the pages because getItemPosition returns POSITION_NONE. Without this call the
		// pager would keep showing the deleted bitmap.
		adapter.notifyDataSetChanged();
		// Keeps the same index, which now shows the next image, or steps back one after deleting
		// the last. For example, deleting index 2 of 3 leaves 2 images and selects index 1.
		pager.setCurrentItem(Math.min(index, keys.size() - 1));
		updateCount();
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重新生成所有页
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView per page, fitted to the center without cropping.
			ImageView iv = new ImageView(PhotoActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(bitmaps.get(position));
			container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages leave the container whenever the pager discards them, which after
			// notifyDataSetChanged includes every existing page.
			container.removeView((View) object);
		}
	}
}
