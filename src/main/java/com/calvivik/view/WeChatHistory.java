/*
 * Shows chat history as pages switched by a radio group: recent contacts, rooms of type "group"
 * and rooms of type "room", plus a notice row with the latest broadcast message. The lists and the
 * notice row are rebuilt from the local database in onResume, so each return to this screen shows
 * current data. Tapping the notice row opens WeChatBroastCastActivity.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvivik.view.adapter.HistoryContactAdapter;
import com.calvivik.view.adapter.HistoryGroupAdapter;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.widget.WexinViewGroup;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WeChatHistory extends Activity {
    private WexinViewGroup viewAnimator;
    private RadioGroup history_group;
    private ListView contactListView,qunListView,zuListView;
    private View broastcastLayout;
    private TextView chatContent;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.wechat_history_layout);
        viewAnimator = (WexinViewGroup) findViewById(R.id.history_viewAnimator);
        history_group = (RadioGroup) findViewById(R.id.history_radiogroup);
        // rb1 is checked before the listener is attached, so this initial selection does not
        // trigger a page snap.
        history_group.check(R.id.rb1);
        history_group.setOnCheckedChangeListener(onCheckedChangeListener);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatHistory.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Only looks up views and wires the notice click; loading the data waits for onResume.
        initMainView();
        
    }
    private void initMainView() {
        contactListView = (ListView) findViewById(R.id.history_contact_listview);
        qunListView = (ListView) findViewById(R.id.history_qun_listview);
        zuListView = (ListView) findViewById(R.id.history_zu_listview);
        broastcastLayout=findViewById(R.id.broastcast_layout);
        chatContent = (TextView) findViewById(R.id.chat_content);
        
        broastcastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeChatHistory.this, WeChatBroastCastActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the broadcast screen is already in the task,
                // the activities above it are closed rather than stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WeChatHistory.this.startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onResume() {
       // Runs on every resume, so the lists reflect messages received while another screen was in
       // front; each list gets a fresh adapter.
       ArrayList<Map<String,String>> listContact = SQLTransaction.getInstance().queryContactPeople();
       HistoryContactAdapter adapter = new HistoryContactAdapter(listContact, WeChatHistory.this);
       contactListView.setAdapter(adapter);
       
       // The strings "group" and "room" choose which kind of room each list shows.
       ArrayList<ChatGroupBean> qunList = SQLTransaction.getInstance().queryContactRoom("group");
       HistoryGroupAdapter groupAdapterQun = new HistoryGroupAdapter(qunList, WeChatHistory.this);
       qunListView.setAdapter(groupAdapterQun);
       
       ArrayList<ChatGroupBean> zuList = SQLTransaction.getInstance().queryContactRoom("room");
       HistoryGroupAdapter groupAdapterZu = new HistoryGroupAdapter(zuList, WeChatHistory.this);
       zuListView.setAdapter(groupAdapterZu);
       
       // The notice row is shown only when the last message is not blank, as
       // "from_name:last_message"; if no map comes back, the row keeps whatever visibility it had
       // before.
       Map<String,String> map = SQLTransaction.getInstance().queryNotice();
       if(map != null) {
       if(!StringUtils.isBlank(map.get("last_message"))){
           broastcastLayout.setVisibility(View.VISIBLE);
           chatContent.setText(map.get("from_name") + ":" + map.get("last_message"));
       }else {
           broastcastLayout.setVisibility(View.GONE);
       }
       // Clears the map once its values have been copied into the text view.
       map.clear();
       }
       
       
        super.onResume();
    }
    

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event, finishing with the same exit animation as the back
        // button.
        if (keyCode == (KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    
    
    /**
     * Maps radio buttons rb1 to rb4 onto pages 0 to 3 of viewAnimator; any other id is ignored.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.history_radiogroup) {
                switch (checkedId) {
                case R.id.rb1:
                    viewAnimator.snapToScreen(0);
                    break;
                case R.id.rb2:
                    viewAnimator.snapToScreen(1);
                    break;
                case R.id.rb3:
                    viewAnimator.snapToScreen(2);
                    break;
                case R.id.rb4:
                    viewAnimator.snapToScreen(3);
                    break;

                default:
                    break;
                }
            }
        }
    };

}
