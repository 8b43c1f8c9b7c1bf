/*
 * Lists the user's discussion groups. loadData posts a request to the server's rong plugin
 * endpoint, turns each returned id into an Item titled from the RongIM conversation already known
 * locally, and binds the list to GroupAdapter. Items still without a title are then looked up one
 * by one, through MessageDatabaseManager when the isOpenfireModule flag is set or through RongIM
 * otherwise, and each answer refreshes the list. A tap first offers the click to RongIM's
 * conversation-list listener and opens the discussion chat only if no listener consumes it.
 */
package com.calvivik.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.RoundImageView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class AddressWeXinGroupActivity extends BaseActivity {

    /**
     * One row of the list. targetId is the discussion id from the server. title stays null until a
     * local conversation or a later lookup supplies it, and the adapter hides the row while title
     * is empty.
     */
    class Item {
        public String title;
        public String targetId;
    }

    private ListView listView;
    private GroupAdapter adapter;
    /**
     * Shared by the adapter and the callbacks. The callbacks replace its contents rather than the
     * list object, because GroupAdapter reads this field directly.
     */
    private List<Item> listDatas= new ArrayList<Item>();
    /**
     * Checked at the start of loadData and reset to false when either callback finishes.
     */
    private boolean isLoading;
    private View load_view;
    private RelativeLayout rl_no_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wei_xin_address_group_content);
        load_view = this.findViewById(R.id.load_view);
        // The loading indicator is a frame animation set as the background of the anim view; it is
        // started once here, and load_view is then shown or hidden around each load.
        View anim = this.findViewById(R.id.anim);
        AnimationDrawable ad=(AnimationDrawable)anim.getBackground();
        ad.start();
        this.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AddressWeXinGroupActivity.this.finish();
            }});
        TextView title = (TextView)this.findViewById(R.id.title);
        title.setText(getString(R.string.wei_xin_group));
        listView = (ListView)findViewById(R.id.list_view);
        rl_no_data = (RelativeLayout)findViewById(R.id.rl_no_data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Item item = listDatas.get(position);
                // The row is wrapped as a DISCUSSION conversation so a registered listener can
                // handle the click. When no listener is registered, or the listener returns false,
                // the default RongIM discussion chat opens with the row's id and title.
                if (RongContext.getInstance().getConversationListBehaviorListener() == null || !RongContext.getInstance().getConversationListBehaviorListener().onConversationClick(AddressWeXinGroupActivity.this, view, UIConversation.obtain(Conversation.obtain(Conversation.ConversationType.DISCUSSION, item.targetId,item.title), false))) {
                    RongIM.getInstance().startDiscussionChat(AddressWeXinGroupActivity.this, item.targetId,item.title);
                }
            }
        });
        loadData();
    }

    private void loadData(){
        if(isLoading){
            return;
        }

        // The loading view stays visible until one of the two callbacks hides it.
        load_view.setVisibility(View.VISIBLE);

        // doAsync receives the Callable that builds the list, a Callback for its result and a
        // Callback<Exception> for failure; the two nulls are arguments this call leaves unset.
        EMobileTask.doAsync(this,
                null,
                null,
                new Callable<List<Item>>() {
                    @Override
                    public List<Item> call() throws Exception {
                        // The list built here is the same object later passed in as result, so the
                        // title writes and removals in the lookup callbacks act directly on it.
                        CopyOnWriteArrayList<Item> list = new CopyOnWriteArrayList<Item>();
                        // The endpoint is serverAdd with "/client.do" removed and the plugin path
                        // appended; for example, "host/client.do" becomes
                        // "host/mobile/plugin/rong/postjson.jsp". getClass() here refers to the
                        // anonymous Callable's class, not the activity's.
                        org.json.JSONObject json = EMobileApplication.mClient.postAndGetJson(getClass().getSimpleName(), Constants.serverAdd
                                .replace("/client.do", "")+"/mobile/plugin/rong/postjson.jsp",
                                new BasicNameValuePair("method", "group"),
                                new BasicNameValuePair("operation", "getgrouplist"));
                        // When this yields null, the loop is skipped and an empty list is
                        // returned, which later shows the no-data panel.
                        JSONArray arrData = ActivityUtil.getArrDataFromJson(json, "list");
                        if (arrData != null) {
                            for (int i = 0; i < arrData.length(); i++) {
                                String targetId = arrData.getString(i).toString();
                                // A title is set here only when the local RongIM client already
                                // knows the conversation; otherwise title stays null and is looked
                                // up after the list is shown.
                                Conversation conversation = RongIM.getInstance().getConversation(Conversation.ConversationType.DISCUSSION, targetId);
                                Item item = new Item();
                                if (conversation != null) {
                                    item.title = conversation.getConversationTitle();
                                }
                                item.targetId = targetId;
                                list.add(item);
                            }
                        }
                        return list;
                    }
                },
                new Callback<List<Item>>() {
                    @Override
                    public void onCallback(final List<Item> result) {
                        // A new adapter is created and bound on each successful load rather than
                        // reusing the previous one.
                        load_view.setVisibility(View.GONE);
                        listDatas.clear();
                        listDatas.addAll(result);
                        adapter = new GroupAdapter();
                        listView.setAdapter(adapter);
                        isLoading = false;
                        // Items with null titles still count toward the size, so the panel stays
                        // hidden even when every row is drawn with its views hidden.
                        if (result.size() == 0) {
                            rl_no_data.setVisibility(View.VISIBLE);
                        } else {
                            rl_no_data.setVisibility(View.GONE);
                        }
                        // Each untitled item starts its own lookup. The item is captured as final,
                        // so its callback writes the title straight into the object held in
                        // result.
                        for (int i = 0; i < result.size(); i++) {
                            final Item item = result.get(i);
                            String title = item.title;
                            String targetId = item.targetId;
                            if (StringUtil.isEmpty(title)) {
                                if (Constants.config.isOpenfireModule) {
                                    // With the isOpenfireModule flag set, titles come from
                                    // MessageDatabaseManager; a discussion whose name is empty
                                    // gets the fixed label "讨论组".
                                    MessageDatabaseManager.getInstance().getDiscussionTitle(targetId, new MessageDatabaseManager.CreateDiscussionCallback() {
                                        @Override
                                        public void onComplete(Discussion discussion) {
                                            if (discussion != null) {
                                                if (StringUtil.isEmpty(discussion.getName())) {
                                                    item.title = "讨论组";
                                                } else {
                                                    item.title = discussion.getName();
                                                }
                                                // Copying result into listDatas again and notifying
                                                // the adapter redraws the row now that its title is
                                                // set. A null discussion leaves the row hidden.
                                                listDatas.clear();
                                                listDatas.addAll(result);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int errorCode) {
                                            // A failed lookup removes the item from result and
                                            // rebinds the same adapter, so the list shrinks by one
                                            // row.
                                            result.remove(item);
                                            listDatas.clear();
                                            listDatas.addAll(result);
                                            listView.setAdapter(adapter);
                                        }
                                    });
                                } else {
                                    // Without the flag, the same title rule is applied through
                                    // RongIM's discussion lookup.
                                    RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                                        @Override
                                        public void onSuccess(Discussion discussion) {
                                            if (discussion != null) {
                                                if (StringUtil.isEmpty(discussion.getName())) {
                                                    item.title = "讨论组";
                                                } else {
                                                    item.title = discussion.getName();
                                                }
                                                listDatas.clear();
                                                listDatas.addAll(result);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        // An error leaves the item untitled, so its row stays
                                        // hidden.
                                        @Override
                                        public void onError(RongIMClient.ErrorCode e) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        // On failure the list is emptied and a fresh adapter is bound so stale
                        // rows disappear, and then the no-data panel is shown.
                        listDatas.clear();
                        adapter = new GroupAdapter();
                        listView.setAdapter(adapter);
                        load_view.setVisibility(View.GONE);
                        rl_no_data.setVisibility(View.VISIBLE);
                        isLoading = false;
                    }
                }
        );

    }

    /**
     * Reads listDatas directly and uses each row's position as its id.
     */
    class GroupAdapter extends SwipeBaseAdapter {

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if(convertView == null){
                holder = new Holder();
                convertView = View.inflate(AddressWeXinGroupActivity.this, R.layout.address_wenxin_group_item,null);
                holder.bottomLine = convertView.findViewById(R.id.botttom_line);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (RoundImageView)convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else {
                holder = (Holder)convertView.getTag();
            }
            final Item item = listDatas.get(position);
            // A titled item shows all three views. An untitled one hides them, but its row view is
            // still returned and stays in the list.
            if(StringUtil.isNotEmpty(item.title)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                // The default portrait is set first so a recycled view never keeps another row's
                // picture while an icon loads or when no icon is found.
                if (Constants.config != null && Constants.config.isOpenfireModule) {
                    holder.image.setImageResource(R.drawable.rc_default_discussion_portrait);
                    try {
                        // The stored "discussion_icon" object is read through ObjectToFile on
                        // every bind as a list of maps from discussion id to image path; the first
                        // map holding a non-empty path for this targetId is used.
                        List<Map<String,String>> list = (List<Map<String,String>>) ObjectToFile.readObject("discussion_icon");
                        if (list != null && list.size() > 0) {
                            boolean isNoData = true;
                            for (Map<String, String> map :list) {
                                if (map.containsKey(item.targetId) && StringUtil.isNotEmpty(map.get(item.targetId))) {
                                    String imgurl  = map.get(item.targetId);
                                    // For example, with serverAdd "host/client.do" and path "p",
                                    // the URL becomes "host/downloadpic.do?url=p&thumbnail=1";
                                    // replace swaps every occurrence of "client" in the address.
                                    String imgUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + imgurl + "&thumbnail=1";
                                    ImageLoader.getInstance(AddressWeXinGroupActivity.this).DisplayImage(imgUrl, holder.image, false, R.drawable.rc_default_discussion_portrait);
                                    isNoData = false;
                                    break;
                                }
                            }
                            if (isNoData) {
                                holder.image.setImageResource(R.drawable.rc_default_discussion_portrait);
                            }
                        } else {
                            holder.image.setImageResource(R.drawable.rc_default_discussion_portrait);
                        }
                    } catch (Exception e) {
                        // Any exception while reading or scanning the stored list falls back to
                        // the default portrait.
                        e.printStackTrace();
                        holder.image.setImageResource(R.drawable.rc_default_discussion_portrait);
                    }
                } else {
                    holder.image.setImageResource(R.drawable.rc_default_discussion_portrait);
                }
                holder.title.setText(item.title);
                // The last row's divider runs full width; every other row indents it by
                // padding_default.
                if (position == listDatas.size() - 1) {
                    holder.bottomLine.setPadding(0, 0, 0, 0);
                } else {
                    holder.bottomLine.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0, 0);
                }
            }else {
                holder.title.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            }

            return convertView;
        }


        class Holder {
            public TextView title;
            public View bottomLine;
            RoundImageView image;
        }
    }
}
