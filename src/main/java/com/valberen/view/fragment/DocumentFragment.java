/*
 * Builds a document screen with up to three tab pages (home, category directory and favorites)
 * shown in a ViewPager and switched by a bottom radio group. onCreateView reads a tab order from a
 * JSON string in the shared config, adds the matching page fragments in that order and labels the
 * radio buttons at the same positions. It then hides unused buttons and attaches a pager adapter
 * that serves pages straight from the shared fragments list. Every page gets the same module and
 * scope arguments and this fragment as its search listener, so a search click on any page opens
 * the search activity, as does an item in the header popup menu.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvivik.view.DocSuperSearchActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;

public class DocumentFragment extends BaseFragment implements
		DocBaseFragment.OnClickSearchListener, View.OnClickListener {

	private ViewPager mViewPager;
	private TabFragmentPagerAdapter mAdapter;
	private Activity activity;
	private PopupWindow menPop;
	private View menu;
	private MenuWorkAdapter adapter;
	/**
	 * Filled by onCreateView and read by the pager adapter and onActivityResult; list index equals
	 * pager page index, which the radio buttons map to.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private RadioButton doc_main_rb1, doc_main_rb2, doc_main_rb3;
	/**
	 * Parsed tab order from config, or null when the config is empty or unparsable.
	 */
	private JSONArray orderTablist;
	private View rootView;

	public static final BaseFragment newInstance() {
		DocumentFragment fragment = new DocumentFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.document_main, container, false);
		findViewById(R.id.doc_head).setBackgroundColor(Constants.config.navcolor);
		activity = getActivity();
		View menu_layout = findViewById(R.id.menu_layout);
		menu_layout.setVisibility(View.VISIBLE);
		menu = findViewById(R.id.menu);
		menu_layout.setOnClickListener(this);

		doc_main_rb1 = (RadioButton) findViewById(R.id.doc_main_rb1);
		doc_main_rb2 = (RadioButton) findViewById(R.id.doc_main_rb2);
		doc_main_rb3 = (RadioButton) findViewById(R.id.doc_main_rb3);
		findViewById(R.id.top_back).setOnClickListener(this);
		((TextView)findViewById(com.lorsalin.error.R.id.title)).setText(DocumentFragment.this.title);
		// The view can be created again for the same fragment instance, so the list is emptied
		// first to avoid appending a second set of pages.
		fragments.clear();
		orderTablist = getOrderTablist();
		// One Bundle is shared by all three pages, so each receives the same moduleid and scopeid.
		Bundle bundle = new Bundle();
		bundle.putString("moduleid", moduleid);
		bundle.putString("scopeid", scopeid);
		DocCapitalFragment capital = new DocCapitalFragment();
		capital.setSearchLisObject(this);
		capital.setArguments(bundle);

		DocDirectoryFragment directory = new DocDirectoryFragment();
		directory.setSearchLisObject(this);
		directory.setArguments(bundle);
		DocFavoriteFragment favorite = new DocFavoriteFragment();
		favorite.setSearchLisObject(this);
		favorite.setArguments(bundle);
		if (orderTablist != null && orderTablist.length() > 0) {

			Drawable drawable1 = getResources().getDrawable(
					R.drawable.doc_capital_view_rg_bg);
			Drawable drawable2 = getResources().getDrawable(
					R.drawable.doc_directory_view_rg_bg);
			Drawable drawable3 = getResources().getDrawable(
					R.drawable.doc_favorite_view_rg_bg);
			try {
				// Each known name appends its page, and position i picks the button to label: 0 is
				// rb1, 1 is rb2, any other index is rb3. For ["category","home"] the directory
				// becomes page 0 on rb1 and the home page becomes page 1 on rb2.
				for (int i = 0; i < orderTablist.length(); i++) {

					if (orderTablist.get(i).toString().equals("home")) {
						fragments.add(capital);
						if(i==0){
							doc_main_rb1.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
							doc_main_rb1.setText(getResources().getString(
									R.string.doc_home_page));
						}else if(i==1){
							doc_main_rb2.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
							doc_main_rb2.setText(getResources().getString(
									R.string.doc_home_page));
						}else{
							doc_main_rb3.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
							doc_main_rb3.setText(getResources().getString(
									R.string.doc_home_page));
						}
					} else if (orderTablist.get(i).toString()
							.equals("collection")) {
						fragments.add(favorite);
						if(i==0){
							doc_main_rb1.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
							doc_main_rb1.setText(getResources().getString(
									R.string.doc_favorite_directory));
						}else if(i==1){
							doc_main_rb2.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
							doc_main_rb2.setText(getResources().getString(
									R.string.doc_favorite_directory));
						}else{
							doc_main_rb3.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
							doc_main_rb3.setText(getResources().getString(
									R.string.doc_favorite_directory));
						}
					} else if (orderTablist.get(i).toString()
							.equals("category")) {
						fragments.add(directory);
						if(i==0){
							doc_main_rb1.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
							doc_main_rb1.setText(getResources().getString(
									R.string.doc_home_directory));
						}else if(i==1){
							doc_main_rb2.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
							doc_main_rb2.setText(getResources().getString(
									R.string.doc_home_directory));
						}else{
							doc_main_rb3.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
							doc_main_rb3.setText(getResources().getString(
									R.string.doc_home_directory));
						}
					}
				}
			} catch (Exception e) {
				// If reading any entry throws, the three pages are appended in the default order
				// home, directory, favorites.
				fragments.add(capital);
				fragments.add(directory);
				fragments.add(favorite);
			}

		} else {
			fragments.add(capital);
			fragments.add(directory);
			fragments.add(favorite);
		}
		
		// Button visibility follows the page count: 1 shows rb1, 2 shows rb1 and rb2, and any
		// other count shows all three.
		if(fragments.size()==1){
			doc_main_rb1.setVisibility(View.VISIBLE);
			doc_main_rb2.setVisibility(View.GONE);
			doc_main_rb3.setVisibility(View.GONE);
		}else if(fragments.size()==2){
			doc_main_rb1.setVisibility(View.VISIBLE);
			doc_main_rb2.setVisibility(View.VISIBLE);
			doc_main_rb3.setVisibility(View.GONE);
		}else{
			doc_main_rb1.setVisibility(View.VISIBLE);
			doc_main_rb2.setVisibility(View.VISIBLE);
			doc_main_rb3.setVisibility(View.VISIBLE);
		}
		
		// Must run after the list is filled, because the offscreen page limit is taken from its
		// size.
		setViewPageAdapter();
		bottomGroup = (RadioGroup) findViewById(R.id.doc_main_ll_bottom_tab);

		bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a page index and scrolls there with animation.
				switch (checkedId) {
				case R.id.doc_main_rb1:
					mViewPager.setCurrentItem(0, true);
					break;

				case R.id.doc_main_rb2:
					mViewPager.setCurrentItem(1, true);

					break;
				case R.id.doc_main_rb3:
					mViewPager.setCurrentItem(2, true);
					break;

				default:
					break;
				}

			}
		});
		return rootView;
	}

	private RadioGroup bottomGroup;

	/**
	 * Reads the outer fragments list directly, so getItem hands back the same instances created in
	 * onCreateView.
	 */
	class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the page currently showing before the base handling; mViewPager
		// is only set once the view has been created.
		fragments.get(mViewPager.getCurrentItem()).onActivityResult(
				requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setViewPageAdapter() {
		mViewPager = (ViewPager) findViewById(R.id.doc_main_mViewPager);

		mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// A limit equal to the page count keeps every page alive, so switching tabs does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(fragments.size());
		
	}

	/**
	 * Lookups go through rootView, so this only works after onCreateView has inflated and stored
	 * it.
	 */
	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Lets a page receive the listener it calls when its search control is tapped.
	 */
	public interface OnCapitalListener {
		public void setSearchLisObject(DocBaseFragment.OnClickSearchListener listener);
	}

	
	@Override
	public void onClickSearchListener() {
		// Opens the search activity with this screen's module, scope and title.
		Intent intent = new Intent(getActivity(), DocSuperSearchActivity.class);
		intent.putExtra("moduleid", moduleid);
		intent.putExtra("scopeid", scopeid);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout:
			showMenuPop();
			break;
		case R.id.top_back:
			// The back control closes the whole hosting activity, not just this fragment.
			activity.finish();
			break;
		}
	}

	private void showMenuPop() {
		// The popup and its list are built on the first call only, then reused on later calls.
		if (menPop == null) {
			View view4 = View.inflate(activity, R.layout.menu_layout, null);
			ListView listview = (ListView) view4.findViewById(R.id.listview);
			if (menuDatas.size() == 0 || menuDatas == null) {
				// With no menu entries, a single search entry with id 1 is added.
				WorkCenterMenuBean bean = new WorkCenterMenuBean();
				bean.setTitle(getString(R.string.search_document));
				bean.setIcon(R.drawable.work_center_super_search_icon);
				bean.setId(1);
				menuDatas.add(bean);
			}
			adapter = new MenuWorkAdapter(activity,
					menuDatas);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(activity,
							DocSuperSearchActivity.class);
					intent.putExtra("moduleid",
							moduleid);
					intent.putExtra("scopeid",
							scopeid);
					// Unlike onClickSearchListener, the title passed is the clicked menu item's
					// title.
					intent.putExtra("title", menuDatas.get(position).getTitle());
					activity.startActivity(intent);

					if (menPop != null) {
						menPop.dismiss();
					}
				}
			});
			// Height is item height times entry count plus the arrow height; with a 40px item, one
			// entry and a 10px arrow it is 50px.
			int menhight = getResources().getDimensionPixelSize(
					R.dimen.my_fragment_pop_item_height)
					* menuDatas.size()
					+ getResources().getDimensionPixelSize(
							R.dimen.my_fragment_arrow_height);// 内容的高度
			// Width comes from a fixed dimension; the final true makes the popup focusable.
			menPop = new PopupWindow(view4, getResources()
					.getDimensionPixelSize(R.dimen.my_fragment_pop_width),
					menhight, true);
			menPop.setOutsideTouchable(false);
			menPop.setBackgroundDrawable(new BitmapDrawable());
		}
		int height_offset = getResources().getDimensionPixelSize(
				R.dimen.create_offset_heith);
		// Anchored below the menu view and moved up by the offset dimension on every show.
		menPop.showAsDropDown(menu, 0, -height_offset);
	}

	

	private JSONArray getOrderTablist() {
		try {
			// A null or empty config string yields null, and so does text that fails to parse or
			// an empty array "[]", since get(0) then throws and is caught below.
			if (Constants.config.docOrderedlist == null
					|| Constants.config.docOrderedlist.length() == 0) {
				return null;
			} else {
				JSONArray jsonArray = new JSONArray(
						Constants.config.docOrderedlist);
				Log.v("DocumentFragment", jsonArray.get(0).toString());
				return jsonArray;
			}
		} catch (Exception e) {
			return null;
		}

	}

}
