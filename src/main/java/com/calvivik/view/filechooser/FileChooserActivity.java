/*
 * Lets the user pick a file by browsing from external storage, or from the app's files directory
 * when external storage is missing. Each directory shows its visible entries with folders first.
 * Tapping a folder re-lists it through show. Tapping a file finishes the activity with RESULT_OK
 * and the file's Uri. Back climbs toward the starting directory and cancels once it is reached.
 */
package com.calvivik.view.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择文件：从外部存储的根目录起浏览，点目录进入，点文件把它的 file:// Uri 作为结果返回；返回键回到上一级。
 */
public class FileChooserActivity extends Activity {

	private File root;
	private File current;
	/**
	 * Holds the entries in display order. Adapter position i corresponds to files.get(i), so show
	 * must rebuild both together or clicks would pick the wrong file.
	 */
	private final List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		pathView.setPadding(24, 16, 24, 16);
		layout.addView(pathView);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					Intent data = new Intent();
					data.setData(Uri.fromFile(f));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
		root = Environment.getExternalStorageDirectory();
		if (root == null || !root.exists()) {
			root = getFilesDir();
		}
		show(root);
	}

	private void show(File dir) {
		current = dir;
		pathView.setText(dir.getAbsolutePath());
		files.clear();
		// listFiles returns null for a directory that cannot be read; the view is then shown empty
		// instead of failing.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Directories sort before files, and names within each group compare
					// case-insensitively. For example, the order is Docs/, music/, a.txt, B.pdf.
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : children) {
				if (!f.isHidden()) {
					files.add(f);
				}
			}
		}
		adapter.clear();
		for (File f : files) {
			// The trailing slash marks folders only in the label. The click handler takes the real
			// File from files.
			adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back stops at root even when root has a parent, so it cannot climb above the starting
		// directory. At root, or with no parent, it cancels the activity.
		if (current != null && !current.equals(root) && current.getParentFile() != null) {
			show(current.getParentFile());
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}
}
