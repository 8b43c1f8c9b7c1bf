/*
 * Builds the settings screen for a chat conversation, choosing a discussion layout or a one-to-one
 * layout from the conversation type in the last path segment of the host activity's intent data.
 * For discussions it shows the title, up to six member heads, an address-book toggle kept in step
 * with a server endpoint, an optional group icon and a quit button; for other types it wires a
 * grid that opens the partner's contact card or the people picker. Results come back through
 * onActivityResult (title, member removals, bubble colour, camera, gallery and crop) and through
 * the operationStatus preference, which onResume reads to create a discussion or add members from
 * the selected people. A picked group icon travels from the crop reply through setPicToView into
 * Bimp.selectedMap, then uploadPhoto sends it and records the returned file id in the
 * discussion_icon object file that initMembersView reads. Member ids throughout take the form
 * contact id, a bar, then the stored ryudid preference.
 */
package com.valberen.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.ColorPickActivity;
import com.calvivik.view.DiscussionTitleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.ShowDiscussionMemberActivity;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.rongmessage.QuiteDiscussionMsg;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.task.NewCallable;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.ConnerDrawImageView;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.RoundImageView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.DispatchResultFragment;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.RongGridView;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener only for the discussion member area; every other view gets an
 * inline listener.
 */
public class ConversationSettingFragment extends DispatchResultFragment implements View.OnClickListener {

    private View view;
    private TextView tv_add_member;

    /**
     * Mirrors the server's address-book state for this discussion: set from the getstatus reply,
     * flipped only after a successful add or delete call, and used to choose which of the two
     * operations the next tap sends.
     */
    private boolean isAddToAddress;
    private ImageView add_to_address;
    private View add_address_layout;
    private TextView tv_discussion_title;
    /**
     * Set in init from the URI path segment; onResume uses it to choose between creating a new
     * discussion (PRIVATE) and adding members to the current one, and the group icon refresh event
     * carries it.
     */
    private Conversation.ConversationType mConversationType;
    /**
     * Target from the intent URI query; for a private chat it is contact id, bar, ryudid, which
     * the grid's first item splits on the bar.
     */
    private String targetId;
    /**
     * Only read in init, where a non-null value lets the type be parsed when targetId is absent.
     */
    private String targetIds;
    private Button mDeleteBtn;
    private RelativeLayout rl_discussion_content;
    private RelativeLayout rl_discussion_title;
    private LinearLayout ll_discussion_tip;
    private TextView tv_discussion_total;
    /**
     * Each of the six member slots uses four views: a round head image, a name label, a text badge
     * shown instead of the image when there is no header URL, and a label shown when the member's
     * status matches the quit marker.
     */
    private RoundImageView rI_NO1;
    private TextView tv_NO1_name;
    private TextView round_text1;
    private TextView quite_mem1;
    private RoundImageView rI_NO2;
    private TextView tv_NO2_name;
    private TextView round_text2;
    private TextView quite_mem2;
    private RoundImageView rI_NO3;
    private TextView tv_NO3_name;
    private TextView round_text3;
    private TextView quite_mem3;
    private RoundImageView rI_NO4;
    private TextView tv_NO4_name;
    private TextView round_text4;
    private TextView quite_mem4;
    private RoundImageView rI_NO5;
    private TextView tv_NO5_name;
    private TextView round_text5;
    private TextView quite_mem5;
    private RoundImageView rI_NO6;
    private TextView tv_NO6_name;
    private TextView round_text6;
    private TextView quite_mem6;
    private ConnerDrawImageView show_rect;
    private AsyncImageView as_chat_icon;
    private RelativeLayout rl_chat_icon;
    /**
     * Full member id list from the last loaded discussion; onResume uses it to drop people already
     * present, and the 4444 result subtracts removals from its size. Stays null until a discussion
     * loads.
     */
    private List<String> memberIds;
    /**
     * Request codes for the icon source; the camera shares value 1 with the title and member
     * screens, which answer with custom result codes that onActivityResult checks before the
     * camera branch.
     */
    private final int SELECT_FROM_CAMERA = 1;
    private final int SELECT_FROM_GALLERY = 2;


    private AsyncTask<Void, Void, Object> uploadTask;

