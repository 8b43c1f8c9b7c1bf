/*
 * Shows one person's profile fetched from the server and lets the user save, call, text or mail
 * that person. _onCreate reads the url, title and icon extras, binds the views and, once the base
 * class accepts the login, fetches the profile asynchronously through EMobileTask. The success
 * callback fills the text views, reveals the details panel and may enable a chat shortcut. The
 * fetched ContactItem is kept in mUserinfo and read later by the handlers in onClick, including
 * the one that writes it into the system contacts through the ContactsContract provider. A
 * JSONException from the fetch is sent to reLogin, and the reLoginedCallback hook fetches again.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.KeyUtils;

import java.util.concurrent.Callable;

import org.json.JSONException;

public class MainUserInfo extends BaseLoginedActivity implements View.OnClickListener {
    private RelativeLayout mUserinfoLayout;
    /**
     * Server-side picture path from the "icon" extra; initData builds an image URL only when it is
     * non-null and non-empty.
     */
    private String iconStr;
    private String titleStr;
    private ImageView mUserIcon;
    private ImageLoader mImageLoader;
    /**
     * Request address from the "url" extra, passed unchanged to EMobileHttpClientData.getUserinfo
     * on each fetch.
     */
    private String url;
    private TextView username;
    private TextView position;
    private TextView subsector;
    private TextView department;
    private TextView superior;
    private TextView state;
    private TextView office;
    private TextView telephone;
    private TextView cellphone;
    private TextView email;
    private TextView title;
    private LinearLayout mSavecontact;
    /**
     * Starts as an empty ContactItem so the click handlers have an object to read before any fetch
     * succeeds; it is replaced only by a non-null fetch result.
     */
    private ContactItem mUserinfo;
    private LinearLayout mLoadingLayout;
    private LinearLayout mUITelephone, mUICellphone, mUIEmail;
    /**
     * Holds this activity so anonymous listeners and callbacks can pass it where a Context is
     * needed.
     */
    private MainUserInfo context;
    private Button refreshbutton;

    /**
     * Returns true whether or not the base-class check passes. setContentView and initParams run
     * first, but views are bound, listeners registered and the session checked only when
     * super._onCreate returns true, so otherwise the view fields stay null.
     */
    @Override
    public boolean _onCreate(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        AppClose.getInstance().Add(this);
        AppClose.setCurrentBg(this);
        this.mImageLoader = ImageLoader.getInstance(this);
        this.context = this;
        this.mUserinfo = new ContactItem();
        this.setContentView(R.layout.main_userinfo);
        initParams();
        if (super._onCreate(savedInstanceState)) {
            initViews();
            initData();
            registerListener();
            isSessionKeyOk();
        }
        return true;
    }

    private void initViews() {
        mUserIcon = (ImageView) findViewById(R.id.userinfo_icon);
        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
        mSavecontact = (LinearLayout) findViewById(R.id.userinfo_savecontact);
        mUserinfoLayout = (RelativeLayout) findViewById(R.id.userinfo_bottom);
        // The details panel stays hidden until the success callback fills it, hides the loading
        // layout and shows this panel.
        mUserinfoLayout.setVisibility(View.GONE);
        mUITelephone = (LinearLayout) findViewById(R.id.userinfo_play_telephone);
        mUICellphone = (LinearLayout) findViewById(R.id.userinfo_play_cellphone);
        mUIEmail = (LinearLayout) findViewById(R.id.userinfo_play_email);
        refreshbutton = (Button) findViewById(R.id.btn_userinfo_top_refresh);
        // The refresh button is hidden and gets no listener here.
        refreshbutton.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.text_userinfo_top_middle);
        username = (TextView) findViewById(R.id.userinfo_name);
        position = (TextView) findViewById(R.id.userinfo_position);
        subsector = (TextView) findViewById(R.id.userinfo_subsector);
        department = (TextView) findViewById(R.id.userinfo_department);
        superior = (TextView) findViewById(R.id.userinfo_superior);
        state = (TextView) findViewById(R.id.userinfo_state);
        office = (TextView) findViewById(R.id.userinfo_office);
        telephone = (TextView) findViewById(R.id.userinfo_telephone_no);
        cellphone = (TextView) findViewById(R.id.userinfo_cellphone_no);
        email = (TextView) findViewById(R.id.userinfo_email_no);
    }

    /**
     * Reads the three extras; any missing one is null and is handed to initData and the fetch as
     * is.
     */
    private void initParams() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        titleStr = intent.getStringExtra("title");
        iconStr = intent.getStringExtra("icon");
    }

    private void initData() {
        if (iconStr != null && !"".equals(iconStr)) {
            // Derives the thumbnail address by replacing every "client" in Constants.serverAdd
            // with "downloadpic" and appending the icon path, so a base ending in /client with
            // icon p1 becomes .../downloadpic?url=p1&thumbnail=1.
            String imgUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + iconStr + "&thumbnail=1";
            mImageLoader.DisplayImage(imgUrl, mUserIcon, false);
        }

        // Concatenating with "" turns a missing title extra into the text null rather than passing
        // null to setText.
        title.setText(titleStr + "");
    }

    private void registerListener() {
        mSavecontact.setOnClickListener(this);
        mUIEmail.setOnClickListener(this);
        mUICellphone.setOnClickListener(this);
        mUITelephone.setOnClickListener(this);
        // The back button finishes with the same right-slide animation as the hardware back key in
        // onKeyDown.
        findViewById(R.id.btn_userinfo_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUserInfo.this.finish();
                MainUserInfo.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Hands three pieces to EMobileTask.doAsync: the callable that performs the request, the
     * success callback and the exception callback; the two null arguments are passed through as
     * given.
     */
    private void getUserinfo() {
        EMobileTask.doAsync( context ,null, null, asyncCallable() , asyncCallback() ,asyncCallbackException());
    }

    private Callable<ContactItem> asyncCallable() {
        return new Callable<ContactItem>(){

            @Override
            public ContactItem call() throws Exception {
                return EMobileHttpClientData.getUserinfo(url);
            }};
    }

    private Callback<ContactItem> asyncCallback() {
        return new Callback<ContactItem>(){

            @Override
            public void onCallback(ContactItem userInfo) {
                // A null result changes nothing: the loading layout and hidden panel stay as they
                // are and mUserinfo keeps its previous value.
                if (userInfo != null) {
                    mUserinfo = userInfo;
                    username.setText(userInfo.lastname);
                    position.setText(userInfo.jobtitle);
                    subsector.setText(userInfo.subcom);
                    department.setText(userInfo.dept);
                    superior.setText(userInfo.manager);
                    state.setText(userInfo.status);
                    office.setText(userInfo.location);
                    telephone.setText(userInfo.telephone);
                    cellphone.setText(userInfo.mobile);
                    email.setText(userInfo.email);
                    mLoadingLayout.setVisibility(View.GONE);
                    mUserinfoLayout.setVisibility(View.VISIBLE);
                    // The chat shortcut is set up only after a successful fetch because it needs
                    // the fetched id.
                    showChatLayout(userInfo.id);
                }
            }};
    }

    /**
     * Reveals the go_to_chat view only when ActivityUtil.isExistsWeixin returns true; otherwise it
     * is left as the layout defines it. Each successful fetch sets a fresh listener, replacing the
     * previous one.
     */
    private void showChatLayout(final String id) {
        boolean flag = ActivityUtil.isExistsWeixin();
        if(flag) {
            View goToChat = findViewById(R.id.go_to_chat);
            goToChat.setVisibility(View.VISIBLE);
            goToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLTransaction db = SQLTransaction.getInstance();
                    // The profile id is translated to a login id through the local SQLTransaction
                    // database at click time, not at fetch time.
                    String loginid = db.queryLoginIDByID(id);
                    Intent i = new Intent(MainUserInfo.this, WeChatPersonActivity.class);
                    i.putExtra("loginid", loginid);
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                    // WeChatPersonActivity in the task, and this screen then finishes itself with
                    // the back animation.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    MainUserInfo.this.finish();
                    MainUserInfo.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            });
        }
    }

    /**
     * Logs every failure, then sends a JSONException to reLogin, after which the reLoginedCallback
     * hook below fetches again; all other exceptions are shown as a toast by
     * ExceptionWorkAndToast.
     */
    private Callback<Exception> asyncCallbackException() {
        return new Callback<Exception>(){

            @Override
            public void onCallback(Exception result) {
                Log.e("wcstest", "",result);
                if ( result instanceof JSONException ) {
                    reLogin();
                } else {
                    ExceptionWorkAndToast.ExceptionToast(MainUserInfo.this, result);
                }
            }};
    }

    /**
     * Writes one raw contact plus up to four data rows (name, mobile, work phone, work email) into
     * the Contacts provider, skipping any field that is null while still inserting empty strings.
     * Returns false if any step throws, including parseId when the raw-contact insert returns no
     * URI; rows inserted before the failure stay in place.
     */
    private static boolean doInsertIntoContact(Context context, ContactItem contactItem) {
        boolean success = true;
        try {
            ContentValues values = new ContentValues();
            // 首先在RawContracts表插入一条该联系人，RawContracts表存放了所有联系人的ID信息
            Uri uri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
            // The new raw contact's row id links every following data row to it through
            // Data.RAW_CONTACT_ID.
            long rId = ContentUris.parseId(uri); // 此结果表明该联系人在RawContracts表的id
            // 插入姓名
            String firstName;
            String lastName;
            String mobileData;
            String telData;
            String mailData;
            mobileData = contactItem.mobile;
            telData = contactItem.telephone;
            mailData = contactItem.email;
            // The whole lastname field is the starting name; below, the local firstName ends up
            // holding the family part and lastName the given part.
            firstName = contactItem.lastname;
            if (firstName != null ) {
                // Clearing before each row reuses one ContentValues; without it, keys from the
                // previous row would be carried into the next insert.
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rId);// 添加后返回的数据库ID
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);// 对应类型的MIME
                String fullName;
                // A name of only ASCII letters is stored whole as both given and family name. Any
                // other name is split at length/2, the first half going to FAMILY_NAME and the
                // rest to GIVEN_NAME: a 3-character name gives 1 and 2 characters, a 5-character
                // name gives 2 and 3.
                if (checkEnglishName(firstName)) {
                    lastName = firstName;
                    fullName = firstName;
                } else {
                    lastName = firstName.substring(firstName.length()/2);
                    fullName = firstName;
                    firstName = firstName.substring(0, firstName.length()/2);
                }
                values.put(StructuredName.DISPLAY_NAME, fullName);// 对应MIME里的值
                values.put(StructuredName.GIVEN_NAME, lastName);// 名
                values.put(StructuredName.FAMILY_NAME, firstName);// 姓
                context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }
            // 插入手机号码
            if (mobileData != null ) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rId);
                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, mobileData);
                // The mobile and work numbers become two separate Phone rows distinguished only by
                // TYPE_MOBILE versus TYPE_WORK.
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }
            if (telData != null ) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rId);
                values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, telData);
                values.put(Phone.TYPE, Phone.TYPE_WORK);
                context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }
            //插入Email
            if (mailData != null ) {
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rId);
                values.put(Data.MIMETYPE,  Email.CONTENT_ITEM_TYPE);
                // Email.DATA holds the address and TYPE_WORK marks it as a work email.
                values.put(Email.DATA, mailData);
                values.put(Email.TYPE, Email.TYPE_WORK);
                context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }

        } catch (Exception e) {
            // Swallowing the exception turns any provider or permission failure into a false
            // result, which onClick reports with the failure toast.
            success = false;
        }
        return success;
    }

    /**
     * Returns true only when every character is an ASCII letter a-z or A-Z, so "Li" is true while
     * a name with a space, digit, accented or CJK character is false; an empty string is true
     * because the loop never runs.
     */
    private static boolean checkEnglishName(String firstName) {
        char[] all = firstName.toCharArray();
        for (int i = 0; i < all.length; i ++) {
            if (all[i] < 'a' || all[i] > 'z') {
                if (all[i] < 'A' || all[i] > 'Z') {
                    return false;
                }
            }
        } 
        return true;
    }

    /**
     * Returns true for every key, so all key events are consumed here; only the first BACK press
     * (repeat count 0) finishes the screen, and held-key repeats do nothing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_savecontact:
                // A tap that KeyUtils.isFastDoubleClick(2000) flags as too quick is dropped, so a
                // quick double tap does not store the same contact twice.
                if (!KeyUtils.isFastDoubleClick(2000)) {
                    if (doInsertIntoContact(context, mUserinfo)) {
                        DisplayToast(getString(R.string.save_contact_to_local_success));
                    } else {
                        DisplayToast(getString(R.string.save_contact_to_local_failure));
                    }
                }
                break;
            case R.id.userinfo_play_telephone:
                // Null or empty numbers fall to the toast branch; otherwise ACTION_DIAL opens the
                // dialer with the number filled in, but only when
                // ActivityUtil.isExistIntentCanResponse approves the intent, and nothing happens
                // when it does not.
                if (mUserinfo.telephone != null && !mUserinfo.telephone.equals("")) {
                    Uri uri = Uri.parse("tel:" + mUserinfo.telephone);
                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL, uri);
                    if (ActivityUtil.isExistIntentCanResponse(intent, context)) {
                        startActivity(intent);
                    }
                }else{
                    DisplayToast(context.getResources().getString(R.string.no_telephone));
                }
                break;
            case R.id.userinfo_play_cellphone:
                if (mUserinfo.mobile != null && !mUserinfo.mobile.equals("")) {
                    // A dialog lets the user choose: the positive button dials with ACTION_DIAL
                    // and the negative one opens a message composer through an smsto: URI with
                    // ACTION_SENDTO. Both read mUserinfo.mobile at click time.
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.choose_tel_or_sms))
                            .setMessage(mUserinfo.mobile)
                            .setPositiveButton(context.getResources().getString(R.string.tel_to), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("tel:" + mUserinfo.mobile);
                                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL, uri);
                                    if (ActivityUtil.isExistIntentCanResponse(intent, context)) {
                                        startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.sms_to), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("smsto:" + mUserinfo.mobile);
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                    if (ActivityUtil.isExistIntentCanResponse(intent, context)) {
                                        startActivity(intent);
                                    }
                                }
                            })
                            .show();
                }else{
                    DisplayToast(context.getResources().getString(R.string.no_cellphone));
                }
                break;
            case R.id.userinfo_play_email:
                // A mailto: URI with ACTION_SENDTO targets mail apps only; as with the phone
                // actions, the intent starts only if ActivityUtil.isExistIntentCanResponse
                // approves it.
                if (mUserinfo.email != null && !mUserinfo.email.equals("")) {
                    Uri uri = Uri.parse("mailto:" + mUserinfo.email);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    if (ActivityUtil.isExistIntentCanResponse(intent, context)) {
                        startActivity(intent);
                    }
                }else{
                    DisplayToast(context.getResources().getString(R.string.no_email));
                }
                break;
        }
    }

    /**
     * This hook and reLoginedCallback start the same fetch, so the profile is requested again
     * after every successful re-login.
     */
    @Override
    public void doAfterSessionKeyOk() {
        getUserinfo();
    }

    @Override
    public void reLoginedCallback() {
        getUserinfo();
    }
}
