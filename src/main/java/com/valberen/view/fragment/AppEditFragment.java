/*
 * Lists all apps from the saved shown and hidden lists in one multiple-choice ListView, shown ones
 * first and checked. load rebuilds items and labels in the same order, so row index i always means
 * items.get(i). Each tap calls save, which splits the rows by checked state back into the two
 * files and sets a preference flag; onNewResume reloads from the files.
 */
package com.valberen.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.ObjectToFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑首页应用：勾选的应用显示在应用页（SHOW_APP_DATA），去掉勾选的移到"更多"（HIDE_APP_DATA）。
 */
public class AppEditFragment extends BaseFragment {

	private ListView listView;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private final List<String> labels = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static AppEditFragment newInstance() {
		return new AppEditFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		listView = new ListView(getActivity());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, labels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				save();
			}
		});
		load();
		return listView;
	}

	@SuppressWarnings("unchecked")
	private void load() {
		items.clear();
		labels.clear();
		List<MenuItem> show = (List<MenuItem>) ObjectToFile.readObject(ObjectToFile.SHOW_APP_DATA);
		List<MenuItem> hide = (List<MenuItem>) ObjectToFile.readObject(ObjectToFile.HIDE_APP_DATA);
		// With neither file written yet, the application's navigation items become the shown list.
		if (show == null && hide == null && EMobileApplication.navItems != null) {
			show = new ArrayList<MenuItem>(EMobileApplication.navItems);
		}
		int shown = 0;
		if (show != null) {
			for (MenuItem item : show) {
				// The "more" entry is skipped, so save never writes it into either file.
				if (item != null && !"more".equals(item.id)) {
					items.add(item);
					shown++;
				}
			}
		}
		if (hide != null) {
			for (MenuItem item : hide) {
				if (item != null && !"more".equals(item.id)) {
					items.add(item);
				}
			}
		}
		for (MenuItem item : items) {
			// Falls back to lable, then to an empty string, so every item adds exactly one label
			// and rows stay aligned with items.
			labels.add(item.label != null ? item.label : (item.lable == null ? "" : item.lable));
		}
		adapter.notifyDataSetChanged();
		for (int i = 0; i < items.size(); i++) {
			// Only rows from the shown list start checked, e.g. 3 shown and 2 hidden items check
			// rows 0 to 2.
			listView.setItemChecked(i, i < shown);
		}
	}

	private void save() {
		ArrayList<MenuItem> show = new ArrayList<MenuItem>();
		ArrayList<MenuItem> hide = new ArrayList<MenuItem>();
		for (int i = 0; i < items.size(); i++) {
			if (listView.isItemChecked(i)) {
				show.add(items.get(i));
			} else {
				hide.add(items.get(i));
			}
		}
		ObjectToFile.writeObject(show, ObjectToFile.SHOW_APP_DATA);
		ObjectToFile.writeObject(hide, ObjectToFile.HIDE_APP_DATA);
		EMobileApplication.mPref.edit().putBoolean("notifyAppAdapterData", true).commit();
	}

	@Override
	public void onNewResume() {
		// load needs the list and its adapter, which exist only after onCreateView.
		if (listView != null) {
			load();
		}
	}
}