    public ConversationSettingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The conversation type is the last path segment of the host activity's data URI,
        // upper-cased to match the enum constant names; a segment that matches no constant makes
        // valueOf throw.
        Intent intent = getActivity().getIntent();
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment()
                .toUpperCase(Locale.getDefault()));
        if (type == Conversation.ConversationType.DISCUSSION) {
            view = inflater.inflate(R.layout.discussion_setting_fr, container, false);
            rl_discussion_content = (RelativeLayout) view.findViewById(R.id.rl_discussion_content);
            tv_discussion_title = (TextView) view.findViewById(R.id.tv_discussion_title);
            rl_discussion_title = (RelativeLayout) view.findViewById(R.id.rl_discussion_title);
            ll_discussion_tip = (LinearLayout) view.findViewById(R.id.ll_discussion_tip);
            tv_add_member = (TextView) view.findViewById(R.id.tv_add_member);
            // initDiscussion needs view assigned above, since it looks up the member slot views
            // inside it.
            initDiscussion();
            add_address_layout = view.findViewById(R.id.add_address_layout);
            add_to_address = (ImageView) view.findViewById(R.id.add_to_address);
            add_to_address.setEnabled(true);
            // Each tap sends the opposite of the current state, delgroupbook when isAddToAddress
            // is true and addgroupbook otherwise, and the flag and icon change only when the
            // server answers result true.
            add_to_address.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EMobileTask.doAsync(getActivity(), null, getString(R.string.being_processed_please_wait),
                            new Callable<Boolean>() {

                                @Override
                                public Boolean call() throws Exception {
                                    // The title falls back to RongIM's stored conversation title
                                    // when the label is empty.
                                    String name = tv_discussion_title.getText().toString();
                                    if (ActivityUtil.isNull(name)) {
                                        name = RongIM.getInstance().getConversation(Conversation.ConversationType.DISCUSSION,
                                                targetId).getConversationTitle();
                                    }
                                    // The URL is the server address with its /client.do suffix
                                    // removed plus the postjson.jsp path, carrying operation and
                                    // groupid in the query; the title goes as a form field.
                                    JSONObject json = EMobileApplication.mClient.postAndGetJson("add_to_address",
                                            Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/rong/postjson.jsp?method=group&operation=" + (isAddToAddress ? "delgroupbook" : "addgroupbook") + "&groupid=" + targetId,
                                            new BasicNameValuePair("title", name));
                                    String result = ActivityUtil.getDataFromJson(json, "result");
                                    if ("true".equals(result)) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            }, new Callback<Boolean>() {

                                @Override
                                public void onCallback(Boolean result) {
                                    // A false reply leaves the flag unchanged and only shows the
                                    // failure toast, so the icon keeps the state the server last
                                    // confirmed.
                                    if (result) {
                                        isAddToAddress = !isAddToAddress;
                                        if (isAddToAddress) {
                                            add_to_address.setImageResource(io.rong.imkit.R.drawable.rc_radio_button_on);
                                        } else {
                                            add_to_address.setImageResource(io.rong.imkit.R.drawable.rc_radio_button_off);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.cal_failed), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception anErrorResult) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.cal_failed), Toast.LENGTH_SHORT).show();
                                }
                            }, false, true);

                }
            });
            // targetId is read here, before the status request below sends it as groupid; the
            // click handler reads the field only when tapped, so it sees this value too.
            if (intent.getData() != null) {
                targetId = intent.getData().getQueryParameter("targetId");
            }
            // Fetches the current address-book status with no progress message; any reply other
            // than result true, or an exception, shows the toggle as off.
            EMobileTask.doAsync(getActivity(), null, null, new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    JSONObject json = EMobileApplication.mClient.postAndGetJson(this.getClass().getSimpleName(), Constants.serverAdd.replace("/client.do", "")
                            + "/mobile/plugin/rong/postjson.jsp", new BasicNameValuePair("method", "group"),
                            new BasicNameValuePair("operation", "getstatus"),
                            new BasicNameValuePair("groupid", targetId));
                    if ("true".equals(ActivityUtil.getDataFromJson(json, "result"))) {
                        return true;
                    }
                    return false;
                }
            }, new Callback<Boolean>() {

                @Override
                public void onCallback(Boolean result) {
                    isAddToAddress = result;
                    if (isAddToAddress) {
                        add_to_address.setImageResource(io.rong.imkit.R.drawable.rc_radio_button_on);
                    } else {
                        add_to_address.setImageResource(io.rong.imkit.R.drawable.rc_radio_button_off);
                    }
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception anErrorResult) {
                    isAddToAddress = false;
                    add_to_address.setImageResource(io.rong.imkit.R.drawable.rc_radio_button_off);
                }
            });

        } else {
            // Other conversation types use the friend layout; the discussion-only view fields stay
            // null, and init touches them only in its DISCUSSION branch.
            view = inflater.inflate(R.layout.rong_friend_setting, container, false);
        }
        // Both layouts carry the colour preview and picker; the picker is started on request code
        // 100, whose RESULT_OK reply stores the colour that onResume then paints.
        show_rect = (ConnerDrawImageView) view.findViewById(R.id.show_rect);
        view.findViewById(R.id.color_picker).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ColorPickActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // Its visibility and handler are decided in init once the type is known.
        mDeleteBtn = (Button) view.findViewById(R.id.de_fr_delete);

        return view;
    }

    @Override
    protected void initFragment(Uri uri) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs here rather than in onCreateView so the views built there already exist and
        // getActivity returns the attached activity.
        init();
    }

    /**
     * Binds the six member slots' views; called only for the discussion layout, where these ids
     * exist.
     */
    private void initDiscussion() {
        tv_discussion_total = (TextView) view.findViewById(R.id.tv_discussion_total);

        rI_NO1 = (RoundImageView) view.findViewById(R.id.RI_NO1);
        tv_NO1_name = (TextView) view.findViewById(R.id.tv_NO1_name);
        round_text1 = (TextView) view.findViewById(R.id.round_text1);
        quite_mem1 = (TextView) view.findViewById(R.id.quite_mem1);

        rI_NO2 = (RoundImageView) view.findViewById(R.id.RI_NO2);
        tv_NO2_name = (TextView) view.findViewById(R.id.tv_NO2_name);
        round_text2 = (TextView) view.findViewById(R.id.round_text2);
        quite_mem2 = (TextView) view.findViewById(R.id.quite_mem2);

        rI_NO3 = (RoundImageView) view.findViewById(R.id.RI_NO3);
        tv_NO3_name = (TextView) view.findViewById(R.id.tv_NO3_name);
        round_text3 = (TextView) view.findViewById(R.id.round_text3);
        quite_mem3 = (TextView) view.findViewById(R.id.quite_mem3);

        rI_NO4 = (RoundImageView) view.findViewById(R.id.RI_NO4);
        tv_NO4_name = (TextView) view.findViewById(R.id.tv_NO4_name);
        round_text4 = (TextView) view.findViewById(R.id.round_text4);
        quite_mem4 = (TextView) view.findViewById(R.id.quite_mem4);

        rI_NO5 = (RoundImageView) view.findViewById(R.id.RI_NO5);
        tv_NO5_name = (TextView) view.findViewById(R.id.tv_NO5_name);
        round_text5 = (TextView) view.findViewById(R.id.round_text5);
        quite_mem5 = (TextView) view.findViewById(R.id.quite_mem5);

        rI_NO6 = (RoundImageView) view.findViewById(R.id.RI_NO6);
        tv_NO6_name = (TextView) view.findViewById(R.id.tv_NO6_name);
        round_text6 = (TextView) view.findViewById(R.id.round_text6);
        quite_mem6 = (TextView) view.findViewById(R.id.quite_mem6);
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Returns false for every message, so none is reported as handled here.
        return false;
    }

    /**
     * Re-reads the intent URI and wires the handlers that depend on the conversation type. A URI
     * without targetId but with targetIds only sets the type; with neither, mConversationType
     * stays null, which still counts as not DISCUSSION for the grid setup below.
     */
    private void init() {
        Intent intent = getActivity().getIntent();

        if (intent.getData() != null) {

            targetId = intent.getData().getQueryParameter("targetId");

            targetIds = intent.getData().getQueryParameter("targetIds");

            intent.getData().getQueryParameter("delimiter");

            if (targetId != null) {

                mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));

                if (mConversationType == Conversation.ConversationType.DISCUSSION) {

                    mDeleteBtn.setVisibility(View.VISIBLE);

                    // With the Openfire module on, the discussion stored in the local message
                    // database is tried first; otherwise, or when that record has no members,
                    // RongIM is asked.
                    if (Constants.config.isOpenfireModule) {
                        getDiscussionData(targetId);
                    } else {
                        initDiscussionData(targetId);
                    }

                    tv_add_member.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ChatSelectPeopleActivity.class);
                            startActivity(intent);
                        }

                    });

                    rl_discussion_content.setOnClickListener(this);

                    // Title from the URI query, falling back to the generic discussion label when
                    // empty.
                    String title = intent.getData().getQueryParameter("title");
                    if (StringUtil.isEmpty(title)) {
                        title = getString(R.string.wexin_group_discussion_group);
                    }
                    tv_discussion_title.setText(title);

                    // The title editor receives the current title and targetId and answers on
                    // request code 1 with result 8080 and a newTitle extra.
                    rl_discussion_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), DiscussionTitleActivity.class);
                            intent.putExtra("discussion_title", tv_discussion_title.getText().toString());
                            intent.putExtra("targetId", targetId);
                            startActivityForResult(intent, 1);
                        }
                    });

                    // Quitting runs as a chain: a QuiteDiscussionMsg holding the discussion id is
                    // sent to the private conversation addressed by the user's own composite id,
                    // then quitDiscussion, then removeConversation, and only after that succeeds
                    // the server delgroupbook call. The send callbacks are empty, so the quit goes
                    // ahead whatever the send result.
                    mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (RongIM.getInstance() != null) {

                                QuiteDiscussionMsg quiteDiscussionMsg = new QuiteDiscussionMsg();
                                quiteDiscussionMsg.setContent(targetId);
                                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                                        Constants.contactItem.id + "|" + EMobileApplication.mPref.getString("ryudid", ""),
                                        quiteDiscussionMsg, null, null, new RongIMClient.SendMessageCallback() {
                                            @Override
                                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {


                                            }

                                            @Override
                                            public void onSuccess(Integer integer) {


                                            }
                                        }, new RongIMClient.ResultCallback<Message>() {
                                            @Override
                                            public void onSuccess(Message message) {


                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode e) {


                                            }
                                        });

                                RongIM.getInstance().getRongIMClient().quitDiscussion(targetId, new RongIMClient.OperationCallback() {
                                    @Override
                                    public void onSuccess() {

                                        // Removal starts only after quitting succeeds; an error at
                                        // either step ends the chain with no message.
                                        RongIM.getInstance().getRongIMClient()
                                                .removeConversation(Conversation.ConversationType.DISCUSSION, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                                    @Override
                                                    public void onSuccess(Boolean aBoolean) {
                                                        // These callbacks can arrive after the screen is
                                                        // gone; a null, finishing or destroyed activity
                                                        // (isDestroyed exists from API 17) or a detached
                                                        // fragment stops the chain before doAsync is handed
                                                        // the activity.
                                                        Activity activity = getActivity();
                                                        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >=
                                                                17 && activity.isDestroyed())) {
                                                            return;
                                                        }
                                                        if (!isAdded())
                                                            return;

                                                        EMobileTask.doAsync(activity, null, activity.getString(R.string.being_processed_please_wait), new Callable<Boolean>() {

                                                            @Override
                                                            public Boolean call() throws Exception {
                                                                // This call uses the plain client.do address with
                                                                // the session key in the query, unlike the
                                                                // postjson.jsp calls, and returns true whatever the
                                                                // reply.
                                                                EMobileApplication.mClient.getAndGetJson(Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=group&operation=delgroupbook&groupid=" + targetId);
                                                                return true;
                                                            }
                                                        }, new Callback<Boolean>() {

                                                            @Override
                                                            public void onCallback(Boolean result) {
                                                                // Finishes this screen, then AppClose closes the
                                                                // remaining screens except the main one.
                                                                if (getActivity() != null) {
                                                                    getActivity().finish();
                                                                }
                                                                AppClose.getInstance().closeExceptMain();
                                                            }
                                                        }, new Callback<Exception>() {
                                                            @Override
                                                            public void onCallback(Exception anErrorResult) {

                                                            }
                                                        }, false, true);
                                                    }

                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode e) {

                                                    }
                                                });

                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Only discussions can be quit from here.
                    mDeleteBtn.setVisibility(View.GONE);
                }
            } else if (targetIds != null) {
                // Without targetId the type still comes from the path segment when targetIds is
                // present, so the grid below sees it.
                mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment()
                        .toUpperCase(Locale.getDefault()));
            }

            // For any type but DISCUSSION, a null type included, the friend layout's grid is
            // wired: the first item opens the partner's contact card, any other item the people
            // picker.
            if (mConversationType != Conversation.ConversationType.DISCUSSION) {
                RongGridView gridView = (RongGridView) view.findViewById(R.id.rc_list);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            // targetId has the form contact id, bar, ryudid; for example "15|r1"
                            // gives index 2 and contactId "15". Without a bar indexOf returns -1
                            // and substring throws.
                            int index = targetId.indexOf("|");
                            String contactId = targetId.substring(0, index);
                            ActivityUtil.openAddress(getActivity(), contactId);
                        } else {
                            if (targetId != null) {
                                // Re-reads the type from the intent so onResume, which runs when
                                // the picker closes, branches on the current conversation type.
                                mConversationType = Conversation.ConversationType.valueOf(getActivity().getIntent().getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
                            }
                            // When group creation is switched off in the config, a toast replaces
                            // the picker.
                            if (!Constants.config.showCreateGroup) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_create_group), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(getActivity(), ChatSelectPeopleActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Prefers the discussion cached in the local message database; a missing record or a null or
     * empty member list falls through to a RongIM fetch.
     */
    private void getDiscussionData(final String targetId) {
        Discussion discussion = MessageDatabaseManager.getInstance().getLocalDiscussion(targetId);
        if (discussion == null || discussion.getMemberIdList() == null || discussion.getMemberIdList().size() == 0) {
            initDiscussionData(targetId);
        } else {
            initMembersView(discussion);
        }
    }

    /**
     * Asks RongIM for the discussion and fills the member views on success; an error leaves the
     * views as they are. Also reloads the heads after members are removed.
     */
    private void initDiscussionData(String targetId) {
        RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                initMembersView(discussion);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    /**
     * Draws the group icon row and the member heads for a loaded discussion; a null discussion
     * leaves everything unchanged.
     */
    private void initMembersView(Discussion discussionData) {
        if (discussionData == null) {
            return;
        }

        // The group icon row is handled only in the Openfire module and is shown only to the
        // creator, matched by contact id, bar and ryudid, and only when Constants.setGroupIcon is
        // on; everyone else sees it hidden.
        if (Constants.config != null && Constants.config.isOpenfireModule) {
            String creatorId = discussionData.getCreatorId();
            rl_chat_icon = (RelativeLayout) view.findViewById(R.id.rl_chat_icon);
            String ryudid = EMobileApplication.mPref.getString("ryudid", "");
            if (Constants.contactItem != null && (Constants.contactItem.id + "|" + ryudid).equals(creatorId)) {
                if (Constants.setGroupIcon) {
                    rl_chat_icon.setVisibility(View.VISIBLE);
                    as_chat_icon = (AsyncImageView) view.findViewById(R.id.as_chat_icon);
                    boolean b = false;
                    try {
                        // discussion_icon holds a list of single-entry maps from discussion id to
                        // uploaded file id, written by uploadPhoto; the first entry for this
                        // discussion with a non-empty id becomes a thumbnail URL, while a miss, an
                        // empty list or a read error shows the default portrait.
                        List<Map<String, String>> d = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
                        if (d != null && d.size() > 0) {
                            for (Map<String, String> map : d) {
                                if (map.containsKey(targetId)) {
                                    String avatar1 = map.get(ConversationSettingFragment.this.targetId);
                                    if (StringUtil.isNotEmpty(avatar1)) {
                                        // Replacing client in the server address turns a path
                                        // ending in client.do into downloadpic.do; url carries the
                                        // stored file id and thumbnail=1 is sent with it.
                                        avatar1 = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + avatar1 + "&thumbnail=1";
                                        as_chat_icon.setAvatar(avatar1, R.drawable.rc_default_discussion_portrait);
                                        b = true;
                                        break;
                                    }
                                }
                            }
                            if (!b) {
                                as_chat_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                            }
                        } else {
                            as_chat_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        as_chat_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                    // Tapping the row opens the album or camera choice; the picked image ends up
                    // in uploadPhoto.
                    rl_chat_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                } else {
                    rl_chat_icon.setVisibility(View.GONE);
                }

            } else {
                rl_chat_icon.setVisibility(View.GONE);
            }
        }

        try {
            // The total counts every member id, while the heads use the list
            // ActivityUtil.getMemberUserIds derives from the ids and the creator, and at most six
            // heads are drawn.
            memberIds = discussionData.getMemberIdList();
            tv_discussion_total.setText(memberIds.size() + " " + getString(R.string.person));
            List<String> memberUserIds = ActivityUtil.getMemberUserIds(memberIds, discussionData.getCreatorId());
            // Slots fill in order from the first: for example 4 ids show rI_NO1 to rI_NO4, and 9
            // ids show only the first six. The final else handles one id; an empty list makes
            // get(0) throw, caught below after the total is already set.
            if (memberUserIds.size() > 2 && memberUserIds.size() < 6) {
                switch (memberUserIds.size()) {
                    case 3:
                        rI_NO1.setVisibility(View.VISIBLE);
                        rI_NO2.setVisibility(View.VISIBLE);
                        rI_NO3.setVisibility(View.VISIBLE);
                        ShowMemberHead(memberUserIds.get(0), rI_NO1, tv_NO1_name, round_text1, quite_mem1);
                        ShowMemberHead(memberUserIds.get(1), rI_NO2, tv_NO2_name, round_text2, quite_mem2);
                        ShowMemberHead(memberUserIds.get(2), rI_NO3, tv_NO3_name, round_text3, quite_mem3);
                        break;
                    case 4:
                        rI_NO1.setVisibility(View.VISIBLE);
                        rI_NO2.setVisibility(View.VISIBLE);
                        rI_NO3.setVisibility(View.VISIBLE);
                        rI_NO4.setVisibility(View.VISIBLE);
                        ShowMemberHead(memberUserIds.get(0), rI_NO1, tv_NO1_name, round_text1, quite_mem1);
                        ShowMemberHead(memberUserIds.get(1), rI_NO2, tv_NO2_name, round_text2, quite_mem2);
                        ShowMemberHead(memberUserIds.get(2), rI_NO3, tv_NO3_name, round_text3, quite_mem3);
                        ShowMemberHead(memberUserIds.get(3), rI_NO4, tv_NO4_name, round_text4, quite_mem4);
                        break;
                    case 5:
                        rI_NO1.setVisibility(View.VISIBLE);
                        rI_NO2.setVisibility(View.VISIBLE);
                        rI_NO3.setVisibility(View.VISIBLE);
                        rI_NO4.setVisibility(View.VISIBLE);
                        rI_NO5.setVisibility(View.VISIBLE);
                        ShowMemberHead(memberUserIds.get(0), rI_NO1, tv_NO1_name, round_text1, quite_mem1);
                        ShowMemberHead(memberUserIds.get(1), rI_NO2, tv_NO2_name, round_text2, quite_mem2);
                        ShowMemberHead(memberUserIds.get(2), rI_NO3, tv_NO3_name, round_text3, quite_mem3);
                        ShowMemberHead(memberUserIds.get(3), rI_NO4, tv_NO4_name, round_text4, quite_mem4);
                        ShowMemberHead(memberUserIds.get(4), rI_NO5, tv_NO5_name, round_text5, quite_mem5);
                        break;
                }
            } else if (memberUserIds.size() > 5) {
                rI_NO1.setVisibility(View.VISIBLE);
                rI_NO2.setVisibility(View.VISIBLE);
                rI_NO3.setVisibility(View.VISIBLE);
                rI_NO4.setVisibility(View.VISIBLE);
                rI_NO5.setVisibility(View.VISIBLE);
                rI_NO6.setVisibility(View.VISIBLE);
                ShowMemberHead(memberUserIds.get(0), rI_NO1, tv_NO1_name, round_text1, quite_mem1);
                ShowMemberHead(memberUserIds.get(1), rI_NO2, tv_NO2_name, round_text2, quite_mem2);
                ShowMemberHead(memberUserIds.get(2), rI_NO3, tv_NO3_name, round_text3, quite_mem3);
                ShowMemberHead(memberUserIds.get(3), rI_NO4, tv_NO4_name, round_text4, quite_mem4);
                ShowMemberHead(memberUserIds.get(4), rI_NO5, tv_NO5_name, round_text5, quite_mem5);
                ShowMemberHead(memberUserIds.get(5), rI_NO6, tv_NO6_name, round_text6, quite_mem6);
            } else if (memberUserIds.size() == 2) {
                rI_NO1.setVisibility(View.VISIBLE);
                rI_NO2.setVisibility(View.VISIBLE);
                ShowMemberHead(memberUserIds.get(0), rI_NO1, tv_NO1_name, round_text1, quite_mem1);
                ShowMemberHead(memberUserIds.get(1), rI_NO2, tv_NO2_name, round_text2, quite_mem2);
            } else {
                rI_NO1.setVisibility(View.VISIBLE);
                ShowMemberHead(memberUserIds.get(0), rI_NO1, tv_NO1_name, round_text1, quite_mem1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers album and camera in a bottom sheet; the 1 and 2 given to the sheet items come back as
     * which and are not the request codes.
     */
    private void showDialog() {
        IosDialog iosDialog = new IosDialog(getContext());
        List<SheetItem> sheetItemsList = new ArrayList<>();
        SheetItem fromAlbum = new SheetItem(getString(R.string.select_from_album), null, 1);
        SheetItem takingPictures = new SheetItem(getString(R.string.taking_pictures), null, 2);
        sheetItemsList.add(fromAlbum);
        sheetItemsList.add(takingPictures);
        iosDialog.setSheetItems(sheetItemsList, new OnSheetMyItemClickListner() {

            @Override
            public void onClickItem(int which) {
                switch (which) {
                    case 1:
                        Intent getImage = new Intent(Intent.ACTION_PICK, null);
                        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // The gallery reply's data URI goes straight to the crop step.
                        startActivityForResult(getImage, SELECT_FROM_GALLERY);
                        break;
                    case 2:
                        // Without the camera permission hasPermission returns false and the tap
                        // ends here.
                        if (!ActivityUtil.hasPermission(getActivity(), Manifest.permission.CAMERA,
                                EMobileApplication.mApplication.getString(R.string.no_cammer_permission))) {
                            return;
                        }
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to a fixed file in the external storage root, which
                        // the camera result branch rebuilds by the same name; from Android N a
                        // FileProvider content URI is used because file URIs can no longer be
                        // handed to other apps.
                        File pictureFile = new File(Environment.getExternalStorageDirectory(), "chat_icon.jpg");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = FileProvider.getUriForFile(getActivity(), "com.calvivik.view.fileProvider", pictureFile);
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
                        }
                        startActivityForResult(getImageByCamera, SELECT_FROM_CAMERA);
                        break;
                    default:
                }

            }
        });

        iosDialog.show();

    }

    /**
     * Fills one member slot. The id is looked up in the member table, then in the quit-member
     * table, and when both miss it is requested from the server asynchronously, with the callback
     * filling the same views. userId must be a String; another type throws and is caught.
     */
    protected void ShowMemberHead(Object userId, RoundImageView headview, TextView tv, TextView round_text, final TextView quite_name) {
        try {
            final String id = (String) userId;
            Map<String, String> map = SQLTransaction.getInstance().queryMemberByID(id);
            String name = null;
            String headerurl = null;
            String status = null;
            if (map == null) {
                map = SQLTransaction.getInstance().queryQuiteMemberByID(id);
                if (map == null) {
                    EMobileTask.doAsync(getActivity(), null, null, new Callable<Map<String, String>>() {

                        @Override
                        public Map<String, String> call() throws Exception {
                            return ActivityUtil.requestQuitMember(getActivity(), id);
                        }
                    }, new Callback<Map<String, String>>() {

                        @Override
                        public void onCallback(Map<String, String> result) {
                            if (result != null) {
                                String name = result.get("Name");
                                String headerURL = result.get("HeaderURL");
                                String statusName = result.get("statusName");
                                // Same thumbnail URL rule as the group icon: client in the server
                                // address becomes downloadpic, with the header URL and thumbnail=1
                                // in the query.
                                final String imageUri = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + headerURL + "&thumbnail=1";
                                if (StringUtil.isEmpty(headerURL)) {
                                    headview.setVisibility(View.GONE);
                                    round_text.setVisibility(View.VISIBLE);
                                    // Without a header URL a text badge replaces the image and
                                    // shows the last two characters of the name: "Alexander" (9
                                    // chars) gives substring(7, 9), that is "er"; a name of two
                                    // chars or fewer is shown whole.
                                    if (name.length() > 2) {
                                        String subName = name.substring(name.length() - 2, name.length());
                                        round_text.setText(subName);
                                    } else {
                                        round_text.setText(name);
                                    }

                                } else {

                                    headview.setVisibility(View.VISIBLE);
                                    round_text.setVisibility(View.GONE);
                                    ImageLoader.getInstance(getActivity()).DisplayImage(
                                            imageUri, headview, false);
                                }

                                // The quit label appears when the status contains the fixed marker
                                // string and is hidden otherwise, an empty status included.
                                if (StringUtil.isNotEmpty(statusName) && statusName.contains("离职")) {
                                    quite_name.setVisibility(View.VISIBLE);
                                } else {
                                    quite_name.setVisibility(View.GONE);

                                }

                                tv.setText(name);
                            }
                        }
                    });
                } else {
                    // A row from the quit-member table uses the same keys as the member table.
                    name = map.get("Name");
                    headerurl = map.get("HeaderURL");
                    status = map.get("statusName");

                }
            } else {
                name = map.get("Name");
                headerurl = map.get("HeaderURL");
                status = map.get("statusName");
            }

            // Fills the views from whichever local row was found, by the same rules as the server
            // callback above.
            final String imageUri = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + headerurl + "&thumbnail=1";
            if (StringUtil.isEmpty(headerurl)) {
                headview.setVisibility(View.GONE);
                round_text.setVisibility(View.VISIBLE);
                if (name.length() > 2) {
                    String subName = name.substring(name.length() - 2, name.length());
                    round_text.setText(subName);
                } else {
                    round_text.setText(name);
                }

            } else {
                headview.setVisibility(View.VISIBLE);
                round_text.setVisibility(View.GONE);
                ImageLoader.getInstance(getActivity()).DisplayImage(
                        imageUri, headview, false);
            }

            if (StringUtil.isNotEmpty(status) && status.contains("离职")) {
                quite_name.setVisibility(View.VISIBLE);
            } else {
                quite_name.setVisibility(View.GONE);
            }

            tv.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the member area is routed here; it opens the member list on request code 1, which
        // answers 4444 with deleteMemberIds when members were removed.
        if (v.getId() == R.id.rl_discussion_content) {
            Intent intent = new Intent(getActivity(), ShowDiscussionMemberActivity.class);
            intent.putExtra("targetId", targetId);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onResume() {
        // Repaints the bubble colour preview and, when a selection is pending, turns the selected
        // people into a discussion.
        super.onResume();
        try {
            if (show_rect != null) {
                // The bubble colour is stored per server and user; an empty value falls back to
                // #A1D3FF, and a string Color.parseColor rejects lands in the catch, which paints
                // the same default.
                String text = EMobileApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "bubblecolor", "");
                if (StringUtil.isEmpty(text)) {
                    text = "#A1D3FF";
                }
                show_rect.cicleColor = Color.parseColor(text);
                show_rect.invalidate();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            show_rect.cicleColor = Color.parseColor("#A1D3FF");
            show_rect.invalidate();
        }

        // operationStatus "0" marks a pending selection; the default "2" and any other value skip
        // this block.
        if ("0".equals(EMobileApplication.mPref.getString("operationStatus", "2"))) {
            EMobileTask.doAsync(getActivity(), null, getString(R.string.create_chat),
                    new Callable<ArrayList<Map<String, String>>>() {

                        @Override
                        public ArrayList<Map<String, String>> call() throws Exception {
                            // Reads the selected people, resets their selection, and converts the
                            // rows into user info maps with ID, Name and loginid keys used below.
                            ArrayList<Map<String, String>> selectedList = SQLTransaction.getInstance().selectedList("SelectedOrder");
                            SQLTransaction.getInstance().resetPeopleUnseletect();
                            return ActivityUtil.getNewUserInfoData(selectedList, true);
                        }
                    },
                    new Callback<ArrayList<Map<String, String>>>() {

                        @Override
                        public void onCallback(ArrayList<Map<String, String>> result) {
                            // A null or empty result returns without resetting operationStatus, so
                            // the block runs again on the next resume.
                            if (result == null || result.size() == 0) {
                                ActivityUtil.DisplayToast(getActivity(), getResources().getString(R.string.no_selected_people));
                                return;
                            }
                            // A lone selection of the logged-in user is reported as already a
                            // member and the pending state is cleared.
                            if (result.size() == 1) {
                                if ((result.get(0).get("loginid")).equals(Constants.user)) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.member_exist),
                                            Toast.LENGTH_SHORT).show();
                                    EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
                                    return;
                                }
                            }
                            String ryuid = EMobileApplication.mPref.getString("ryudid", "");
                            // Iterates over a copy because entries are removed from result inside
                            // the loop, which would throw ConcurrentModificationException on the
                            // list being iterated. The current user and anyone already in
                            // memberIds (checked as ID, bar, ryudid) are dropped: with ryudid r1,
                            // memberIds [15|r1] and selected IDs 15 and 20, only 20 remains.
                            List<Map<String, String>> copyList = new ArrayList<Map<String, String>>();
                            copyList.addAll(result);
                            for (Map<String, String> map : copyList) {
                                String id = map.get("ID");
                                if (Constants.contactItem.id.equals(id)) {
                                    result.remove(map);
                                } else if (memberIds != null) {
                                    if (memberIds.contains(id + "|" + ryuid)) {
                                        result.remove(map);
                                    }
                                }
                            }

                            // When everyone selected was already present, the pending state is
                            // cleared and nothing is created.
                            if (result.size() == 0) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.member_exist), Toast.LENGTH_SHORT)
                                        .show();
                                EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
                                return;
                            }
                            EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
                            List<String> holder = new ArrayList<String>();
                            StringBuilder title = new StringBuilder();
                            for (int i = 0; i < result.size(); i++) {
                                Map<String, String> contact = result.get(i);
                                // Delete then insert keeps one RecentBrowse row per contact ID.
                                // The title joins names with commas, so names X and Y give "X,Y".
                                EM_DBHelper.getEMDBHelper().delete("RecentBrowse", "ID=" + contact.get("ID"));
                                EM_DBHelper.getEMDBHelper().insert("RecentBrowse", contact);
                                String name = contact.get("ID") + "|" + ryuid;
                                String addingTitle = contact.get("Name");
                                holder.add(name);
                                title.append(addingTitle);
                                if (i < result.size() - 1) {
                                    title.append(",");
                                }
                            }

                            String chatId = getActivity().getIntent().getData().getQueryParameter("targetId");
                            // The pending state is cleared here, before any branch below can
                            // return.
                            EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
                            // From a private chat a new discussion is created that includes the
                            // chat partner. With one new person who is the partner or the user, a
                            // toast ends it; otherwise the partner is added and their name, looked
                            // up by the id before the bar, is appended, so holder [20|r1] with
                            // title "X" becomes [20|r1, 15|r1] with "X,Y".
                            if (mConversationType == Conversation.ConversationType.PRIVATE) {
                                String me = Constants.contactItem.id + "|" + ryuid;
                                if (holder.size() < 2) {
                                    if (holder.contains(chatId) || holder.contains(me)) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.member_exist), Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        holder.add(chatId);
                                        title.append(",").append(SQLTransaction.getInstance().queryNameByID(chatId.substring(0, chatId.indexOf("|"))));
                                    }
                                    RongIM.getInstance().createDiscussionChat(getActivity(), holder, title.toString());
                                } else {
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                                    if (!holder.contains(chatId) && !holder.contains(me)) {
                                        holder.add(chatId);
                                        RongIM.getInstance().createDiscussionChat(getActivity(), holder, title.toString());
                                    } else if (holder.contains(chatId) && holder.contains(me)) {
                                        if (holder.size() > 2) {
                                            RongIM.getInstance().createDiscussionChat(getActivity(), holder, title.toString());
                                        }
                                    } else if (holder.contains(chatId)) {
                                        RongIM.getInstance().createDiscussionChat(getActivity(), holder, title.toString());
                                    } else {
                                        holder.add(chatId);
                                        RongIM.getInstance().createDiscussionChat(getActivity(), holder, title.toString());
                                    }
                                }
                            } else {
                                String targetId;

                                // From a discussion the people are added to it; the id comes from
                                // the intent, or when that is empty from the URI of the first
                                // fragment in the activity's manager, which is cast to
                                // UriFragment.
                                if (StringUtil.isEmpty(chatId)) {
                                    UriFragment fragment = (UriFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
                                    targetId = fragment.getUri().getQueryParameter("targetId");
                                } else {
                                    targetId = chatId;
                                }
                                RongIM.getInstance().addMemberToDiscussion(targetId, holder, new RongIMClient.OperationCallback() {

                                    @Override
                                    public void onSuccess() {
                                        // The screen closes only after a successful add; errors
                                        // show a network or generic failure toast and leave it
                                        // open.
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        }

                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        if (errorCode == RongIMClient.ErrorCode.RC_NET_UNAVAILABLE) {
                                            ActivityUtil.DisplayToast(getActivity(),
                                                    EMobileApplication.mApplication.getString(R.string.net_not_work));
                                        } else {
                                            ActivityUtil.DisplayToast(getActivity(),
                                                    EMobileApplication.mApplication.getString(R.string.request_failed));
                                        }
                                    }
                                });
                            }
                        }
                    }, new Callback<Exception>() {

                        @Override
                        public void onCallback(Exception result) {

                        }
                    }, false, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the title editor, the member list and the camera, so result
        // codes tell them apart: 4444 member removals, 8080 a new title, 3030 hides the icon row,
        // RESULT_OK the camera photo. Branches that return early skip super.onActivityResult.
        if (requestCode == 1 && resultCode == 4444) {
            if (data != null) {
                String mTargetId = data.getStringExtra("targetId");
                List<String> deleteList = data.getStringArrayListExtra("deleteMemberIds");
                // The count is the old size minus the removed ids, e.g. 8 members with 2 removed
                // show 6, followed by a fixed unit; memberIds must already be loaded. All six
                // slots are then blanked because the reload below only sets visible the slots it
                // fills.
                tv_discussion_total.setText((memberIds.size() - deleteList.size()) + "人");
                rI_NO1.setVisibility(View.INVISIBLE);
                round_text1.setVisibility(View.GONE);
                tv_NO1_name.setText("");
                rI_NO2.setVisibility(View.INVISIBLE);
                round_text2.setVisibility(View.GONE);
                tv_NO2_name.setText("");
                rI_NO3.setVisibility(View.INVISIBLE);
                round_text3.setVisibility(View.GONE);
                tv_NO3_name.setText("");
                rI_NO4.setVisibility(View.INVISIBLE);
                round_text4.setVisibility(View.GONE);
                tv_NO4_name.setText("");
                rI_NO5.setVisibility(View.INVISIBLE);
                round_text5.setVisibility(View.GONE);
                tv_NO5_name.setText("");
                rI_NO6.setVisibility(View.INVISIBLE);
                round_text6.setVisibility(View.GONE);
                tv_NO6_name.setText("");

                initDiscussionData(mTargetId);

            }
            return;
        }
        if (requestCode == 1 && resultCode == 8080 && data != null) {
            String newTitle = data.getStringExtra("newTitle");
            tv_discussion_title.setText(newTitle);
            return;
        }
        // Stored under the same per-server, per-user key onResume reads; onResume runs after this
        // result, so the preview shows the new colour.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            try {
                EMobileApplication.mPref.edit().
                        putString(ActivityUtil.getServerAndUserString() + "bubblecolor", data.getStringExtra("selectColor"))
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_CAMERA) {
            // The camera wrote to the fixed file chosen in showDialog; its URI is rebuilt the same
            // way for cropping.
            File pictureFile = new File(Environment.getExternalStorageDirectory(), "chat_icon.jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.calvivik.view.fileProvider", pictureFile);
                startPhotoZoom(uri);
            } else {
                startPhotoZoom(Uri.fromFile(pictureFile));
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_GALLERY) {
            startPhotoZoom(data.getData());
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            if (data != null) {
                setPicToView(data);
            }
        } else if (requestCode == 1 && resultCode == 3030) {
            rl_chat_icon.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop action for a square 150 by 150 crop with return-data, so the cropped
     * bitmap comes back in the result's extras under data, which setPicToView reads on request
     * code 3. From Android N the read and write grants let the crop app open the content URI.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);

    }

    /**
     * Chooses the photo folder: an app-named folder under external storage when it is mounted,
     * otherwise a path under the internal files directory; mkdirs creates it and does nothing when
     * it exists.
     */
    private String getFilePath() {
        File sdDir = null;

        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        String filepath;
        if (sdDir == null) {
            new File(
                    getActivity().getFilesDir().getPath() + "data/blog/photo")
                    .mkdirs();
            return getActivity().getFilesDir().getPath() + "data/blog/photo";
        } else {
            filepath = sdDir.toString()
                    + "/Android/data/com.calvivik.view/blog/photo";
            new File(filepath).mkdirs();
            return filepath;
        }
    }

    /**
     * Handles both crop reply forms: a bitmap in the extras, resized into a timestamped jpg in the
     * photo folder, or a file URI in the data string, decoded with inSampleSize 2 so a 600 by 600
     * file loads as 300 by 300. Either way the path and bitmap go into Bimp.selectedMap before
     * uploadPhoto starts.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        String path = picdata.getDataString();

        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            File f = new File(getFilePath());
            if (!f.exists()) {
                f.mkdirs();
            }
            String fileName = ActivityUtil.resizePic(photo, new File(getFilePath(), System.currentTimeMillis() + ".jpg").getAbsolutePath());
            Bimp.selectedMap.put(fileName, photo);
            uploadPhoto();
        } else if (StringUtil.isNotEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = 2;
            String target = path.replace("file://", "");
            Bitmap bmp = BitmapFactory.decodeFile(target, options);

            Bimp.selectedMap.put(target, bmp);

            uploadPhoto();
        }

    }


    /**
     * Uploads the picked icon behind a progress dialog, passing the CustomMultipartEntity handed
     * to call on to the upload request. A false result from any failed step shows the upload
     * failure toast; the error callback does nothing.
     */
    private void uploadPhoto() {
        EMobileTask.doAsyncProgress(getActivity(), null, getString(R.string.uploading), new NewCallable<Boolean>() {

            @Override
            public Boolean call(CustomMultipartEntity multipartContent) throws Exception {
                // only the first selected picture is uploaded; the map is cleared right away
                for (Map.Entry<String, Bitmap> entry : Bimp.selectedMap.entrySet()) {
                    // The path is kept in a local because the map is cleared next and the success
                    // callback still needs it.
                    String url = entry.getKey();
                    Bimp.selectedMap.clear();
                    try {
                        JSONObject fileResult = EMobileHttpClientData.uploadImageForRong(
                                StringUtil.getUid(), url, getActivity(), multipartContent);
                        // The upload reply's upload array supplies uploadKey and fileName from its
                        // first element; only a non-empty array goes on.
                        JSONArray uploadArray = fileResult.getJSONArray("upload");
                        if (uploadArray.length() >= 1) {
                            JSONObject fileObject = uploadArray.getJSONObject(0);
                            String uploadkey = ActivityUtil.getDataFromJson(
                                    fileObject, "uploadKey");
                            String filename = ActivityUtil.getDataFromJson(
                                    fileObject, "fileName");

                            // sendCommentPhotoRequest turns the uploaded file into an image file
                            // id; only result success with a non-empty imagefileid goes on.
                            JSONObject commentResult = EMobileHttpClientData
                                    .sendCommentPhotoRequest(Constants.contactItem.id, filename,
                                            uploadkey);
                            if ("success".equals(JSonUtil.getString(commentResult, "result"))) {
                                final String fileid =
                                        JSonUtil.getString(commentResult, "imagefileid");
                                if (!StringUtil.isEmpty(fileid)) {
                                    // The group icon change is not waited for: call returns true
                                    // once the request is made, and the avatar and stored mapping
                                    // change only in onScuccess, while onFailed does nothing.
                                    XmppClient.getInstance().changeGroupIcon(targetId, fileid, new OnMessageSendStatueCallBack() {
                                        @Override
                                        public void onScuccess(String message, Object result) {
                                            // Shows the local picture at once instead of
                                            // downloading the uploaded copy.
                                            as_chat_icon.setAvatar("file://" + url, R.drawable.rc_default_discussion_portrait);
                                            try {
                                                // Updates or adds the discussion id to file id entry
                                                // in discussion_icon and writes the list back, so
                                                // initMembersView finds the new icon; a missing list
                                                // starts a new one-entry list.
                                                List<Map<String, String>> d = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");
                                                if (d != null) {
                                                    boolean isIn = false;
                                                    for (Map<String, String> map : d) {
                                                        if (map.containsKey(targetId)) {
                                                            isIn = true;
                                                            map.put(targetId, fileid);
                                                            ObjectToFile.writeObject(d, "discussion_icon");
                                                            break;
                                                        }
                                                    }
                                                    if (!isIn) {
                                                        Map<String, String> map = new HashMap<>();
                                                        map.put(targetId, fileid);
                                                        d.add(map);
                                                        ObjectToFile.writeObject(d, "discussion_icon");
                                                    }
                                                } else {
                                                    List<Map<String, String>> dd = new ArrayList<Map<String, String>>();
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put(targetId, fileid);
                                                    dd.add(map);
                                                    ObjectToFile.writeObject(dd, "discussion_icon");
                                                }
                                            } catch (Exception ee) {
                                                ee.printStackTrace();
                                            }
                                            // Posts a refreshGroupIconEvent with the discussion id
                                            // and type on RongIM's event bus.
                                            RongContext.getInstance().getEventBus().post(new Event.refreshGroupIconEvent(targetId, mConversationType));
                                        }

                                        @Override
                                        public void onFailed(String message, Object result) {

                                        }
                                    });
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return false;
            }
        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean result) {
                if (!result) {
                    ActivityUtil.DisplayToast(getActivity(), getString(R.string.upload_failure));
                }
            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception anErrorResult) {

            }
        }, false);
    }
}
