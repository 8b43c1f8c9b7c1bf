/*
 * Hosts a drill-down document directory browser in a child fragment container, with a breadcrumb
 * trail above it. Each selected DocDirBean is appended to directoryBeans and pushed as a new
 * DirectoryItemFragment whose tag and back stack name are the bean's id. The bean list and the
 * child back stack therefore grow together, with the root entry "maindirect" first. Breadcrumb
 * clicks pop the stack and trim the list to the same depth. currentTag tracks the visible level so
 * activity results can be forwarded to it.
 */
package com.valberen.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.valberen.view.fragment.DirectoryItemFragment.Callbacks;
import com.valberen.view.fragment.DocumentFragment.OnCapitalListener;
import com.calvivik.view.R;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.base.DocBaseFragment.OnClickSearchListener;
import com.calvivik.view.bean.DocDirBean;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;

public class DocDirectoryFragment extends DocBaseFragment implements
		OnCapitalListener, Callbacks,OnClickListener {
	private View rootView;
	private boolean isFirst;
	private FragmentManager mFragmentManager;
	/**
	 * Tag of the DirectoryItemFragment now shown: "maindirect" for the root, otherwise the id of
	 * the last opened bean; getCurrentFragment looks the fragment up by it.
	 */
	private String currentTag;
	/**
	 * Beans for the levels opened below the root, in order; position i matches child back stack
	 * entry i + 1, since entry 0 is the root level.
	 */
	private ArrayList<DocDirBean> directoryBeans;
	private   LinearLayout directoryLayout;
    private View sup_search;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated once and reused when the fragment's view is recreated; the parent
		// removal below detaches it from its previous container so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.doc_directory_layout, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The breadcrumb list starts empty on every view creation, matching the fresh root level
		// pushed below.
		directoryBeans = new ArrayList<DocDirBean>();
		directoryLayout = (LinearLayout) findViewById(R.id.doc_directory);
		directoryLayout.setOnClickListener(this);
		mFragmentManager = getChildFragmentManager();
		// Any levels kept from an earlier view are dropped so the stack matches the empty trail.
		mFragmentManager.popBackStack("maindirect",
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// The root level gets an empty string as its third argument and is tagged and stack-named
		// "maindirect", so the root breadcrumb can read entry 0's name back.
		mFragmentManager
				.beginTransaction()
				.add(R.id.doc_dirtory_content,
						new DirectoryItemFragment(moduleid, scopeid, "", this),
						"maindirect").addToBackStack("maindirect")
				.commit();
		currentTag = "maindirect";
		sup_search = findViewById(R.id.sup_search);
        sup_search.setOnClickListener(this);
		return rootView;
	}

	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Replace rather than add keeps one level in the container; the tag doubles as the back stack
	 * name so getCurrentFragment can find the level and breadcrumb clicks can read it back.
	 */
	private void replaceFragment(String fragmentTags) {
		DirectoryItemFragment itemFragment = new DirectoryItemFragment(
				moduleid, scopeid, fragmentTags, this);
		mFragmentManager.beginTransaction()
				.replace(R.id.doc_dirtory_content, itemFragment, fragmentTags)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(fragmentTags)
				.commit();

	}

	@Override
	public void onFileSelected(DocDirBean mDocType) {
		// A null selection leaves the trail, the stack and currentTag unchanged and only shows an
		// error toast.
		if (mDocType != null) {
			directoryBeans.add(mDocType);
			currentTag = mDocType.getId();
			replaceFragment(currentTag);
			// 加载完整更新选中的目录
			updateDirecoryView();

		} else {
			Toast.makeText(getActivity(), R.string.error_selecting_file,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach this parent fragment and are handed on to the level found through
		// currentTag; they are dropped if no fragment has that tag.
		DirectoryItemFragment mCurrentFragment = getCurrentFragment();
		if (mCurrentFragment != null) {
			mCurrentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Rebuilds the whole breadcrumb from directoryBeans: a fixed root cell, then one cell per bean
	 * via addRootView. With beans [A, B] it draws root > A > B, and only B's separator is left
	 * transparent.
	 */
	private void updateDirecoryView() {
		directoryLayout.removeAllViews();
		LinearLayout linearLayout = new LinearLayout(getActivity());
		directoryLayout.addView(linearLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		TextView textView = new TextView(getActivity());
		textView.setPadding(
				ActivityUtil.convertDpToPixel(getActivity(), 5f), 0, 0, 0);
		textView.setBackgroundColor(getResources().getColor(
				R.color.doc_directory_text_bg));
		textView.setGravity(Gravity.CENTER);
		textView.setText("目录");
		linearLayout.addView(textView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.directory_split);
		linearLayout.addView(imageView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The root separator is filled only when cells follow it; with an empty trail the root
		// cell's own background is cleared instead.
		if (directoryBeans.size() > 0) {
			imageView.setBackgroundColor(getResources().getColor(
					R.color.doc_directory_text_bg));
			for (int i = 0; i < directoryBeans.size(); i++) {
				DocDirBean item = directoryBeans.get(i);
				addRootView(item, i == directoryBeans.size() - 1 ? true : false);
			}
		} else {
			linearLayout.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going to the root: entry 0's name becomes currentTag, and popBackStack with id 1
				// inclusive removes the levels above the root entry, which is kept.
				directoryBeans.clear();
				currentTag = mFragmentManager.getBackStackEntryAt(0).getName();
				mFragmentManager.popBackStack(1,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				updateDirecoryView();
			}
		});
	}

	/**
	 * Appends one breadcrumb cell for mDocType; isLast is true only for the final bean, whose
	 * separator stays transparent.
	 */
	private void addRootView(final DocDirBean mDocType, boolean isLast) {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		directoryLayout.addView(linearLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		TextView textView = new TextView(getActivity());
		textView.setPadding(
				ActivityUtil.convertDpToPixel(getActivity(), 5f), 0, 0, 0);
		textView.setBackgroundColor(getResources().getColor(
				R.color.doc_directory_text_bg));
		textView.setGravity(Gravity.CENTER);
		textView.setText(mDocType.getCategoryname());
		linearLayout.addView(textView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.directory_split);
		linearLayout.addView(imageView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (isLast) {
			imageView.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		} else {
			imageView.setBackgroundColor(getResources().getColor(
					R.color.doc_directory_text_bg));
		}
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With beans [A, B, C] and stack [maindirect, A, B, C] (size 4), clicking A gives
				// indexOf 0. currentTag becomes entry 1's name, A's id. Since 4 > 2, entries from
				// id 2 up are popped inclusive, B and C are removed and the trail redraws as root
				// > A. Clicking the last bean does nothing, because indexOf equals size - 1.
				int indexOf = directoryBeans.indexOf(mDocType);
				if (indexOf != -1) {
					if (indexOf < directoryBeans.size() - 1) {
						int size = mFragmentManager.getBackStackEntryCount();
						currentTag = mFragmentManager.getBackStackEntryAt(
								indexOf + 1).getName();
						if (size > indexOf + 2) {
							mFragmentManager.popBackStack(indexOf + 2, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							for (int i = directoryBeans.size() - 1; i > indexOf; i--) {
								directoryBeans.remove(i);
							}
							updateDirecoryView();
						}

					}
				}
			}
		});

	}

	private DirectoryItemFragment getCurrentFragment() {
		if (mFragmentManager != null) {
			DirectoryItemFragment fragment = (DirectoryItemFragment) mFragmentManager
					.findFragmentByTag(currentTag);
			return fragment;
		} else {
			return null;
		}
	}

	@Override
	public void setSearchLisObject(OnClickSearchListener onClickSearchListener) {
		// Only the first listener is kept; later calls are ignored while one is set.
		if (this.onClickSearchListener == null) {
			this.onClickSearchListener = onClickSearchListener;
		}  
	}

	@Override
	public void onClick(View v) {
		// This fragment also listens to directoryLayout, but only the search view's id is acted
		// on.
		if(v.getId() == R.id.sup_search){
			if(onClickSearchListener !=null){
				onClickSearchListener.onClickSearchListener();
			}
		}
	}
}
