/*
 * Runs the text row of a chat input bar: an EditText with smiley and send buttons, plus six radio
 * toggles that open the voice, photo, camera/video, emoji, phrase and plugin panels. onCreateView
 * inflates the row, keeps its views in a ViewHolder set as the InputView's tag, and registers this
 * object as text watcher, click, focus and long-click listener and on the event bus; most later
 * callbacks read that holder back from the tag, so onCreateView has to have run before them.
 * Drafts are rendered, saved and cleared through the IM client on a background executor when the
 * conversation is set, paused, switched or detached. Slower work goes through the doAsync task
 * helper with a result callback and an exception callback: the recent-photo check, the user-info
 * refresh, the gallery scan and the phrase download. The radioButtons array is shared state:
 * opening a panel unchecks the other toggles, and closing one unchecks all of them.
 */
package io.rong.imkit.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.calvivik.view.AddOrEditPhaseActivity;
import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ManagerPhaseActiviy;
import com.calvivik.view.VideoRecordActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.bean.ItemPicture;
import com.calvivik.view.bean.Phase;
import com.calvivik.view.blog.SelectOnePictureActivity;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.common.FileUtils;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.BottomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.model.Draft;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.RongEmojiPager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文本输入控制器
 */
public class TextInputProvider extends InputProvider.MainInputProvider implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

    private static final String TAG = "TextInputProvider";
    /**
     * Assigned only in showPopwindow, by casting the input view's context; the photo and camera
     * branches of onClick use it to hide the keyboard inside try/catch.
     */
    private ConversationActivity activity;
    /**
     * Full-screen picker popup, created anew on each showPopwindow call and also handed to the
     * activity's picPopWondow field.
     */
    private PopupWindow window;
    /**
     * Picker button whose text colour marks whether exactly one image is selected, the only case
     * its click handler acts on.
     */
    private Button edit_pic;
    /**
     * Views of the phrase panel, bound the first time that panel is inflated; loadPhaseData and
     * its callbacks write to them, so it must not run before that inflation.
     */
    private View bottom_layout;
    private ListView rc_phase_list;
    private TextView tip_text;
    /**
     * Picker button whose label reads "take picture" when nothing is selected and a formatted send
     * count otherwise.
     */
    private Button shootPic;

    public TextInputProvider(RongContext context) {
        super(context);
    }

    /**
     * Called when the input bar resumes: keeps the view, switches the conversation (which also
     * queues a draft render) and then checks for a freshly taken photo to offer.
     */
    @Override
    public void onInputResume(InputView inputView, Conversation conversation) {
        mInputView = inputView;
        setCurrentConversation(conversation);

        // mInputView is stored first because the async task in showLastPic reaches the context
        // through getmInputView().
        showLastPic(mInputView);

    }
    /**
     * Path of the last image that passed showLastPic's checks; the recent-photo popup's click
     * handler reads it when tapped.
     */
    private String lastImagePath;
    /**
     * MediaStore ids already offered, so the same photo is never offered twice while this provider
     * lives.
     */
    private List<Long> lastPicHistory=new ArrayList<>();

    /**
     * On API 19 and above, looks in the background for the newest image added within two minutes
     * under a camera or screenshot path and not offered before, loads its micro thumbnail and
     * shows it in a small popup under holdView for four seconds; tapping opens the single-picture
     * screen. The same background call also refreshes discussion icons and private-chat user info,
     * so those run even when no photo is found.
     */
    private void showLastPic(final View holdView) {

        // Below API 19 no work is started at all; the result callback repeats the same API check.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        EMobileTask.doAsync(getmInputView().getContext(),
                null,
                null,
                new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {

                        //讨论组
                        if(Constants.config != null&&Constants.config.isOpenfireModule){
                            // When the config turns on that module and the chat is a discussion,
                            // asks the message database for the discussion icon, passing true when
                            // the conversation has no title.
                            if (getCurrentConversation()!=null&& getCurrentConversation().getConversationType() ==  Conversation.ConversationType.DISCUSSION) {
                                if(mInputView!=null){
                                    MessageDatabaseManager.getInstance().getDiscussionIcon(mInputView.getContext(),getCurrentConversation().getTargetId(),  StringUtil.isEmpty(getCurrentConversation().getConversationTitle()));
                                }
                            }
                        }
                        // For a private chat whose locally resolved user is missing or has no
                        // name, the name and header URL are fetched from the server and pushed
                        // into the IM user cache.
                        if (getCurrentConversation()!=null&& getCurrentConversation().getConversationType() ==  Conversation.ConversationType.PRIVATE) {
                            String targetId = getCurrentConversation().getTargetId();
                            try {
                                if(StringUtil.isNotEmpty(targetId))//  私聊会话
                                {
                                    UserInfo setRongIMUser = EMobileApplication.mApplication1.setRongIMUser(targetId);
                                    // Reached when the user lookup returns null or a user with an
                                    // empty name; a named user skips the network call.
                                    if (setRongIMUser == null ||setRongIMUser!=null&&StringUtil.isEmpty(setRongIMUser.getName())) {
                                        // The target id is expected to contain '|'; only the part
                                        // before it is sent to the server, and without it
                                        // substring throws and the catch below logs it.
                                        targetId = targetId.substring(0, targetId.indexOf("|"));
                                        // 网络查询个人信息
                                        JSONObject httpUserInfo = EMobileApplication.mClient.getAndGetJson(Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/GetUser.jsp?userid=" + targetId);
                                        String url = ActivityUtil.getDataFromJson(httpUserInfo, "HeaderURL");
                                        String name = ActivityUtil.getDataFromJson(httpUserInfo, "Name");
                                        // The avatar URL is built from the configured server
                                        // address with "client" replaced by "downloadpic", the
                                        // header URL as a query value and thumbnail=1.
                                        String fileName = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + url + "&thumbnail=1";
                                        // The UserInfo is keyed by the full target id, not the
                                        // shortened local one, so the cache entry matches the
                                        // conversation.
                                        UserInfo info = new UserInfo(getCurrentConversation() .getTargetId(), name, Uri.parse(fileName));
                                        RongIM.getInstance().refreshUserInfoCache(info);
                                        // Broadcasts the fetched name under the action
                                        // "Edit_Discussion_Title_Success" with extra "newTitle",
                                        // so a receiver can update the shown title.
                                        Intent i = new Intent("Edit_Discussion_Title_Success");
                                        i.putExtra("newTitle", name);
                                        mInputView.getContext().sendBroadcast(i);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        String[] IMAGE_PROJECTION = {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.DATA};
                        ContentResolver mContentResolver = holdView.getContext().getContentResolver();
                        long picId = 0L;
                        Cursor cursor = null;
                        try {
                            // Sorted newest first by DATE_ADDED with "LIMIT 10" appended to the
                            // sort clause; only the first row is ever looked at.
                            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_PROJECTION, null, null,
                                MediaStore.Images.Media.DATE_ADDED + " desc LIMIT 10 ");

                            if (cursor.moveToFirst()) {
                                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                int obtainIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                                picId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                // A photo already offered ends the task with null, so no popup
                                // appears.
                                if (lastPicHistory.contains(picId)) return null;
                                long date = cursor.getLong(obtainIndex);
                                // DATE_ADDED is in seconds, hence the *1000; the limit is
                                // 2*60*1000 = 120000 ms, so an image added 90 s ago (90000) passes
                                // and one added 150 s ago (150000) returns null.
                                if (System.currentTimeMillis() - date * 1000L > 2 * 60 * 1000) return null;
                                lastImagePath = cursor.getString(dataIndex);
                                if (StringUtil.isEmpty(lastImagePath)) return null;
                                // Only paths containing "Camera", "DCIM" or "Screenshot"
                                // (case-sensitive) are accepted; any other newest image returns
                                // null without being recorded.
                                if (lastImagePath.contains("Camera")
                                    || lastImagePath.contains("DCIM")
                                    || lastImagePath.contains("Screenshot")) {
                                    // The id is recorded before the thumbnail is loaded, so a
                                    // thumbnail that fails is not offered again either.
                                    lastPicHistory.add(picId);
                                } else return null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                        // If the cursor had no rows picId is still 0 here; any exception from the
                        // thumbnail call turns into a null result.
                        try {
                            return MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, picId,
                                MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }, new Callback<Bitmap>() {
                    @Override
                    public void onCallback(final Bitmap bitmap) {
                        try {
                            // Null bitmap means nothing qualified, so nothing is shown.
                            if (bitmap != null && Build.VERSION.SDK_INT >= 19) {
                                final View pop_big = View.inflate(holdView.getContext(), com.calvivik.view.R.layout.last_image_layout, null);
                                // Width and height come from dimension resources; passing true
                                // makes the popup focusable.
                                final PopupWindow pop = new PopupWindow(pop_big, EMobileApplication.mApplication.getResources().getDimensionPixelSize(com.calvivik.view.R.dimen.swipe_delete), EMobileApplication.mApplication.getResources().
                                    getDimensionPixelSize(com.calvivik.view.R.dimen.last_image_pop_height), true);

                                pop_big.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v1) {
                                        try {
                                            // The cast assumes the popup's anchor lives in a
                                            // ConversationActivity; a failed cast is caught and
                                            // the popup is still dismissed.
                                            ConversationActivity ctx = (ConversationActivity) holdView.getContext();
                                            ArrayList<String> urilist = new ArrayList<String>();
                                            urilist.add(lastImagePath);
                                            Intent in = new Intent(ctx, SelectOnePictureActivity.class);
                                            in.putStringArrayListExtra("Urilist", urilist);
                                            // Opens the single-picture screen with request code
                                            // 1010, the same code the picker uses for a one-image
                                            // send.
                                            ctx.startActivityForResult(in, 1010);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (pop != null) {
                                            pop.dismiss();
                                        }
                                    }
                                });
                                ((ImageView) pop_big.findViewById(com.lorsalin.error.R.id.image)).setImageBitmap(bitmap);
                                pop.setOutsideTouchable(true);
                                pop.setFocusable(true);
                                pop.setBackgroundDrawable(EMobileApplication.mApplication.getResources().getDrawable(com.calvivik.view.R.drawable.collect_level_bg));
                                // Anchored under holdView, shifted 3 px down.
                                pop.showAsDropDown(holdView, 0, 3, 5);
                                // A second task sleeps 4000 ms off the UI and then dismisses the
                                // popup, so it hides by itself after four seconds unless tapped or
                                // touched outside first.
                                EMobileTask.doAsync(getmInputView().getContext(),
                                    null,
                                    null,
                                    new Callable<Boolean>() {
                                        @Override
                                        public Boolean call() throws Exception {
                                            Thread.sleep(4000);
                                            return true;
                                        }
                                    }, new Callback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean bean) {
                                            if (pop != null) {
                                                pop.dismiss();
                                            }
                                        }
                                    }, new Callback<Exception>() {
                                        @Override
                                        public void onCallback(Exception bean) {

                                        }
                                    }
                                );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception bean) {

                    }
                }
        );
    }


    @Override
    public void setCurrentConversation(Conversation conversation) {
        // The base class stores the conversation first; the queued runnable then captures it and
        // fills the EditText with that conversation's saved draft.
        super.setCurrentConversation(conversation);
        RongContext.getInstance().executorBackground(new DraftRenderRunnable(conversation));
    }


    @Override
    public void onInputPause() {
        // Any non-empty text, whitespace-only included, is saved as the draft; an empty box clears
        // the stored draft instead, so no stale draft stays behind.
        ViewHolder holder = (ViewHolder) mInputView.getTag();

        if (holder.mEdit != null && !TextUtils.isEmpty(holder.mEdit.getText())) {
            String draft = holder.mEdit.getText().toString();
            RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), draft));
        } else {
            RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
        }
    }

    @Override
    public void onAttached(MessageInputFragment inputFragment, InputView inputView) {
        super.onAttached(inputFragment, inputView);
    }

    @Override
    public void onDetached() {
        // Same draft rule as onInputPause, then the emoji pager is dropped so the next attach
        // builds a fresh one, and the event-bus registration from onCreateView is undone before
        // the base class detaches.
        ViewHolder holder = (ViewHolder) mInputView.getTag();

        if (holder.mEdit != null && !TextUtils.isEmpty(holder.mEdit.getText())) {
            String draft = holder.mEdit.getText().toString();
            RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), draft));
        } else {
            RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
        }

        holder.mEmojiPager = null;
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDetached();
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        // Keyboard icon shown on the switch button that brings this text provider back.
        return context.getResources().getDrawable(R.drawable.rc_ic_keyboard);
    }

    @Override
    public void onSwitch(Context context) {
        // Hides the send button and keyboard, then saves or clears the draft with the same rule as
        // onInputPause.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        holder.mButton.setVisibility(View.GONE);
        onInactive(context);

        if (holder.mEdit != null && !TextUtils.isEmpty(holder.mEdit.getText())) {
            RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), holder.mEdit.getText().toString()));
        } else {
            RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
        }
    }


    /**
     * Per-InputView holder kept as the view's tag; onCreateView fills the view fields, while
     * inputVoicePager and mEmojiPager are built on first use and mExtraTextWatcher comes from
     * setEditTextChangedListener.
     */
    public class ViewHolder {
        public RadioButton new_input_voice, new_input_photo, new_input_cammer, new_input_imogi, new_input_phase, new_input_add;
        public ImageView mButton;
        public InputVoicePager inputVoicePager;
        public EditText mEdit;
        public RongEmojiPager mEmojiPager;
        /**
         * Secondary watcher that receives each TextWatcher callback this provider gets, after or
         * before its own work as the callbacks show.
         */
        public TextWatcher mExtraTextWatcher;
        public ImageView mSmile;
        public View mBack;
    }

    /**
     * Inflates the text row into container, binds or reuses the holder, wires every listener to
     * this provider, queues a draft render and fills radioButtons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
        final View view = inflater.inflate(R.layout.rc_wi_txt_provider, container);
        ViewHolder holder = (ViewHolder) inputView.getTag();

        // An existing holder is reused, so a watcher set earlier through
        // setEditTextChangedListener survives a rebuilt view.
        if (holder == null) {
            holder = new ViewHolder();
        }
        holder.mSmile = (ImageView) view.findViewById(android.R.id.icon);
        holder.mEdit = (EditText) view.findViewById(android.R.id.edit);
        holder.mBack = view.findViewById(R.id.rc_frame);

        inputView.setTag(holder);
        holder.mButton = (ImageView) view.findViewById(android.R.id.button1);
        // This provider is the EditText's TextWatcher; its three callbacks swap the send icon,
        // convert emoji and forward to mExtraTextWatcher.
        holder.mEdit.addTextChangedListener(this);

        holder.mEdit.setOnFocusChangeListener(this);
        holder.mSmile.setOnClickListener(this);
        holder.mEdit.setOnClickListener(this);
        holder.mEdit.setOnLongClickListener(this);
        holder.mBack.setOnClickListener(this);
        mInputView = inputView;

        holder.mButton.setOnClickListener(this);
        // Draft render for whatever conversation is current; it does nothing while that is null.
        RongContext.getInstance().executorBackground(new DraftRenderRunnable(getCurrentConversation()));
        // Registering only when not yet registered lets the view be created again without a second
        // registration; onDetached unregisters.
        if (!RongContext.getInstance().getEventBus().isRegistered(this)) {
            RongContext.getInstance().getEventBus().register(this);
        }

        holder.new_input_voice = (RadioButton) view.findViewById(R.id.new_input_voice);
        holder.new_input_voice.setOnClickListener(this);

        holder.new_input_photo = (RadioButton) view.findViewById(R.id.new_input_photo);
        holder.new_input_photo.setOnClickListener(this);

        holder.new_input_cammer = (RadioButton) view.findViewById(R.id.new_input_cammer);
        holder.new_input_cammer.setOnClickListener(this);
        holder.new_input_imogi = (RadioButton) view.findViewById(R.id.new_input_imogi);
        holder.new_input_imogi.setOnClickListener(this);

        holder.new_input_phase = (RadioButton) view.findViewById(R.id.new_input_phase);
        holder.new_input_phase.setOnClickListener(this);

        holder.new_input_add = (RadioButton) view.findViewById(R.id.new_input_add);
        holder.new_input_add.setOnClickListener(this);
        // Fills the six toggle slots; every loop over radioButtons walks all six, so the entries
        // stay null until this point.
        radioButtons[0] = holder.new_input_voice;
        radioButtons[1] = holder.new_input_photo;
        radioButtons[2] = holder.new_input_cammer;
        radioButtons[3] = holder.new_input_imogi;
        radioButtons[4] = holder.new_input_phase;
        radioButtons[5] = holder.new_input_add;

        return view;
    }

    /**
     * Shared toggle group: one panel's toggle stays checked while its panel is open, and the
     * others are unchecked.
     */
    private RadioButton[] radioButtons = new RadioButton[6];

    /**
     * Collapses each of the four panels (plugins, extend, phase, voice) that is visible and
     * unchecks all toggles; any exception is only logged.
     */
    public void hideInput(){
        try {
            if (mInputView.mPluginsLayout != null && mInputView.mPluginsLayout.getVisibility() == View.VISIBLE) {
                mInputView.mPluginsLayout.setVisibility(View.GONE);
            }
            if (mInputView.getExtendLayout() != null && mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
                mInputView.getExtendLayout().setVisibility(View.GONE);
            }
            if (mInputView.phase_layout != null && mInputView.phase_layout.getVisibility() == View.VISIBLE) {
                mInputView.phase_layout.setVisibility(View.GONE);
            }
            if (mInputView.input_voice_layout != null && mInputView.input_voice_layout.getVisibility() == View.VISIBLE) {
                mInputView.input_voice_layout.setVisibility(View.GONE);
            }
            if(radioButtons !=null){
                for(RadioButton r :radioButtons){
                    r.setChecked(false);
                }

        }
    }catch (Exception e){
        e.printStackTrace();
    }
    }

    @Override
    public void onClick(View v) {
        // Click dispatch by view identity against the holder fields; each branch opens, closes or
        // toggles one panel.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        // Smiley button: on first press builds the emoji pager in the extend layout, focuses the
        // EditText and shows the emoji panel; on later presses shows it again only if it is
        // hidden.
        if (holder.mSmile.equals(v)) {
                if (holder.mEmojiPager == null) {
                holder.mEmojiPager = new RongEmojiPager(mInputView.getExtendLayout());
                holder.mEmojiPager.setOnEmojiClickListener(new RongEmojiPager.OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(String emoji) {
                        // The pager reports the literal "/DEL" for its delete key; a KEYCODE_DEL
                        // down event lets the EditText delete as a normal backspace.
                        if (emoji.equals("/DEL")) {
                            holder.mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        } else {
                            int index = holder.mEdit.getSelectionStart();
                            Editable editable = holder.mEdit.getText();
                            // Inserts at the selection start and leaves any selected text in place
                            // rather than replacing it.
                            editable.insert(index, emoji);
                        }
                    }
                });

                if (holder.mEdit != null) {
                    holder.mEdit.requestFocus();
                }

                mInputView.onEmojiProviderActive(getContext());
                mInputView.setExtendLayoutVisibility(View.VISIBLE);
                // The selected smiley icon is set only if the extend layout really became visible.
                if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE)
                    holder.mSmile.setImageResource(R.drawable.rc_ic_smiley_selected);
            } else {
                // Later presses: GONE reopens the panel, VISIBLE only marks the icon selected, and
                // the last branch handles INVISIBLE.
                if (mInputView.getExtendLayout().getVisibility() == View.GONE) {
                    mInputView.onEmojiProviderActive(getContext());
                    mInputView.setExtendLayoutVisibility(View.VISIBLE);
                    if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE)
                        holder.mSmile.setImageResource(R.drawable.rc_ic_smiley_selected);
                } else if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
                    holder.mSmile.setImageResource(R.drawable.rc_ic_smiley_selected);
                } else {
                    mInputView.onProviderInactive(getContext());
                }
            }
        } else if (v.equals(holder.mButton)) {
            // Whitespace-only text is cleared without sending; otherwise the untrimmed text is
            // published as a TextMessage and the box is cleared.
            if (TextUtils.isEmpty(holder.mEdit.getText().toString().trim())) {
                holder.mEdit.getText().clear();
                holder.mEdit.setText("");

            } else {
                publish(TextMessage.obtain(holder.mEdit.getText().toString()));
                holder.mEdit.getText().clear();
                holder.mEdit.setText("");
            }
        } else if (holder.mEdit.equals(v)) {
            // Tapping into the text box resets the smiley icon, returns the bar to plain text
            // input and unchecks every toggle.
            holder.mSmile.setImageResource(R.drawable.rc_ic_smiley);
            mInputView.onProviderActive(getContext());



            for(RadioButton r :radioButtons){
                r.setChecked(false);
            }

        } else if (v.equals(holder.mBack)) {
            // A tap on the frame around the box returns to text input like a tap on the box, but
            // leaves the toggles as they are.
            holder.mSmile.setImageResource(R.drawable.rc_ic_smiley);
            mInputView.onProviderActive(getContext());

        } else if (v.equals(holder.new_input_voice)) {
            // A RadioButton checks itself when clicked, so the closing branch has to uncheck all
            // toggles to show the panel as closed.
            if (mInputView.input_voice_layout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                if(radioButtons !=null){
                    for(RadioButton r :radioButtons){
                        r.setChecked(false);
                    }
                }

            } else {
                // Opening: unchecks the other toggles and hides the keyboard first, then shows the
                // voice layout and builds its pager once, bound to this provider.
                bottomCheckedChanged(v);
                mInputView.setInputVoiceLayoutVisible(View.VISIBLE);
                if (holder.inputVoicePager == null) {
                    holder.inputVoicePager = new InputVoicePager(mInputView.input_voice_layout, this);
                }

                mInputView.onInputVoiceProvideActive(v.getContext());


                // The CLICK event reaches onEventMainThread, which resets the smiley icon when the
                // emoji panel is hidden.
                RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);
            }
        } else if (v.equals(holder.new_input_photo)) {
            // Hides the soft keyboard through the focused view's window token before the picker
            // opens; a null activity or focus only ends up in the log.
            try{
                View view = activity.getCurrentFocus();
                if(view != null) {
                    IBinder binder = view.getWindowToken();
                    if(binder != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            showPopwindow();
        } else if (v.equals(holder.new_input_cammer)) {
            try{
                View view = activity.getCurrentFocus();
                if(view != null) {
                    IBinder binder = view.getWindowToken();
                    if(binder != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Needs an Activity context; CAMERA and then RECORD_AUDIO must both pass the
            // permission helper, which gets the same message string, before video recording starts
            // with REQUEST_CODE_FILE.
            if (mInputView.getContext() != null && mInputView.getContext() instanceof Activity) {



                Activity act = (Activity) mInputView.getContext();
                String hasCamera = EMobileApplication.mApplication.getString(com.calvivik.view.R.string.no_cammer_permission);
                if (ActivityUtil.hasPermission(act, Manifest.permission.CAMERA, hasCamera)) {
                    if (ActivityUtil.hasPermission(act, Manifest.permission.RECORD_AUDIO, hasCamera)) {
                        Intent cameraIntent = new Intent(act, VideoRecordActivity.class);
                         act.startActivityForResult(cameraIntent, ActivityUtil.REQUEST_CODE_FILE);
                    }
                }
            }
        } else if (v.equals(holder.new_input_imogi)) {
                // Emoji toggle: a visible panel is closed and all toggles unchecked; otherwise the
                // other toggles are cleared and the pager is built on first use as for the smiley
                // button, with the toggle checked.
                if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
                    mInputView.onProviderActive(getContext());
                    if(radioButtons !=null){
                        for(RadioButton r :radioButtons){
                            r.setChecked(false);
                        }
                    }
                } else {
                    bottomCheckedChanged(v);
                    if (holder.mEmojiPager == null) {
                    holder.mEmojiPager = new RongEmojiPager(mInputView.getExtendLayout());
                    holder.mEmojiPager.setOnEmojiClickListener(new RongEmojiPager.OnEmojiClickListener() {
                        @Override
                        public void onEmojiClick(String emoji) {
                            if (emoji.equals("/DEL")) {
                                holder.mEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            } else {
                                int index = holder.mEdit.getSelectionStart();
                                Editable editable = holder.mEdit.getText();
                                editable.insert(index, emoji);
                            }
                        }
                    });

                    if (holder.mEdit != null) {
                        holder.mEdit.requestFocus();
                    }

                    mInputView.onEmojiProviderActive(getContext());
                    mInputView.setExtendLayoutVisibility(View.VISIBLE);
                    holder.new_input_imogi.setChecked(true);
                } else {
                    // Pager already built: GONE reopens the panel; the second test is only reached
                    // for INVISIBLE.
                    if (mInputView.getExtendLayout().getVisibility() == View.GONE) {
                        mInputView.onEmojiProviderActive(getContext());
                        mInputView.setExtendLayoutVisibility(View.VISIBLE);
                    } else if (mInputView.getExtendLayout().getVisibility() != View.VISIBLE) {
                        mInputView.onProviderInactive(getContext());
                    }
                }
            }
        } else if (v.equals(holder.new_input_phase)) {
            // Phrase toggle: closes and unchecks when open; otherwise shows the phrase layout and
            // inflates its content only while the container is still empty.
            if (mInputView.phase_layout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                if(radioButtons !=null){
                    for(RadioButton r :radioButtons){
                        r.setChecked(false);
                    }
                }
            } else {
                bottomCheckedChanged(v);


                mInputView.setPhaseLayoutVisibility(View.VISIBLE);
                LinearLayout ll = mInputView.getPhaseLayoutVisibility();
                // Inflated once, so its views, buttons and first phrase load happen on the first
                // opening only; later openings reuse the loaded list.
                if(ll.getChildCount()==0) {
                    View layout = LayoutInflater.from(getContext()).inflate(R
                        .layout.input_phase_layout, ll);

                    tip_text = (TextView) layout.findViewById(com.calvivik.view.R.id.rc_txt);
                    bottom_layout = layout.findViewById(R.id.bottom_layout);
                    rc_phase_list = (ListView) layout.findViewById(com.calvivik.view.R.id.rc_list);
                    View new_input_setting_phase = layout.findViewById(R.id.new_input_setting_phase);
                    new_input_setting_phase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity act = (Activity) mInputView.getContext();
                            // Both phrase buttons start their screens for result with request code
                            // 187.
                            act.startActivityForResult(new Intent(act, ManagerPhaseActiviy.class), 187);
                        }
                    });
                    View new_input_add = layout.findViewById(R.id.new_input_add);
                    new_input_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity act = (Activity) mInputView.getContext();
                            act.startActivityForResult(new Intent(act, AddOrEditPhaseActivity.class), 187);
                        }
                    });
                    loadPhaseData();
                }


                mInputView.onPhaseProvideActive(v.getContext());


                RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);
            }
        } else if (v.equals(holder.new_input_add)) {
            // Plugin toggle: when the plugin layout is open, return to text input and uncheck all;
            // otherwise open the extend provider and plugin layout.
            if (mInputView.mPluginsLayout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                if(radioButtons !=null){
                    for(RadioButton r :radioButtons){
                        r.setChecked(false);
                    }
                }
            } else {
                bottomCheckedChanged(v);
                mInputView.onExtendProviderActive(v.getContext());
                mInputView.mPluginsLayout.setVisibility(View.VISIBLE);
                // When the voice provider is the main one, main and slave are swapped through
                // setInputProvider.
                if (mInputView.mMainProvider instanceof VoiceInputProvider) {
                    mInputView.setInputProvider(mInputView.mSlaveProvider, mInputView.mMainProvider);
                }
                RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);
            }
        }
    }

    /**
     * Collapses every bottom panel, unchecks the toggles and hides the keyboard, unless the
     * activity is finishing or, on API 17+ where isDestroyed exists, destroyed.
     */
    public void hideBottom(Activity activity){
        try{
            if(activity.isFinishing())return;
            if(Build.VERSION.SDK_INT >= 17&&activity.isDestroyed()) return;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each step has its own try, so a failure in one still lets the next run.
        try {
            mInputView.onProviderForHideBottom(getContext());
            if (radioButtons != null) {
                for (RadioButton r : radioButtons) {
                    r.setChecked(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            View view = activity.getCurrentFocus();
            if(view != null) {
                IBinder binder = view.getWindowToken();
                if(binder != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isLoading;//防止按钮重复点击
    /**
     * Opens the full-screen bottom picker: a horizontal strip of recent gallery images with edit,
     * shoot-or-send, browse and cancel buttons; the strip is filled by a background scan whose
     * callbacks reset isLoading.
     */
    private void showPopwindow() {
        if(isLoading)return;
        isLoading = true;
        // Fresh lists per popup, so no selection carries over; this popup's adapter and click
        // handlers share these two lists.
        pictureList = new ArrayList<>();
        imageList = new ArrayList<String>();
        final Context ctx = mInputView.getContext();
        final boolean isConversationActivity = ctx instanceof ConversationActivity;
        // The cast assumes a ConversationActivity context, while isConversationActivity above is
        // still checked before the single-image branch.
        activity = (ConversationActivity) mInputView.getContext();
        LayoutInflater inflater = (LayoutInflater) activity
            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(com.calvivik.view.R.layout.popwindow, null);
        // 创建PopupWindow　实例
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        activity.picPopWondow=window;
        // 点击其他地方消失
        window.setFocusable(true);
        // A background drawable lets the focusable popup close on an outside touch or the back key
        // on older platform versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(com.calvivik.view.R.style.mypopwindow_anim_style);
        // 这里是位置显示方式,在屏幕的最底端
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        ((RelativeLayout) view.findViewById(com.calvivik.view.R.id.rl_popup)).setOnClickListener(new View.OnClickListener() {
            // Tapping the root area dismisses the popup and drops the selection.
            @Override
            public void onClick(View v) {
                    window.dismiss();
                    imageList.clear();

            }
        });
        final HorizontalListView hListView = (HorizontalListView) view
            .findViewById(com.calvivik.view.R.id.image_list);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Position indexes pictureList directly, which is also the adapter's backing list.
                ItemPicture pic=pictureList.get(position);
                if (pic.isSelected) {
                    ((ImageView) itemView.findViewById(com.calvivik.view.R.id.check))
                        .setImageResource(com.calvivik.view.R.drawable.work_center_push_unselect);
                    pic.isSelected=false;
                    // Deselecting removes the path; the label falls back to "take picture" at
                    // zero, otherwise shows the count.
                    imageList.remove(pic.imagePath);
                    if(imageList.size()==0){
                        shootPic.setText(com.calvivik.view.R.string.taking_pictures);
                    }else{
                        shootPic.setText(String.format(activity.getString
                                (com.calvivik.view.R.string.send_many),imageList.size()));
                    }
                } else {
                    ((ImageView) itemView.findViewById(com.calvivik.view.R.id.check))
                        .setImageResource(com.calvivik.view.R.drawable.work_center_push_select);
                    pic.isSelected=true;
                    imageList.add(pic.imagePath);
                    shootPic.setText(String.format(activity.getString
                            (com.calvivik.view.R.string.send_many),imageList.size()));
                }
                // The edit button looks active only with exactly one selection: with two selected
                // the label shows 2 and edit goes to the dimmed title colour.
                if(imageList.size()==1){
                    edit_pic.setTextColor(activity.getResources().getColor(com.calvivik.view.R.color.black_text));

                }else{
                    edit_pic.setTextColor(activity.getResources().getColor(com.calvivik.view.R.color.work_center_list_bottom_title));

                }
            }
        });
        edit_pic = (Button) view.findViewById(com.calvivik.view.R.id.edit_pic);
        edit_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one selected image can be edited; it is copied under a new name into an
                // image folder on external storage, the static PATH names the copy, and annotation
                // starts with request code 1003.
                if(imageList.size()==1){
                    String applyPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.calvivik.view/image/";

                    AnnotationWithZoneActivity.PATH = applyPath + AnnotationWithZoneActivity.getFileName();
                    FileUtils.copyFile(imageList.get(0), AnnotationWithZoneActivity.PATH, applyPath);
                    Intent in = new Intent(activity, AnnotationWithZoneActivity.class);
                    in.putExtra("shouldAddToBitmap",true);
                    in.putExtra("isFromPicEdit", true);
                    activity.startActivityForResult(in, 1003);
                }
            }
        });
        shootPic = (Button) view.findViewById(com.calvivik.view.R.id.shoot_pic);
        // Dismisses first, then by selection count: 0 starts the camera (time-based file names) if
        // permitted; 1 in a ConversationActivity opens the single-picture preview with 1010; any
        // other count sends every path as image messages to the current conversation in the
        // background.
        shootPic.setOnClickListener(new View.OnClickListener() {
            // Camera helper instance, kept by this listener after its first use.
            CameraTool mc;
            @Override
            public void onClick(View v) {
                    window.dismiss();
                    if(imageList.size()==0){
                        if (ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(com.calvivik.view.R.string.no_cammer_permission))) {
                            mc = CameraTool.getInstance(activity);
                            mc.setUseTimeName(true);
                            mc.takePicture();
                        }
                    }else if(imageList.size()==1&&isConversationActivity ){
                        ConversationActivity ccc = (ConversationActivity)ctx;
                        Intent in = new Intent(ccc, SelectOnePictureActivity.class);
                        in.putStringArrayListExtra("Urilist", imageList);
                        ccc.startActivityForResult(in, 1010);
                    }else{
                        EMobileTask.doAsync(activity,
                            null,
                            null,
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    ActivityUtil.sendImageMessage(imageList, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(),activity,false);
                                    return null;
                                }
                            },
                            new Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean hashMapList) {

                                }
                            }
                        );

                    }
            }
        });
        Button selectPic = (Button) view.findViewById(com.calvivik.view.R.id.select_pic);
        selectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    window.dismiss();
                    // Opens the album browser without waiting for a result, flagged as started
                    // from a conversation.
                    Intent intent = new Intent(activity, SelectPictureBucketActivity.class);
                    intent.putExtra("isFromConversation", true);
                    activity.startActivity(intent);


            }
        });
        Button cancel = (Button) view.findViewById(com.calvivik.view.R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    window.dismiss();
                    imageList.clear();

            }
        });


        // Scans MediaStore newest first and keeps only files that exist with non-zero length.
        EMobileTask.doAsync(activity,
                null,
                null,
                new Callable<List<ItemPicture>>() {
                    @Override
                    public List<ItemPicture> call() throws Exception {
                        List<ItemPicture> list=new ArrayList<>();
                        ContentResolver mContentResolver = activity.getContentResolver();
                        Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Images.ImageColumns.DATA }, null, null,MediaStore.Images.Media.DATE_ADDED + " desc");
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // i starts at 1 and the loop runs while i < 10, so at most 9 images
                            // are kept: after the ninth kept file i is 10 and the scan stops, as
                            // it also does when rows run out.
                            int i = 1;
                            do {
                                File file = new File(cursor.getString(columnIndex));
                                if(file.exists()&&file.length()>0){
                                    ItemPicture pic=new ItemPicture(cursor.getString(columnIndex),false);
                                    list.add(pic);
                                    ++i;
                                }
                            }while (cursor.moveToNext()&&i<10);
                        }
                        cursor.close();
                        return list;
                    }
                },
                new Callback<List<ItemPicture>>() {
                    @Override
                    public void onCallback(List<ItemPicture> hashMapList) {
                        // With no images the strip gets no adapter; isLoading is reset here and in
                        // the error callback so the button works again.
                        if (hashMapList!=null&&!hashMapList.isEmpty()) {
                            pictureList.addAll(hashMapList);
                            ImageAdapter imageAdapter=new ImageAdapter(activity,com.calvivik.view.R.layout.pic_select_item,pictureList);
                            hListView.setAdapter(imageAdapter);
                        }
                        isLoading=false;
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception bean) {
                        isLoading=false;
                    }
                }
        );
    }



    /**
     * Hides the list and shows a loading text, fetches the phrase JSON in the background and
     * builds Phase items from the "phrases" array's name and value fields.
     */
    public void loadPhaseData() {
        rc_phase_list.setVisibility(View.INVISIBLE);
        tip_text.setText(R.string.loading_phase);
        EMobileTask.doAsync(getContext(),
                null,
                null,
                new Callable<List<Phase>>() {
                    @Override
                    public List<Phase> call() throws Exception {
                        List<Phase> web_list = new ArrayList<>(1);
                        EMobileHttpClient client = EMobileHttpClient.getInstance(getContext());
                        JSONObject userJson = client.getAndGetJson(Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/1/list/PhraseJson.jsp?type=query");
                        // The edit flag is read only while false, so once the server says "true"
                        // it stays true for this provider.
                        if(!canEidtPhase){
                            canEidtPhase = "true".equals(ActivityUtil.getDataFromJson(userJson, "flag"));
                        }
                        JSONArray array = userJson.getJSONArray("phrases");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Phase phase = new Phase();
                            phase.setName(ActivityUtil.getDataFromJson(object, "name"));
                            phase.setValue(ActivityUtil.getDataFromJson(object, "value"));
                            web_list.add(phase);
                        }
                        return web_list;
                    }
                },
                new Callback<List<Phase>>() {
                    @Override
                    public void onCallback(final List<Phase> phases) {
                        // Add and manage buttons appear only when editing is allowed.
                        if(canEidtPhase) {
                            bottom_layout.setVisibility(View.VISIBLE);
                        }
                        // The tip becomes the no-phrase text, and its retry listener from an
                        // earlier failure is removed; an empty list is GONE so the tip shows.
                        tip_text.setText(R.string.no_phase);
                        tip_text.setOnClickListener(null);
                        if (phases == null || phases.isEmpty()) {
                            rc_phase_list.setVisibility(View.GONE);
                        } else {
                            rc_phase_list.setVisibility(View.VISIBLE);
                        }
                        rc_phase_list.setAdapter(new PhaseAdapter(phases));
                        rc_phase_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                                try{
                                // Picking a phrase appends it on a new line when the box has text,
                                // else sets it, and moves the cursor to the end.
                                Phase phase = phases.get(position);
                                ViewHolder holder = (ViewHolder) mInputView.getTag();
                                if (holder.mEdit.getText() != null && !TextUtils.isEmpty(holder.mEdit.getText().toString())) {
                                    holder.mEdit.append("\n" + phase.getValue());
                                } else {
                                    holder.mEdit.setText(phase.getValue());
                                }

                                    holder.mEdit.setSelection(holder.mEdit.getText().toString().length());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception bean) {
                        // On failure the list hides and the tip turns into a retry button that
                        // runs loadPhaseData again.
                        rc_phase_list.setVisibility(View.GONE);
                        tip_text.setText(R.string.click_try_again);
                        tip_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPhaseData();
                            }
                        });
                    }
                }
                , false, false);
    }

    /**
     * Unchecks every toggle except v, then onInactive hides the keyboard; a null v does nothing.
     */
    private void bottomCheckedChanged(View v) {
        if(v==null)return;
        if(radioButtons!=null){
            for(RadioButton r:radioButtons){
                if(!v.equals(r)){
                    r.setChecked(false);
                }
            }
        }
        onInactive(mContext);
    }

    /**
     * Rows are BottomTextView items showing each Phase's name; datas comes from SwipeBaseAdapter
     * and is set from the list given here.
     */
    class PhaseAdapter extends SwipeBaseAdapter {
        private int color = Color.parseColor("#868686");

        public PhaseAdapter(List list) {
            datas = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every property below is reset on each bind.
            if (convertView == null) {
                convertView = View.inflate(TextInputProvider.this.getContext(), com.calvivik.view.R.layout.phase, null);
            }
            BottomTextView bottomTextView = (BottomTextView) convertView;
            Phase phase = (Phase) datas.get(position);
            bottomTextView.setPadding(50, 0, 0, 0);
            bottomTextView.setGravity(Gravity.CENTER_VERTICAL);
            bottomTextView.setText(phase.getName());
            bottomTextView.setTextColor(color);
            return convertView;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        ViewHolder holder = (ViewHolder) mInputView.getTag();


        // Long-pressing the box closes an open emoji panel; returning false lets the EditText's
        // own long-press handling run as well.
        if (mInputView != null && mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
            mInputView.onProviderInactive(getContext());
            mInputView.setExtendLayoutVisibility(View.GONE);
        }


        return false;
    }


    @Override
    public void onActive(Context context) {
        // Focuses the box and asks the input method to show the keyboard for it.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.mEdit != null) {
            holder.mEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(holder.mEdit, 0);
        }
    }

    @Override
    public void onInactive(Context context) {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.mEdit != null) {
            // The smiley icon is reset only while the emoji panel is gone, so it stays selected
            // while that panel is open.
            if (mInputView.getExtendLayout().getVisibility() == View.GONE) {
                holder.mSmile.setImageResource(R.drawable.rc_ic_smiley);
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(holder.mEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus hides the extra input panels and unchecks all toggles; losing focus
        // changes nothing.
        if (mInputView != null && hasFocus) {
            mInputView.setExtendInputsVisibility(View.GONE);
            if(radioButtons!=null){
            for(RadioButton r :radioButtons){
                r.setChecked(false);
            }
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Forwards only; the null check lets the callback arrive before mInputView is set.
        if (mInputView != null) {
            ViewHolder holder = (ViewHolder) mInputView.getTag();
            if (holder.mExtraTextWatcher != null) {
                holder.mExtraTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.mExtraTextWatcher != null) {
            holder.mExtraTextWatcher.onTextChanged(s, start, before, count);
        }

        // Empty text shows the inactive send icon, anything else the active one.
        if (holder.mButton != null) {
            if (TextUtils.isEmpty(s)) {
                holder.mButton.setImageResource(R.drawable.new_input_unsend);
            } else {
                holder.mButton.setImageResource(R.drawable.new_input_send);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        ViewHolder holder = (ViewHolder) mInputView.getTag();

        // Sends a typing status, typed by TextMessage's MessageTag value, when there is text and
        // the client has typing status enabled.
        if (s.toString().length() > 0 && RongIMClient.getInstance().getTypingStatus()) {
            this.onTypingMessage(TextMessage.class.getAnnotation(MessageTag.class).value());
        }

        // When the text contains emoji, it is rewritten through AndroidEmoji.ensure and the old
        // selection restored.
        if (AndroidEmoji.isEmoji(s.toString())) {
            int index = holder.mEdit.getSelectionStart();
            int length = holder.mEdit.getSelectionEnd();
            // Detaching this watcher during setText stops the rewrite from re-entering
            // afterTextChanged endlessly.
            holder.mEdit.removeTextChangedListener(this);
            holder.mEdit.setText(AndroidEmoji.ensure(s.toString()));
            holder.mEdit.addTextChangedListener(this);
            holder.mEdit.setSelection(index, length);
        }
        // The extra watcher gets the original Editable after any rewrite.
        if (holder.mExtraTextWatcher != null) {
            holder.mExtraTextWatcher.afterTextChanged(s);
        }
        RLog.d(TAG, "afterTextChanged " + s.toString());
    }

    /**
     * Null text is ignored; otherwise the text replaces the box and the cursor moves to its end.
     */
    public void setEditTextContent(CharSequence text) {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.mEdit != null && text != null) {
            holder.mEdit.setText(text);
            holder.mEdit.setSelection(text.length());
        }
    }

    /**
     * Replaces any earlier extra watcher; does nothing before mInputView is set.
     */
    public void setEditTextChangedListener(TextWatcher textWatcher) {
        if (mInputView != null) {
            ((ViewHolder) mInputView.getTag()).mExtraTextWatcher = textWatcher;
        }
    }

    /**
     * Receives InputView.Event from the bus; a CLICK while the emoji panel is gone resets the
     * smiley icon.
     */
    public void onEventMainThread(InputView.Event event) {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (event == InputView.Event.CLICK && mInputView.getExtendLayout().getVisibility() == View.GONE) {
            holder.mSmile.setImageResource(R.drawable.rc_ic_smiley);
        }
    }


    /**
     * Whether the server allows phrase editing; set in loadPhaseData.
     */
    private boolean canEidtPhase = false;

    /**
     * 用于保存草稿的执行任务
     */
    class SaveDraftRunnable implements Runnable {
        Conversation conversation;
        String content;

        SaveDraftRunnable(Conversation conversation, String content) {
            this.conversation = conversation;
            this.content = content;
        }

        /**
         * Runs on the background executor; without a conversation or target id nothing happens. On
         * success a Draft carrying the text is posted on the context's event bus; errors are
         * ignored.
         */
        public void run() {

            if (conversation != null && conversation.getTargetId() != null) {
                RongIMClient.getInstance().saveTextMessageDraft(conversation.getConversationType(), conversation.getTargetId(), content,
                        new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                int type = conversation.getConversationType().getValue();
                                String targetId = conversation.getTargetId();
                                Draft draft = new Draft(targetId, type, content, null);
                                getContext().getEventBus().post(draft);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        }
    }

    /**
     * 用于清理草稿的执行任务
     */
    class CleanDraftRunnable implements Runnable {
        Conversation conversation;

        CleanDraftRunnable(Conversation conversation) {
            this.conversation = conversation;
        }

        /**
         * Like SaveDraftRunnable, but the posted Draft has null content, marking the draft as
         * cleared.
         */
        public void run() {
            if (conversation != null && conversation.getTargetId() != null) {

                RongIMClient.getInstance().clearTextMessageDraft(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        int type = conversation.getConversationType().getValue();
                        String targetId = conversation.getTargetId();

                        Draft draft = new Draft(targetId, type, null, null);
                        getContext().getEventBus().post(draft);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
    }

    /**
     * 用于渲染草稿的执行任务
     */
    class DraftRenderRunnable implements Runnable {
        Conversation conversation;

        DraftRenderRunnable(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            // Also needs mInputView, and reads the holder when it runs; a non-null draft replaces
            // the box text, which fires this provider's TextWatcher like typing, with the cursor
            // at the end.
            if (conversation != null && conversation.getTargetId() != null && mInputView != null) {
                final ViewHolder holder = (ViewHolder) mInputView.getTag();
                RongIMClient.getInstance().getTextMessageDraft(conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String draft) {
                        if (draft != null && holder.mEdit != null) {
                            holder.mEdit.setText(draft);
                            holder.mEdit.setSelection(draft.length());
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
    }
    /**
     * Used by showLastPic to reach the context from its tasks.
     */
    public InputView getmInputView() {
        return mInputView;
    }

    /**
     * Read from background code such as DraftRenderRunnable; volatile makes the writes in
     * onCreateView and onInputResume visible there.
     */
    volatile InputView mInputView;
    /**
     * Backing list of the picker strip; list position equals strip position, and isSelected on
     * each item drives the check mark.
     */
    private List<ItemPicture> pictureList;
    /**
     * Selected paths in tap order; an ArrayList because it is passed to putStringArrayListExtra.
     */
    private ArrayList<String> imageList;
    /**
     * Strip adapter using the view-holder pattern: each image loads from a file URI through
     * ImageLoader, and the check icon is set from isSelected on every bind so recycled rows show
     * the right state.
     */
    private class ImageAdapter extends ArrayAdapter<ItemPicture> {
        private Context context;
        private int resource;
        public ImageAdapter(Context context, int resource, List<ItemPicture> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemPicture item = getItem(position);
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(resource, null);
                holder = new ImageViewHolder();
                holder.image = (ImageView) convertView.findViewById(com.lorsalin.error.R.id.image);
                holder.check = (ImageView) convertView.findViewById(com.calvivik.view.R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance()
                    .displayImage("file:///" + item.imagePath,
                            holder.image);
            if (item.isSelected) {
                holder.check
                        .setImageResource(com.calvivik.view.R.drawable.work_center_push_select);
            }else{
                holder.check.setImageResource(com.calvivik.view.R.drawable.work_center_push_unselect);
            }
            return convertView;
        }
    }

    /**
     * Image and check views cached in the row's tag by ImageAdapter.
     */
    class ImageViewHolder {
        ImageView image, check;
    }
}
