/*
 * Lets the user fill a search box by voice: a button click checks that a speech recognizer exists
 * and launches it, and the recognized phrases come back through onActivityResult, which the owning
 * screen must call itself. The phrases are listed in a popup under the button, and picking one
 * writes it into the edit box, runs the activity's search and closes the popup. The popup field is
 * set when results arrive and read by the item listener.
 */
package com.calvivik.view.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.MainContacts;
import com.calvivik.view.MainNews;
import com.calvivik.view.MainWorkflow;
import com.calvivik.view.ModuleTabActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VoiceUtil implements OnClickListener {  
  //语音识别的请求识别 
  private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234; 
  private BaseActivity activity;
  private ImageButton voicebtn;//声音按钮
  private EditText keytext;//声音识别返回后，保存编辑框
  private String mess;//点击按钮之后的提示语
  /**
   * Created anew for each successful result; stays null until the first one arrives.
   */
  private PopupWindow pw;
  public VoiceUtil(BaseActivity activity, ImageButton imageButton,
      EditText keytext, String message) {
    super();
    this.activity = activity;
    voicebtn = imageButton;
    // The helper starts handling clicks as soon as it is constructed.
    voicebtn.setOnClickListener(this);
    mess = message;
    this.keytext = keytext;
  }
  /**
   * 启动常规语音识别程序，开始识别过程
   */
  private void startVoiceRecognitionActivity()
  {
    //用REcognizerIntent.ACTION_RECOGNIZE_SPEECH给Intent传递一个"识别语音并转换成文本"的的意向
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      
      //它的语言模型为自由形式
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      //这个参数为你要传递的语音提示
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT, mess);
      // For these three tab pages, when the tab host exists, the request is started from the host,
      // so the result reaches the host and must be forwarded from there.
      if(ModuleTabActivity.moduleTabActivity != null && (activity instanceof MainWorkflow || activity instanceof MainContacts || activity instanceof MainNews)){
    	  ModuleTabActivity.moduleTabActivity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
      } else {
    	  activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
      }
  }
public void onClick(View v) {
	// 检测是否支持语音识别
    PackageManager pm = activity.getPackageManager();
    // Checking first avoids launching on devices with no recognizer, where the start call would
    // throw ActivityNotFoundException.
    List<ResolveInfo> activities = pm.queryIntentActivities(
  new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    if (activities.size() != 0)
    {
    	startVoiceRecognitionActivity();
    }
    else
    {
    	activity.DisplayToast(activity.getResources().getString(R.string.no_search_engine));
    }

}
/**
 * Calls with any other request code, or with a result other than OK, are ignored.
 */
public void onActivityResult(int requestCode,int resultCode,Intent data){
	// 检测并处理语音识别的返回结果
	if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
	{
	  if (activity.RESULT_OK == resultCode)
	  {
	    
	    //取得语音的字符
	    ArrayList<String> results = data.getStringArrayListExtra(
	    	RecognizerIntent.EXTRA_RESULTS);
	    ListView list = new ListView(activity);
	    pw = new PopupWindow(list,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
	    // Giving the popup a background lets it close on an outside touch or on back.
	    pw.setBackgroundDrawable(new BitmapDrawable());
	    pw.setFocusable(true);
	    list.setAdapter(new MainListAdaper(results));
	    // Drops below the voice button at full width and only as tall as its rows need.
	    pw.showAsDropDown(voicebtn, 0, 0);
	    list.setOnItemClickListener(new VoiceOnItemClickListener());
	    
	    
	  }
	}
	
}
 /**
  * Shows one recognized phrase per row, in the recognizer's order; getItem and getItemId return no
  * data, so the click listener reads each phrase from its row view.
  */
 class MainListAdaper extends BaseAdapter {
		 List<String> strs;
		MainListAdaper(List<String> strs) {
			this.strs = strs;
		}
		public int getCount() {
			return strs.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			View view = layoutInflater.inflate(R.layout.voice_list_item,
					null);
			TextView ItemText = ((TextView) view.findViewById(R.id.ItemText));
			ItemText.setText(strs.get(position));
			return view;
		}
	};
	public class VoiceOnItemClickListener implements OnItemClickListener{

		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			
			// The phrase has to be in the edit box before doSearch runs, and the popup closes
			// last.
			TextView ItemText = ((TextView) v.findViewById(R.id.ItemText));
			keytext.setText(ItemText.getText().toString());
			activity.doSearch();
			pw.dismiss();
			
		}
		
	}
  
}
