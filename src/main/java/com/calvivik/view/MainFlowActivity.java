/*
 * Shows one workflow item as a tab container whose four tabs host separate activities: the form, a
 * chart, the process state and an attachments list. onCreate styles the window, reads the launch
 * extras into fields, then calls initView and initHost, which copies those fields into the tab
 * intents. Most views, the tab host and the attachment list are public or static, so other code
 * can drive this screen through them, and registerHeadMenuListener depends on onCreate having
 * already set context and titleTextView. The title acts as a dropdown: each menu item's index is
 * used directly as a tab index. finish clears the static references and resets static state held
 * by FlowActivity and ProcessStateActivity.
 */
package com.calvivik.view;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvivik.view.bean.Attachment;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.FlowManager;
import com.calvivik.view.util.SystemBarTintManager;
import com.calvivik.view.widget.AttachmentPopMenu;

import java.util.ArrayList;

public class MainFlowActivity extends TabActivity implements View.OnClickListener {

    /**
     * Set in initHost and set to null in clear; the menu listener checks for null before switching
     * tabs.
     */
    public static TabHost   tabHost;
    public static TextView  titleTextView;
    private ImageView       menu_image;
    public static ImageView collection_flow;
    public static View      menu_layout, topBack, flow_operation_more, bottom_operation, feed_back_btn, center_operation;
    public static View      center_share_botton, share_botton;
    public static TextView  first_operation_botton;
    public static RelativeLayout collection_layout;

    /**
     * Used as the anchor when the title dropdown is shown.
     */
    private static View     headView;
    /**
     * Replaced by a new menu each time registerHeadMenuListener runs.
     */
    private static AttachmentPopMenu popMenu;
    private String          url, title, moduleid, scopeid, detailid;
    private String          f_weaver_belongto_usertype;
    private boolean         isFromRelative, isNewWorkFlow;
    private boolean         isUnread, showweb;
    private boolean         isUntreated, canUseCache;
    private String          belongtouserid;
    /**
     * Set in onCreate before initView, which reads resources through it; registerHeadMenuListener
     * also needs it, so that method only works once onCreate has run.
     */
    private static Context  context;
    private String          process_state_url;
    private TabHost.TabSpec tabSpec;
    /**
     * Static, so it is shared by every instance and outlives this activity; clear does not empty
     * it, only clearAttachmentsListData does.
     */
    private static ArrayList<Attachment> attachmentsList = new ArrayList<Attachment>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-in animation for this activity's entry before the rest of creation runs.
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        super.onCreate(savedInstanceState);
        CookieSyncManager.createInstance(MainFlowActivity.this);
        ActivityUtil.asyCookies();
        // On Lollipop and later, a light no-action-bar theme is applied on every device except the
        // one model string checked here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(!"ZUK Z2121".equals(Build.MODEL))
                setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
        if (ActivityUtil.canUseStatueBar())
            setTranslucentStatus(true);
        // The theme has to be set before this call, because the views are inflated with whatever
        // theme is active at this point.
        setContentView(R.layout.main_flow_activity);
        headView = this.findViewById(R.id.head_layout);
        if (headView != null) headView.setBackgroundColor(Constants.config.navcolor);

