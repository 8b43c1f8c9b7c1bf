package com.calvivik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.valberen.view.fragment.DocFavoriteFragment;

/**
 * 新闻(或文档)收藏列表：标题栏下承载 DocFavoriteFragment，按 intent 中的 moduleid、scopeid 读取
 * 该模块的收藏(func=favorite)。标题取 intent 的 title。
 */
public class NewsFavoriteActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_favorite_layout);
		String moduleid = getIntent().getStringExtra("moduleid");
		String scopeid = getIntent().getStringExtra("scopeid");
		String title = getIntent().getStringExtra("title");
		View head = findViewById(R.id.news_favorite_head);
		try {
			head.setBackgroundColor(Constants.config.navcolor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.news_favorite_title)).setText(ActivityUtil.isNull(title) ? "" : title);
		findViewById(R.id.news_favorite_back).setOnClickListener(this);

		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("moduleid", ActivityUtil.isNull(moduleid) ? "" : moduleid);
			bundle.putString("scopeid", ActivityUtil.isNull(scopeid) ? "" : scopeid);
			bundle.putString("title", ActivityUtil.isNull(title) ? "" : title);
			DocFavoriteFragment fragment = new DocFavoriteFragment();
			favorite = fragment;
			fragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.news_favorite_content, fragment);
			ft.commit();
		}
	}

	/** the list page, until it was first shown */
	private DocFavoriteFragment favorite;

	/**
	 * DocFavoriteFragment loads when it is told it is the page shown (setUserVisibleHint while visible),
	 * as DocumentFragment's ViewPager does; here it is the only page, shown once the screen resumes.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// posted: the page counts as visible once the window is attached
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (favorite != null && favorite.isVisible()) {
					favorite.setUserVisibleHint(true);
					favorite = null;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.news_favorite_back) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
