/*
 * Shows a list of document names parsed from a JSON array passed in the "dosJson" extra. Each
 * element supplies a "name" and a "url". Tapping a name opens WebViewDialogActivity with that url
 * and closes this screen. The close button and Back also just finish.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.bean.DocmentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDocActivity extends Activity {
	/**
	 * Filled only by initData. The adapter and the click handler index into it by list position.
	 */
	private List<DocmentBean> docments = new ArrayList<>(1);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_for_workflow);
		// The list is filled before initView attaches the adapter, so the first layout already has
		// every document.
		initData();
		initView();
	}

	private void initView() {
		ListView poplist = (ListView) findViewById(R.id.poplist);
		poplist.setAdapter(new SelectAdapter());
		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// The list position maps straight to the parsed document at the same index.
				String url = docments.get(position).getUrl();
				Intent intent = new Intent(SelectDocActivity.this,WebViewDialogActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				// Finishing right after starting the web screen means Back from there skips this
				// list.
				SelectDocActivity.this.finish();
			}
		});
		Button pop_close = (Button) findViewById(R.id.pop_close);
		// 返回按钮
		pop_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDocActivity.this.finish();
			}
		});
	}

	private void initData() {
		String dosJson = getIntent().getStringExtra("dosJson");
		// A missing or empty extra leaves the list empty, so the screen shows no rows.
		if (dosJson == null || "".equals(dosJson)) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray(dosJson);
			JSONObject workFlowJsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				workFlowJsonObject = jsonArray.getJSONObject(i);
				DocmentBean bean = new DocmentBean();
				bean.setName(getDataFromJson(workFlowJsonObject, "name"));
				bean.setUrl(getDataFromJson(workFlowJsonObject, "url"));
				// Elements are added in array order. If the JSON is malformed, parsing stops and
				// the entries read before the error are kept.
				docments.add(bean);

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return docments.size();
		}

		@Override
		public Object getItem(int position) {
			return docments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public SelectAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and the recycled view is ignored.
			View view = View.inflate(SelectDocActivity.this,
			                         R.layout.popup_for_workflow, null);
			TextView content_tw = (TextView) view.findViewById(R.id.content);
			content_tw.setText(docments.get(position).getName());

			return view;
		}
	}

	private String getDataFromJson(JSONObject json, String name) {
		try {
			// A missing or non-convertible key yields "", so the name or url is blank.
			return json.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen and opens nothing.
		finish();
	}
}
