/*
 * Edits a sign-off message in a bottom panel. The text is prefilled from the "markmsg" extra, and
 * a collapsible list offers common phrases parsed from the "phrase" extra's JSON. Tapping a phrase
 * closes the list and appends the phrase's value to the text. The confirm view returns the text
 * under "markmsg" with RESULT_OK. The close view and the back key finish without setting a result.
 * onCreate must call initData before setPhaseData, because the adapter and the panel height are
 * built from the phases list that initData fills.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Phase;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.widget.BottomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubMigSignActivity extends BaseActivity implements OnClickListener {
	
	
	public EditText signContent;
	
	private ListView usuallyView;
	
	private String markmsg,phrase;
	/**
	 * Filled only by initData. It stays empty when the extra is missing, and it keeps any items
	 * parsed before a JSON error.
	 */
	private List<Phase> phases = new ArrayList<Phase>(1);
	
	private TextView pop_title;
	private ImageView title_flag;
	
	/**
	 * Phrase panel shown or hidden by the title and arrow toggle, and hidden again after a phrase
	 * is picked.
	 */
	private View scroll_select;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flow);
		this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		findViewById(R.id.bottom_operation).setVisibility(View.VISIBLE);
		findViewById(R.id.first).setVisibility(View.VISIBLE);
		findViewById(R.id.first).setOnClickListener(this);
		findViewById(R.id.work_flow_id).setOnClickListener(this);
		findViewById(R.id.pop_top_close).setVisibility(View.GONE);
		findViewById(R.id.linearlay_content).setOnClickListener(this);
		usuallyView = (ListView)findViewById(R.id.select_linearlayout);
		signContent=(EditText)findViewById(R.id.sign_content);
		
		pop_title = (TextView)findViewById(R.id.pop_title);
		title_flag=(ImageView)findViewById(R.id.title_flag);
		
		scroll_select = findViewById(R.id.scroll_select);
		
		// The title and the arrow share one toggle. GONE becomes VISIBLE with the up arrow; any
		// other state, INVISIBLE included, becomes GONE with the down arrow.
		OnClickListener onclickListener = new OnClickListener() {
			@Override
			public void onClick(View btn) {
				if(scroll_select.getVisibility()==View.GONE){
					scroll_select.setVisibility(View.VISIBLE);
					title_flag.setImageResource(R.drawable.flag_up);
				}else{
					scroll_select.setVisibility(View.GONE);
					title_flag.setImageResource(R.drawable.flag_down);
				}
			}
		};
		
		pop_title.setOnClickListener(onclickListener);
		title_flag.setOnClickListener(onclickListener);
		
		initData();
		setPhaseData();
	}
	
	private void setPhaseData() {
		// Above three phrases, the panel height is fixed at three times notify_offset; with three
		// or fewer it keeps its layout height.
		if(phases != null && phases.size() > 3){
			scroll_select.getLayoutParams().height=3*getResources().getDimensionPixelSize(R.dimen.notify_offset);
		}
		usuallyView.setAdapter(new PhaseAdapter(phases));
		usuallyView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside the list are ignored.
				if(phases == null || position >= phases.size()){
					return;
				}
				Phase phase = phases.get(position);
				scroll_select.setVisibility(View.GONE);
				title_flag.setImageResource(R.drawable.flag_down);
				String text = getSignContentText();
				if(text == null){
					text = "";
				}
				// Empty text is replaced by the phrase; otherwise the phrase goes on a new line.
				// For example, "Agree" plus "OK" becomes "Agree\nOK".
				if("".equals(text)){
					signContent.setText(phase.getValue());
				}else{
					text = text +"\n" + phase.getValue();
					signContent.setText(text);
				}
				// Puts the cursor after the inserted text so typing continues at the end.
				setEditCureLast(signContent);
			}
		});
	}
	
	private void initData() {
		markmsg = getIntent().getStringExtra("markmsg");
		// A null extra leaves the field as laid out.
		if(markmsg != null){
			signContent.setText(markmsg);
			setEditCureLast(signContent);
		}
		phrase = getIntent().getStringExtra("phrase");
		
		if(phrase != null && !"".equals(phrase)){
			try {
				// The extra is expected to hold {"phrases":[{"name":...,"value":...}]}. The name
				// is listed and the value is inserted. A JSON error stops the loop but keeps the
				// items already added.
				JSONArray phraseArray = new JSONObject(phrase).getJSONArray("phrases");
				for (int i = 0; i < phraseArray.length(); i++) {
					JSONObject item = phraseArray.getJSONObject(i);
					Phase phase = new Phase();
					phase.setName(ActivityUtil.getDataFromJson(item, "name"));
					phase.setValue(ActivityUtil.getDataFromJson(item, "value"));
					phases.add(phase);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}


	private String getSignContentText() {
		String text = this.signContent.getText().toString();
		return text==null?"":text;
	}



	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setting a result, so the caller gets the default canceled result.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// Hides the soft keyboard before closing. A focused view is needed to supply the window
		// token.
		if( imm != null && imm.isActive() && getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
		// The exit animation must be set after super.finish to take effect.
		this.overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out1);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break here: confirm stores the text and falls through to finish. The close view only
		// finishes. Clicks on linearlay_content match no case and do nothing.
		case R.id.first:
				Intent intent = new Intent();
				intent.putExtra("markmsg",getSignContentText());
				setResult(RESULT_OK,intent);
		case R.id.work_flow_id:
			finish();
			break;
		}
	}
	

	
	/**
	 * Moves the cursor to the end. This only happens when the text is Spannable, as an EditText's
	 * Editable is.
	 */
	private void setEditCureLast(EditText edittext){
		CharSequence text = edittext.getText();
        if (text != null) {
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
	}
	
	class PhaseAdapter extends SwipeBaseAdapter {
		public PhaseAdapter(List datas) {
			this.datas = datas;
		}
		
		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			if(itemView==null){
				itemView=View.inflate(SubMigSignActivity.this, R.layout.phase, null);
			}
			Phase phase= (Phase) datas.get(position);
			// Only the last row gets setNeedDraw(false). Recycled rows must be reset both ways, or
			// a former last row would keep its flag.
			if(position==this.getCount()-1){
				((BottomTextView) itemView).setNeedDraw(false);
			}else{
				((BottomTextView) itemView).setNeedDraw(true);
			}
			((BottomTextView) itemView).setText(phase.getName());
			return itemView;
		}
	}
}