        // Failures while sizing the status-bar spacer are printed and ignored, so the screen still
        // opens without it.
        try {
            if (ActivityUtil.canUseStatueBar()) {
                View view = this.findViewById(R.id.state_view);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Makes the spacer as tall as the system status bar so the header starts below
                    // the translucent bar.
                    layoutParams.height = ActivityUtil.getStatusBarHeight(this);
                    view.setBackgroundColor(Constants.config.navcolor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before initView, which reads the title string through this static.
        context = this;
        Intent intent = getIntent();
        belongtouserid = intent.getStringExtra("belongtouserid");
        f_weaver_belongto_usertype = intent.getStringExtra("f_weaver_belongto_usertype");
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        moduleid = intent.getStringExtra("moduleid");
        scopeid = intent.getStringExtra("scopeid");
        detailid = intent.getStringExtra("detailid");
        // If the extra is missing, the value falls back to the detailid query parameter of the
        // url.
        if ((ActivityUtil.isNull(detailid)))
            detailid = ActivityUtil.getRequestParameter(url, "detailid");
        isFromRelative = intent.getBooleanExtra("isFromRelative", false);
        isNewWorkFlow = intent.getBooleanExtra("isNewWorkFlow", false);
        isUnread = intent.getBooleanExtra("isUnread", false);
        isUntreated = intent.getBooleanExtra("isUntreated", false);
        canUseCache = intent.getBooleanExtra("canUseCache", false);
        process_state_url = intent.getStringExtra("process_state_url");
        showweb = intent.getBooleanExtra("showweb", false);
        // For a new workflow the window resizes above the keyboard; in every other case it pans.
        // The keyboard starts hidden in both cases.
        if (isNewWorkFlow) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // All extras are read before this point because initHost copies them into the child
        // intents.
        initView();
        initHost();
    }

    /**
     * With on true the translucent-status flag is added, otherwise it is cleared. The status bar
     * is then tinted with the navigation colour in either case.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarColor(Constants.config.navcolor);
        tintManager.setTintColor(Constants.config.navcolor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the menu labels form, chart and state, and adds a fourth label only when attachments
     * exist. Because the tabs are added in the same order, label index equals tab index. For
     * example, with no attachments the menu has indexes 0 to 2 and the fourth tab cannot be
     * reached from it. Only a missing resource is caught here.
     */
    public static void registerHeadMenuListener() {
        try {
            if (titleTextView != null) {
                final ArrayList<String> itemList = new ArrayList<String>();
                itemList.add(context.getResources().getString(R.string.flow_form));
                itemList.add(context.getResources().getString(R.string.flow_chart));
                itemList.add(context.getResources().getString(R.string.flow_state));
                if (attachmentsList != null && attachmentsList.size() > 0) {
                    itemList.add(context.getResources().getString(R.string.document_resources));
                }

                popMenu = new AttachmentPopMenu(context, titleTextView, itemList);
                titleTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popMenu.showAsDropDown(headView);
                    }
                });
                popMenu.setOnItemClickListener(new AttachmentPopMenu.OnItemClickListener() {

                    @Override
                    public void onItemClick(int index) {

                        // Shows the chosen label as the title, so the title always names the tab
                        // currently shown.
                        titleTextView.setText(itemList.get(index));
                        if (tabHost != null)
                            tabHost.setCurrentTab(index);
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        collection_flow = (ImageView) findViewById(R.id.collection_flow);
        collection_layout = (RelativeLayout) findViewById(R.id.collection_layout);
        flow_operation_more = MainFlowActivity.this.findViewById(R.id.flow_operation_more);
        bottom_operation = MainFlowActivity.this.findViewById(R.id.bottom_operation_layout);
        feed_back_btn = MainFlowActivity.this.findViewById(R.id.feed_back_btn);
        first_operation_botton = (TextView) MainFlowActivity.this.findViewById(R.id.first_operation_botton);
        share_botton = MainFlowActivity.this.findViewById(R.id.share_botton);
        center_operation = MainFlowActivity.this.findViewById(R.id.center_operation);
        center_share_botton = MainFlowActivity.this.findViewById(R.id.center_share_botton);
        titleTextView = (TextView) this.findViewById(R.id.title);
        // Puts the down arrow to the right of the title and converts a 10 dp gap to pixels.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigationbar_arrow_down, 0);
        titleTextView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10.0F));
        titleTextView.setText(context.getResources().getString(R.string.flow_form));
        topBack = this.findViewById(R.id.top_back);
        topBack.setOnClickListener(this);
        menu_layout = this.findViewById(R.id.menu_layout);
        menu_image = (ImageView) this.findViewById(R.id.menu);
        menu_image.setVisibility(View.VISIBLE);
        menu_image.setImageResource(R.drawable.work_center_right_top);
        // INVISIBLE rather than GONE, so the menu area still takes up its space in the header.
        menu_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates four tabs in a fixed order (form, chart, state, attachments); the title menu relies
     * on this order. Only the form tab gets the full set of launch extras, and its satueUrl and
     * pictureUrl start as empty strings.
     */
    private void initHost() {
        Intent flowIntent = new Intent(this, FlowActivity.class);
        flowIntent.putExtra("showweb", showweb);
        flowIntent.putExtra("url", url);
        flowIntent.putExtra("title", title);
        flowIntent.putExtra("moduleid", moduleid);
        flowIntent.putExtra("scopeid", scopeid);
        flowIntent.putExtra("detailid", detailid);
        flowIntent.putExtra("isNewWorkFlow", isNewWorkFlow);
        flowIntent.putExtra("satueUrl", "");
        flowIntent.putExtra("pictureUrl", "");
        flowIntent.putExtra("isUnread", isUnread);
        flowIntent.putExtra("isUntreated", isUntreated);
        flowIntent.putExtra("canUseCache", canUseCache);
        flowIntent.putExtra("belongtouserid", belongtouserid);
        flowIntent.putExtra("f_weaver_belongto_usertype",f_weaver_belongto_usertype);
        tabHost = MainFlowActivity.this.getTabHost();
        tabSpec = tabHost.newTabSpec("first").setIndicator("first").setContent(flowIntent);
        tabHost.addTab(tabSpec);
        Intent flowStatueIntent = new Intent(this, ChartActivity.class);
        tabSpec = tabHost.newTabSpec("second").setIndicator("second").setContent(flowStatueIntent);
        tabHost.addTab(tabSpec);
        Intent processStateIntent = new Intent(this, ProcessStateActivity.class);
        processStateIntent.putExtra("process_state_url", process_state_url);
        processStateIntent.putExtra("isNewWorkFlow", isNewWorkFlow);
        tabSpec = tabHost.newTabSpec("third").setIndicator("third").setContent(processStateIntent);
        tabHost.addTab(tabSpec);
        Intent attachmentsIntent = new Intent(this, AttachmentsListActivity.class);
        // Passes the attachment list as it stands when the tabs are built.
        attachmentsIntent.putExtra("attachmentsList", attachmentsList);
        tabSpec = tabHost.newTabSpec("fourth").setIndicator("fourth").setContent(attachmentsIntent);
        tabHost.addTab(tabSpec);
        // Opens on the form tab, which matches the title text set in initView.
        tabHost.setCurrentTab(0);
    }

    /**
     * Sets the static view references to null so they no longer point at this activity's views
     * once it ends, and resets FlowActivity's and ProcessStateActivity's static fields. Any
     * exception is only printed.
     */
    private void clear() {
        try {
            tabHost = null;
            bottom_operation = null;
            feed_back_btn = null;
            first_operation_botton = null;
            share_botton = null;
            center_operation = null;
            flow_operation_more = null;
            center_share_botton = null;
            titleTextView = null;
            menu_layout = null;
            topBack = null;
            FlowActivity.currentRecordPath = null;
            FlowActivity.currentSignPath = null;
            FlowActivity.satueUrl = null;
            FlowActivity.pictureUrl = null;
            FlowActivity.isLoaded = false;
            ProcessStateActivity.process_state_url = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow opens the previous flow first and then closes this screen.
        if (v.getId() == R.id.top_back) {
            FlowManager.getInstance().openPreFlow(this);
            finish();
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard using the focused view's window token; each null check skips the step
        // when there is no window, focus or token.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            if (getWindow() != null && getWindow().getCurrentFocus() != null) {
                if (getWindow().getCurrentFocus().getWindowToken() != null) {
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
        // Static state is cleared before the activity finishes, and the slide-out animation is
        // applied after the call to super.finish.
        clear();
        super.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back-key press is handled here, so held-key repeats fall through to
        // super. Unlike onClick, this path finishes before opening the previous flow, and it
        // returns true so the default back handling does not run as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    finish();
                    FlowManager.getInstance().openPreFlow(this);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Needed between items because the list is static and otherwise keeps attachments from the
     * previous workflow.
     */
    public static void clearAttachmentsListData() {
        attachmentsList.clear();
    }

    public static ArrayList<Attachment> getAttachmentsList() { return attachmentsList; }

    /**
     * Appends without checking for duplicates; the attachments label appears in the menu once the
     * list has at least one entry and registerHeadMenuListener runs.
     */
    public static void addAttachmentsListData(Attachment attachment) { attachmentsList.add(attachment); }

}
