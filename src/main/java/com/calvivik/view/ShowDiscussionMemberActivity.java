/*
 * Shows a searchable, letter-grouped swipe list of people in one of three modes, picked in
 * onCreate by the intent extra that is present. With dingMemIds it lists the passed ids; with
 * users it lists document readers; otherwise it fetches the group for targetId through RongIM.
 * Each path fills the static ResultStore with the full set and listDatas with the rows the adapter
 * shows. The search watcher rebuilds listDatas from ResultStore, and swipe buttons delete rows or
 * hand over group ownership. The top back button reports changes through result codes 4444, 2020
 * or 3030. Tapping a row opens that person's address card, or in @ mode stores the person as a
 * mention and closes.
 */
package com.calvivik.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.RoundImageView;
import com.calvivik.view.widget.SwipeListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Handles clicks only for the top back button, and acts as the letter side bar listener that
 * scrolls to the first member with a given initial.
 */
public class ShowDiscussionMemberActivity extends BaseActivity implements
        View.OnClickListener,LetterSideBar.OnTouchingLetterChangedListener {
    private TextView top_back;

    private LetterSideBar letter_sidebar;
    private static SwipeListView list_view;
    private View load_view;
    private EditText search_edit;

    /**
     * Rows currently shown by the adapter, either all of ResultStore or the filtered result of a
     * search. Each row is a column map from HrmResource, QuitMembers or a network lookup, read by
     * keys such as ID, Name, zhName and PYName. It is static so the static search watcher can
     * reach it.
     */
    private static ArrayList<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();
    /**
     * Full list for the current screen. Searching rebuilds listDatas from it, so a deleted row
     * must also be removed here or it reappears on the next search change.
     */
    private static ArrayList<Map<String, String>> ResultStore = new ArrayList<Map<String, String>>();
    private static showMemberAdapter adapter;
    /**
     * Set in onCreate and used as the context for inflating rows, loading images, requesting
     * departed members and opening address cards.
     */
    private static ShowDiscussionMemberActivity activity;

    /**
     * Suffix read from preferences. Group member and creator ids take the form userId|ryudid, so
     * it is appended when comparing or removing members.
     */
    private String ryudid;
    /**
     * Ids removed from the group on the server during this visit, returned with result code 4444.
     */
    private ArrayList<String> deleteMemberIds = new ArrayList<>();
    private Discussion discussion;
    private String targetId;

    /**
     * Set after a delete in the dingMemIds mode, so the top back button returns the remaining ids
     * with code 2020.
     */
    private boolean isDingWorkTag = false;
    private ArrayList<String> hasSelectedIds;
    /**
     * Starts as a copy of every passed dingMemIds id and loses each id whose row is deleted, so at
     * return it holds the ids still kept.
     */
    private ArrayList<String> deleteDingMembers = new ArrayList<>();
    /**
     * Set once group ownership has been handed over; both back paths then return code 3030.
     */
    private boolean hasChangeGroupAdmin = false;

    /**
     * Holds the IsFrom@ extra. Only the exact string "true" switches row taps to picking an @
     * mention and disables swipe removal.
     */
    private String isFromAt;
    /**
     * Ids from the users extra. When set, rows can't be swiped and the title shows their count.
     */
    private ArrayList<String> docUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_show_dismember_layout);
        activity = this;
        ryudid = EMobileApplication.mPref.getString("ryudid", "");
        Intent intent = getIntent();
        if(intent.hasExtra("IsFrom@")){
            isFromAt = intent.getStringExtra("IsFrom@");
        }
        if(intent.hasExtra("targetId")){
            targetId = intent.getStringExtra("targetId");
        }
        if (intent.hasExtra("dingMemIds")) {
            hasSelectedIds = intent.getStringArrayListExtra("dingMemIds");
        }
        if (intent.hasExtra("users")) {
            docUserIds = intent.getStringArrayListExtra("users");
        }

        adapter = new showMemberAdapter();
        initview();
        // Uses the same precedence as the title in initview: dingMemIds wins over users, which
        // wins over the group lookup.
        if (intent.hasExtra("dingMemIds")) {
            loadData(null);
        }else if(intent.hasExtra("users")) {
            initDocData();
        }else{
            initData();
        }
    }

    /**
     * Looks each reader id up in HrmResource in the given order and keeps the first matching row;
     * ids with no row are dropped. Unlike loadData, it neither sorts the list nor falls back to
     * departed members. It runs on the thread of onCreate, so the list is set and the loading view
     * hidden before returning.
     */
    private void initDocData(){
        if(docUserIds != null){
            ArrayList<Map<String, String>> resource;
            ArrayList<Map<String, String>> resultList = new ArrayList<>();
            for (String userId : docUserIds) {
                // sqlEscapeString quotes the id, so an id of 12 becomes '12' in the where clause.
                String condition = " where ID =" + DatabaseUtils.sqlEscapeString(userId) + " ";
                resource = EM_DBHelper.getEMDBHelper().query(
                        "HrmResource", null, condition,
                        null, " order by PYName,Name");
                if(resource != null && !resource.isEmpty()){
                    resultList.add(resource.get(0));
                }
            }
            ResultStore.clear();
            ResultStore.addAll(resultList);
            listDatas.clear();
            listDatas.addAll(resultList);
            if (adapter == null) {
                adapter = new showMemberAdapter();
            }
            list_view.setAdapter(adapter);
            load_view.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the rows inside the Callable given to EMobileTask.doAsync and hands them to the
     * success callback, which publishes them. With a null group the ids come from dingMemIds;
     * otherwise they are the group member ids with the |ryudid suffix stripped.
     */
    private void loadData(final Discussion discussion) {
        EMobileTask.doAsync(ShowDiscussionMemberActivity.this, null, null, new Callable<ArrayList<Map<String, String>>>() {

            @Override
            public ArrayList<Map<String, String>> call() throws Exception {
                ArrayList<Map<String, String>> resource;

                ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
                List<String> memberUserIds;
                if (discussion == null) {
                    memberUserIds = hasSelectedIds;
                    // Seeds the kept-recipient list with every passed id; row deletions shrink it
                    // later.
                    deleteDingMembers.clear();
                    deleteDingMembers.addAll(hasSelectedIds);
                } else {
                    memberUserIds = getMemberUserIds(discussion.getMemberIdList());
                }
                for (String userId : memberUserIds) {
                    String condition = " where ID =" + DatabaseUtils.sqlEscapeString(userId) + " ";
                    resource = EM_DBHelper.getEMDBHelper().query(
                            "HrmResource", null, condition,
                            null, " order by PYName,Name");
                    // Each id is looked up first in HrmResource, then in the local QuitMembers
                    // table, then over the network. A fallback row without a non-empty ID is
                    // skipped, so the result can be shorter than the id list.
                    if (resource != null && !resource.isEmpty()) {
                        resultList.add(resource.get(0));
                    } else {
                        String sql = "select * from QuitMembers where ID=" + DatabaseUtils.sqlEscapeString(userId);
                        ArrayList<Map<String, String>> quiteMembers = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                        if (quiteMembers.size() > 0) {
                            Map<String, String> map = quiteMembers.get(0);
                            if (map != null && StringUtil.isNotEmpty(map.get("ID"))) {
                                resultList.add(map);
                            }
                        } else {
                            //离职人员需要联网获取
                            Map<String, String> quiteMemberInfo = ActivityUtil.requestQuitMember(activity, userId);
                            if (quiteMemberInfo != null && quiteMemberInfo.size() > 0 && StringUtil.isNotEmpty(quiteMemberInfo.get("ID"))) {
                                resultList.add(quiteMemberInfo);
                            }
                        }
                    }
                }
                // Orders rows by PYName with String.compareTo, which is case-sensitive. Rows
                // without a PYName sort first, and two such rows compare equal; for example, null,
                // li and ma come out in that order.
                Collections.sort(resultList, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> item1, Map<String, String> item2) {
                        String firststr = item1.get("PYName");
                        String secondstr = item2.get("PYName");
                        if (secondstr == null && firststr == null) {
                            return 0;
                        } else if (secondstr == null) {
                            return 1;
                        } else if (firststr == null) {
                            return -1;
                        } else {
                            return firststr.compareTo(secondstr);
                        }
                    }

                });
                return resultList;
            }
        }, new com.calvivik.view.task.Callback<ArrayList<Map<String, String>>>() {

            @Override
            public void onCallback(ArrayList<Map<String, String>> result) {
                // Both lists are replaced together, so search starts from the same full set that
                // is shown.
                ResultStore.clear();
                ResultStore.addAll(result);
                listDatas.clear();
                listDatas.addAll(result);
                if (adapter == null) {
                    adapter = new showMemberAdapter();
                }
                list_view.setAdapter(adapter);
                load_view.setVisibility(View.GONE);

            }
        }, new com.calvivik.view.task.Callback<Exception>() {
            // Failures are not reported; the list and the loading view keep their previous state.
            @Override
            public void onCallback(Exception result) {
            }
        });
    }

    /**
     * Fetches the group for targetId from RongIM. On success it may widen the swipe offset and
     * then loads the members; on error it only shows a toast, so the loading view stays up.
     */
    private void initData() {
        RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                if (Constants.config != null && Constants.config.isOpenfireModule) {
                    DisplayMetrics metrics = ActivityUtil.getDisplayMetrics(ShowDiscussionMemberActivity.this);
                    if (Constants.changeGroupAdmin) {
                        // Only the group creator gets the wider offset. The creator id is
                        // userId|ryudid, so it is matched against the current contact id joined
                        // with the stored ryudid.
                        if ((Constants.contactItem.id + "|" + EMobileApplication.mPref.getString("ryudid", "")).equals(discussion.getCreatorId())) {
                            // Leaves 210dp for the back view instead of the 70dp set in
                            // initSwipeListView. For example, on a 1080-pixel-wide screen where
                            // 210dp converts to 630 pixels, the offset is 450.
                            list_view.setOffsetLeft(metrics.widthPixels - ActivityUtil.convertDpToPixel(activity, 210.0F));
                        }
                    }
                }
                // loadData gets the group as an argument, so its member lookup does not depend on
                // the field assigned next. That field is read later by the swipe-mode check, row
                // deletes and the creator badge.
                loadData(discussion);
                ShowDiscussionMemberActivity.this.discussion = discussion;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                DisplayToast(getString(R.string.request_failed));
            }
        });
    }

    /**
     * Applies the swipe settings from SettingsManager. The left offset leaves 70dp of the row
     * uncovered: if 70dp converts to 210 pixels on a 1080-pixel screen, the offset is 870. The
     * second left offset is the full width.
     */
    private void initSwipeListView(final SwipeListView list_view) {
        final SettingsManager settings = SettingsManager.getInstance();
        list_view.setSwipeMode(settings.getSwipeMode());
        list_view.setSwipeActionLeft(settings.getSwipeActionLeft());
        list_view.setSwipeActionRight(settings.getSwipeActionRight());
        DisplayMetrics metrics = ActivityUtil.getDisplayMetrics(this);
        list_view.setOffsetLeft(metrics.widthPixels - ActivityUtil.convertDpToPixel(activity, 70.0F));
        list_view.setOffsetLeft2(metrics.widthPixels);
        list_view.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
        list_view.setAnimationTime(settings.getSwipeAnimationTime());
        list_view.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    private void initview() {
        load_view = findViewById(R.id.load_view);
        // The loading animation starts here and keeps running until a loader hides load_view.
        AnimationDrawable load_ad = (AnimationDrawable) findViewById(R.id.anim).getBackground();
        load_ad.start();

        top_back = (TextView) findViewById(R.id.top_back);
        top_back.setOnClickListener(this);

        search_edit = (EditText) findViewById(R.id.condition_text);
        DiscussionMemberSearchTextWatcher searchTextWatcher = new DiscussionMemberSearchTextWatcher();
        search_edit.addTextChangedListener(searchTextWatcher);

        TextView tv_title = (TextView) findViewById(R.id.title);
        // The title follows the same mode checks as onCreate: recipients, praise with the reader
        // count, or group members.
        if (hasSelectedIds != null) {
            tv_title.setText(getResources().getString(R.string.recipient));
        } else if(docUserIds != null){
            tv_title.setText(getString(R.string.praise)+" "+docUserIds.size());
        } else {
            tv_title.setText(R.string.groups_member);
        }

        letter_sidebar = (LetterSideBar)findViewById(R.id.allperson_letter_sidebar);
        letter_sidebar.setOnTouchingLetterChangedListener(this);

        list_view = (SwipeListView) findViewById(R.id.list_view);
        initSwipeListView(list_view);
        list_view.setHasNext(false);
        list_view.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                if("true".equals(isFromAt)){
                    String showMemberName = ShowDiscussionMemberActivity.listDatas.get(position - 1).get("ID");
                    // Picking yourself is refused. Otherwise the mention name is saved with a
                    // trailing space, together with the id and IsAtMember, and committed before
                    // the screen finishes.
                    if(showMemberName.equals(Constants.contactItem.id)){
                        DisplayToast("不能@自己");
                    }else{
                        String atName = ShowDiscussionMemberActivity.listDatas.get(position - 1).get("Name");
                        SharedPreferences.Editor editor = EMobileApplication.mPref.edit();
                        editor.putString("IsAtMember" , "0");
                        editor.putString("AtName" , atName+" ");
                        editor.putString("IsAtMemberId",ShowDiscussionMemberActivity.listDatas.get(position - 1).get("ID"));
                        editor.commit();
                        finish();
                    }
                }else{
                    if(StringUtil.isNotEmpty(targetId)){
                        ActivityUtil.openAddress(activity, listDatas.get(position - 1).get("ID"));
                    }else{
                        ActivityUtil.openAddress(activity, listDatas.get(position - 1).get("ID"));
                    }
                }
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public void onChoiceStarted() {
            }

            @Override
            public void onChoiceEnded() {
            }

            @Override
            public void onFirstListItem() {
            }

            @Override
            public void onLastListItem() {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickBackView(int position) {
            }

            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public int onChangeSwipeMode(int position) {
                if (hasSelectedIds != null) {
                    return 3;
                }
                if(docUserIds !=null){//来自文档字阅读 无法做remove操作
                    return 0;
                }
                String creatorID = discussion.getCreatorId();
                // The creator id is cut at its first | to get the user id; for example, 42|abc
                // gives 42.
                if(StringUtil.isNotEmpty(creatorID) && creatorID.substring(0, creatorID.indexOf("|")).equals(Constants.contactItem.id)){
                    if("true".equals(isFromAt)){// 如果来自@的，无法移除人员
                        return 0;
                    }
                    try {
                        // position - 1 is the listDatas index, as in onClickFrontView. An index
                        // error is caught and falls through to return 0.
                        if(!Constants.contactItem.id.equals(listDatas.get(position - 1).get("ID"))){
                            return 3;
                        }else{
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && hasChangeGroupAdmin) {
            hasChangeGroupAdmin = false;
            setResult(3030, new Intent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.top_back) {
            if (deleteMemberIds.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("deleteMemberIds", deleteMemberIds);
                intent.putExtra("targetId", targetId);
                setResult(4444, intent);
            }
            if (isDingWorkTag) {
                isDingWorkTag = false;
                Intent intent = new Intent();
                intent.putStringArrayListExtra("deleteDingMember", deleteDingMembers);
                setResult(2020, intent);
            }
            if (hasChangeGroupAdmin) {
                hasChangeGroupAdmin = false;
                setResult(3030, new Intent());
            }
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Strips the |ryudid suffix from each member id and keeps the order; for example, [7|abc,
     * 9|abc] becomes [7, 9]. Every id must contain a |.
     */
    private List<String> getMemberUserIds(List<String> memberIds) {
        List<String> newIds = new ArrayList<String>();
        for (String memberId : memberIds) {
            memberId = memberId.substring(0, memberId.indexOf("|"));
            newIds.add(memberId);
        }
        return newIds;
    }

    private ArrayList<Map<String, String>> getUsersByIds(List<String> memberIds) {
        return SQLTransaction.getInstance().queryPersonByID(memberIds);
    }

    /**
     * Scrolls to the first row whose PYName starts with the lower-cased letter, skipping rows with
     * an empty PYName. An unmatched letter scrolls to the top. For example, touching B over ali
     * and bob selects index 1 and scrolls to list position 2.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        int scallPosition = 0;
        if (ActivityUtil.isNull(s)) {
            return;
        }
        if (listDatas == null || listDatas.isEmpty()) {
            return;
        }

        for (int i = 0; i < listDatas.size(); i++) {
            String first = listDatas.get(i).get("PYName");
            if (first == null || first.length() == 0) {
                continue;
            }
            // The letter is lower-cased but the stored first character is not, so a PYName
            // starting with an upper-case letter never matches.
            if (s.toLowerCase().equals(first.substring(0, 1))) {
                scallPosition = i;
                break;
            }
        }
        // Adds one for the same leading position that onClickFrontView subtracts.
        list_view.setSelectionFromTop(scallPosition + 1, 0);
    }

    /**
     * Static, so it reaches the list and adapter only through the static fields. Each change
     * filters the full ResultStore, not the rows currently shown.
     */
    private static class DiscussionMemberSearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String conditionStr = s.toString().trim();
            ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();
            result = ActivityUtil.filterByKeyContact(conditionStr, ResultStore);
            // A blank query restores the full set; a null filter result leaves the shown rows
            // unchanged.
            if (s != null && conditionStr.length() > 0) {
                if (result != null) {
                    listDatas.clear();
                    listDatas.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                listDatas.clear();
                listDatas.addAll(ResultStore);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {

        public View fontView;
        public RoundImageView userinfo_icon;
        public TextView tv_name;
        public TextView firstCharHintTextView;
        public TextView dept;
        public TextView jobtitle;
        public TextView subcom;
        public TextView round_text;
        public TextView tv_createor;
        public TextView quite_member;
        Button bt_delete;
        public Button bt_change_admin;
    }

    /**
     * Binds listDatas by adapter position directly, without the one-position offset used by the
     * list listener.
     */
    private class showMemberAdapter extends SwipeBaseAdapter {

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
        public View getView(final int position, View newview, ViewGroup parent) {
            ViewHolder holder;
            View row = newview;
            if (row == null) {
                holder = new ViewHolder();
                row = View
                        .inflate(ShowDiscussionMemberActivity.activity,
                                R.layout.discussion_members_item, null);
                holder.fontView = row.findViewById(R.id.front);
                holder.userinfo_icon = (RoundImageView)row.findViewById(R.id.userinfo_icon);
                holder.tv_name = (TextView)row.findViewById(R.id.lastname);
                holder.firstCharHintTextView = (TextView)row.findViewById(R.id.text_first_char_hint);
                holder.subcom = (TextView)row.findViewById(R.id.subcom);
                holder.jobtitle = (TextView)row.findViewById(R.id.jobtitle);
                holder.dept = (TextView)row.findViewById(R.id.dept);
                holder.round_text = (TextView)row.findViewById(R.id.round_text);
                holder.tv_createor = (TextView)row.findViewById(R.id.tv_createor);
                holder.quite_member = (TextView)row.findViewById(R.id.quite_member);
                holder.bt_delete = (Button)row.findViewById(R.id.bt_delete);
                holder.bt_change_admin = (Button)row.findViewById(R.id.bt_change_admin);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // The listener is replaced on each bind, so it captures the position from this bind.
            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null group means the dingMemIds mode. The row is dropped locally, its id
                    // leaves deleteDingMembers, and the map object is removed from ResultStore so
                    // searches don't bring it back.
                    if (discussion == null) {
                        Map<String, String> remove = listDatas.get(position);
                        deleteDingMembers.remove(remove.get("ID"));
                        listDatas.remove(position);
                        notifyDataSetChanged();
                        isDingWorkTag = true;
                        list_view.closeOpenedItems();
                        ResultStore.remove(remove);
                    } else {
                        final Map<String, String> member = listDatas.get(position);
                        // The server needs the full member id, so the suffix is added back. The
                        // row is removed only in onSuccess, while the swiped row closes right
                        // away.
                        RongIM.getInstance().removeMemberFromDiscussion(targetId, member.get("ID") + "|" + ryudid, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                DisplayToast(getString(R.string.doc_delete_success));
                                // This callback runs some time after the tap, so the row captured
                                // at tap time is removed rather than whatever sits at the old
                                // position now.
                                deleteMemberIds.add(member.get("ID"));
                                listDatas.remove(member);
                                notifyDataSetChanged();
                                ResultStore.remove(member);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                DisplayToast(getString(R.string.delete_failed));
                            }
                        });
                        list_view.closeOpenedItems();
                    }

                }
            });

            Map<String, String> item = listDatas.get(position);
            String name = item.get("Name");
            String zhName = item.get("zhName");
            String dept = item.get("DepartmentName");
            String ID = item.get("ID");
            String imgHeaderURL = item.get("HeaderURL");
            String title = item.get("title");
            String subCompanyName = item.get("SubCompanyName");
            String status = item.get("statusName");

            // The thumbnail URL is serverAdd with client replaced by downloadpic, plus the header
            // path as url and thumbnail=1.
            String im_url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + imgHeaderURL + "&thumbnail=1";
            if (StringUtil.isEmpty(imgHeaderURL)) {
                holder.userinfo_icon.setVisibility(View.GONE);
                holder.round_text.setVisibility(View.VISIBLE);

                // Without an avatar, the last two characters of Name are shown in a circle. For
                // example, Anna shows na, and a name of two characters or fewer is shown whole.
                String text = name.length() > 2 ? name.substring(name.length() - 2, name.length()) : name;
                holder.round_text.setText(text);
            } else {
                holder.userinfo_icon.setVisibility(View.VISIBLE);
                holder.round_text.setVisibility(View.GONE);
                ImageLoader.getInstance(ShowDiscussionMemberActivity.activity).DisplayImage(im_url, holder.userinfo_icon, isSliding(), R.drawable.widget_dface_loading);
            }

            // Marks departed members by the text 离职 in statusName. Both branches set the
            // visibility, so a recycled row never keeps the marker from a previous row.
            if (StringUtil.isNotEmpty(status) && status.contains("离职")) {
                holder.quite_member.setVisibility(View.VISIBLE);
            } else {
                holder.quite_member.setVisibility(View.GONE);
            }
            String firstStr = item.get("Name");
            // The creator badge compares userId|ryudid with the group creator and is hidden when
            // there is no group. INVISIBLE keeps its space in the row.
            if (discussion != null) {
                String creatorId = discussion.getCreatorId();
                if (StringUtil.isNotEmpty(creatorId) && creatorId.equals(ID + "|" + ryudid)) {
                    holder.tv_createor.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_createor.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.tv_createor.setVisibility(View.INVISIBLE);
            }
            // When Name is non-empty, the label is Name followed by zhName; otherwise it is zhName
            // alone.
            if (!TextUtils.isEmpty(firstStr)) {
                name = name + " " + zhName;
            } else {
                name = zhName;
            }
            holder.tv_name.setText(name);
            holder.dept.setText(dept);
            title = "（"+title+"）";
            holder.jobtitle.setText(title);
            holder.subcom.setText(subCompanyName);

            // A letter header shows when this row's initial differs from the previous row's, with
            // a blank PYName counting as #. The first row compares against #, so it gets a header
            // unless its own initial is #. For example, previous li and current ma give M.
            char section;
            char firstLetter = 0;
            if (position - 1 >= 0 && listDatas.get(position - 1).get("PYName") != null && listDatas.get(position - 1).get("PYName").trim().length() > 0)
                firstLetter = listDatas.get(position - 1).get("PYName").charAt(0);
            else
                firstLetter = '#';
            if (item.get("PYName") != null && item.get("PYName").trim().length() > 0) {
                section = item.get("PYName").charAt(0);
            } else {
                section = '#';
            }

            if (section != firstLetter) {
                holder.firstCharHintTextView.setVisibility(View.VISIBLE);
                holder.firstCharHintTextView.setText(String.valueOf(section).toUpperCase(Locale.getDefault()));
            } else {
                holder.firstCharHintTextView.setVisibility(View.GONE);
            }

            // The ownership button exists only when the Openfire module is on, and it is visible
            // only when changeGroupAdmin is set.
            if (Constants.config != null && Constants.config.isOpenfireModule) {
                if (Constants.changeGroupAdmin) {
                    holder.bt_change_admin.setVisibility(View.VISIBLE);
                } else {
                    holder.bt_change_admin.setVisibility(View.GONE);
                }
                holder.bt_change_admin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ryudid = EMobileApplication.mPref.getString("ryudid", "");
                        // The new owner id uses the stored ryudid suffix, matching the
                        // userId|ryudid form of the creator id.
                        final String newAdmin = ID + "|" + ryudid;
                        XmppClient.getInstance().changeGroupAdmin(targetId, newAdmin, new OnMessageSendStatueCallBack() {

                            @Override
                            public void onScuccess(String jid, Object object) {
                                // The local database update is posted to the looper of the thread
                                // running this callback. The group object, list and flag change at
                                // once, so the creator badge moves on the next bind and back
                                // returns 3030.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageDatabaseManager.getInstance().updateGroupAdminById(targetId, newAdmin);
                                    }
                                });
                                discussion.setCreatorId(newAdmin);
                                notifyDataSetChanged();
                                list_view.closeOpenedItems();
                                hasChangeGroupAdmin = true;
                            }

                            @Override
                            public void onFailed(String jid, Object object) {
                                DisplayToast("群主转移失败");
                            }
                        });
                    }
                });
            } else {
                holder.bt_change_admin.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
