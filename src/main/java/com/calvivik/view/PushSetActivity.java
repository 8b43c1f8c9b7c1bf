/*
 * Shows a tree of workflow types, read from the local WorkFlowType table, for choosing which ones
 * get push notifications, and sends the ids of the unpushed ones to the server. onCreate starts
 * loadData on a worker thread. In multi-select mode it first downloads the server's blacklist into
 * unPushsId. It then builds the tree through getRoot, getParent and getChilds and configures a
 * PushAdaper. Results return to the UI thread as Message codes in handler, which shows the list,
 * reports a save result or closes the screen. The confirm button calls sure(), which posts the
 * comma-joined unPushsId on a second worker thread.
 */
package com.calvivik.view;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvivik.view.adapter.PushAdaper;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.PushSetBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 流程推送设置界面
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {
    private View back, sure;
    private TextView title;
    private ListView listView;
    private PushAdaper adapter;
    private ViewSwitcher viewSwitcher;
    private AnimationDrawable loadingAnim;
    private List<PushSetBean> all;// 缓存数据库数据
    private PushSetBean root;//根节点
    private Thread loadDataThread;//加载数据Thread对象
    private Thread saveDataThread;//保存数据Thread对象
    private ProgressDialog dialog;//保存数据时的操作 进度条Dialog
    private boolean isSingleSelectModel;//是否为单选模式

    private final int DATA_LODE_FINISH = 100;// 加载数据完成时的handle发送的消息
    private final int SAVE_DATA_SUCCESS = 101;// 保存数据成功时的handle消息
    private final int SAVE_DATE_FAILED = 102;// 保存数据失败时的handle消息
    private final int GET_DATA_FAILED = 103;// 获得数据失败时的handle消息
    /**
     * Ids of leaf workflow types that are not pushed. loadData fills it from the server before
     * getRoot reads it, it is handed to the adapter, and sure() joins its current contents into
     * the request body.
     */
    private List<String> unPushsId = new ArrayList<String>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the slide-in animation replaces the default entry
        // transition; finish() plays the mirrored slide-out.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        super.onCreate(savedInstanceState);
        // Single-select mode keeps the confirm button hidden, skips the blacklist download and
        // makes getRoot mark every leaf unpushed.
        isSingleSelectModel = getIntent().getBooleanExtra("isSingleSelectModel", false);
        setContentView(R.layout.push_set_layout);
        loadingAnim = (AnimationDrawable) findViewById(R.id.anim).getBackground();
        // The animation runs until handler receives DATA_LODE_FINISH, which stops it and switches
        // the ViewSwitcher to its next child.
        loadingAnim.start();
        back = findViewById(R.id.top_back);
        back.setOnClickListener(this);
        sure = findViewById(R.id.sure);
        if (!isSingleSelectModel) {
            sure.setVisibility(View.VISIBLE);
        }
        sure.setOnClickListener(this);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.push_setting_title));
        listView = (ListView) findViewById(R.id.list_view);
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        loadDataThread = new Thread(new Runnable() {
            // Each run creates one Message, sets its code in whichever branch ends, and sends it
            // in finally, so each run posts one of DATA_LODE_FINISH or GET_DATA_FAILED.
            Message msg = new Message();

            @Override
            public void run() {
                try {
                    if (!isSingleSelectModel) {//非单选模式时获取黑名单
                        // The response's "data" array holds ids as strings, so ["12","15"] adds
                        // "12" and "15" to unPushsId. Any network or JSON error goes to the catch,
                        // and the screen closes.
                        JSONArray arrays = EMobileHttpClient
                                .getInstance(PushSetActivity.this)
                                .getAndGetJson(
                                        Constants.serverAdd
                                                + "?method=syncData&type=getBlackWorkFlow&sessionkey="
                                                + Constants.sessionKey)
                                .getJSONArray("data");
                        for (int i = 0; i < arrays.length(); i++) {
                            String jsonString = arrays.getString(i);
                            unPushsId.add(jsonString);
                        }
                    }
                    // Must run after the blacklist loop, because getRoot decides each leaf's
                    // pushed state by looking it up in unPushsId.
                    root = getRoot();
                    if (adapter == null)
                        adapter = new PushAdaper(PushSetActivity.this, root, isSingleSelectModel);
                    adapter.setCheckBox(true);
                    adapter.setExpandLevel(1);
                    adapter.setUnPushsId(unPushsId);
                    adapter.setExpandedCollapsedIcon(R.drawable.work_center_push_down, R.drawable.work_center_push_up);
                    msg.what = DATA_LODE_FINISH;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = GET_DATA_FAILED;
                } finally {
                    handler.sendMessage(msg);
                }
            }

        });
        loadDataThread.start();
    }

    /**
     * Created as a field initializer, so it binds to the Looper of the thread that constructs the
     * activity, the UI thread. Both worker threads touch the views only by sending messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == DATA_LODE_FINISH && listView != null) {// 加载数据完成
                loadingAnim.stop();
                viewSwitcher.showNext();
                listView.setAdapter(adapter);
            } else if (msg.what == SAVE_DATA_SUCCESS
                    || msg.what == SAVE_DATE_FAILED) {// 保存数据
                try {
                    // dialog is nulled after dismissal, so the next sure() builds a fresh one
                    // through ProgressDialog.show.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String result = getString(R.string.cal_success);
                if (msg.what == SAVE_DATE_FAILED) {
                    result = getString(R.string.cal_failed);
                }

                DisplayToast(result);
                // Clearing saveDataThread lets the next tap on the confirm button start a new
                // upload. Until this message arrives, sure() only shows the dialog again.
                saveDataThread = null;
            } else if (msg.what == GET_DATA_FAILED) {
                DisplayToast(getString(R.string.get_data_failed));
                PushSetActivity.this.finish();
            }

        }
    };

    /**
     * 通过pushSetBean对象得到其父节点
     *
     * @param list        需要搜索的bean列表
     */
    private PushSetBean getParent(PushSetBean pushSetBean, List<PushSetBean> list) {
        // Returns null when the bean has no parent id, the list is empty, or no bean's flowId
        // equals that parent id; getRoot then attaches the bean to the synthetic root. The scan is
        // linear and the first match wins, so a duplicate flowId resolves to the earliest bean in
        // list order.
        if (pushSetBean == null || ActivityUtil.isNull(pushSetBean.getParentId()))
            return null;
        if (list == null || list.isEmpty())
            return null;
        String parentId = pushSetBean.getParentId();
        PushSetBean parentBean = null;
        for (PushSetBean pushSetBean2 : list) {
            if (pushSetBean2 == null || ActivityUtil.isNull(pushSetBean2.getFlowId()))
                continue;
            if (parentId.equals(pushSetBean2.getFlowId())) {
                parentBean = pushSetBean2;
                break;
            }
        }
        return parentBean;
    }

    /**
     * 创建并获得根节点（因为默认情况下所有都为推送所以是反向的）
     */
    private PushSetBean getRoot() {
        // Synthetic root with flowId "0" and no checkbox. It is not a table row, so it is never
        // part of all.
        PushSetBean rootBean = new PushSetBean();
        rootBean.setHasCheckBox(false);
        rootBean.setLeaf(false);
        rootBean.setFlowId("0");
        rootBean.setName(getString(R.string.need_push_flow_type));
        // Rows come back ordered by dsporder, then name, then id, and getChilds keeps that order
        // in every child list.
        all = EM_DBHelper.getEMDBHelper().queryPushSet(
                "WorkFlowType", null, null, null,
                "dsporder,name,id");
        // With isRoot true, top-level children are the rows whose parentId is empty or equals "0".
        List<PushSetBean> childs = getChilds(rootBean, all, true);
        rootBean.setChildren(childs);
        // Second pass over the rows sets each row's parent (the root when none matches), its
        // children and its pushed state. Example: with unPushsId = ["15"], the leaf with flowId
        // "15" and its parent become unpushed, and the parent no longer counts all children as
        // checked. Leaves not in the list keep the pushed state that queryPushSet gave them.
        if (all != null && !all.isEmpty())
            for (int i = 0; i < all.size(); i++) {
                PushSetBean pushSetBean = all.get(i);
                if (pushSetBean == null)
                    continue;
                PushSetBean parent = getParent(pushSetBean, all);
                pushSetBean.setParent(parent);
                childs = getChilds(pushSetBean, all, false);
                pushSetBean.setChildren(childs);
                if (pushSetBean.getParent() == null)
                    pushSetBean.setParent(rootBean);
                parent = pushSetBean.getParent();
                // Only leaves get a checkbox; inner nodes only group their children.
                if (!pushSetBean.isLeaf())
                    pushSetBean.setHasCheckBox(false);
                else {
                    // In single-select mode every leaf starts unpushed, and continue skips the
                    // blacklist lookup.
                    if (isSingleSelectModel) {
                        pushSetBean.setPushed(false);
                        parent.setCheckAllChilds(false);
                        parent.setPushed(false);
                        continue;
                    }
                    if (unPushsId.contains(pushSetBean.getFlowId())) {
                        pushSetBean.setPushed(false);
                        parent.setCheckAllChilds(false);
                        parent.setPushed(false);
                    }

                }
            }
        return rootBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:// 返回
                this.finish();
                break;
            case R.id.sure:// 确定
                sure();
                break;

            default:
                break;
        }
    }

    /**
     * 处理确定按钮处理
     */
    private void sure() {
        // The dialog is shown on every tap, including taps while an upload is still running.
        if (dialog == null)
            dialog = ProgressDialog.show(PushSetActivity.this, getString(R.string.prompt),
                    getString(R.string.processing));
        dialog.show();
        // Prevents a second upload while one is in flight; handler sets the field back to null
        // when the result arrives.
        if (saveDataThread == null) {
            final Message msg = new Message();
            // Starts as success and is switched to SAVE_DATE_FAILED in the catch, so one Message
            // serves both outcomes.
            msg.what = SAVE_DATA_SUCCESS;
            saveDataThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String para = "";
                        // Joins the ids with commas and no trailing comma, e.g. ["12","15","20"]
                        // gives "12,15,20"; an empty list sends an empty string.
                        for (int i = 0; i < unPushsId.size(); i++) {
                            String id = unPushsId.get(i);
                            if (i == unPushsId.size() - 1)
                                para += id;
                            else
                                para += id + ",";
                        }

                        // Only a "result" value of exactly "1" counts as success. Any other value,
                        // a missing field or a network error reaches the catch and reports
                        // failure.
                        if (!"1".equals(ActivityUtil.getDataFromJson(EMobileHttpClient
                                .getInstance(PushSetActivity.this)
                                .postAndGetJson(
                                        "sure",
                                        Constants.serverAdd + "?sessionkey="
                                                + Constants.sessionKey,
                                        new BasicNameValuePair("method",
                                                "syncData"),
                                        new BasicNameValuePair("type",
                                                "setBlackWorkFlow"),
                                        new BasicNameValuePair("workflow", para)),
                                "result")))
                            throw new Exception();
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        msg.what = SAVE_DATE_FAILED;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            });
            saveDataThread.start();
        }
    }

    /**
     * 根据适配器中的不推送列表更新数据库中的推送状态
     */
    @SuppressWarnings("unused")
    private void upadateDatabse() {
        // Re-reads every row without ordering, then, inside one transaction, writes the checked
        // column of each row according to whether its id is in the adapter's id list.
        try {
            all = EM_DBHelper.getEMDBHelper().queryPushSet(
                    "WorkFlowType", null, null, null, null);
            if (all == null || adapter == null || adapter.getUnPushsId() == null)
                return;
            // Replaces the field with the adapter's list, so a later sure() sends these ids.
            unPushsId = adapter.getUnPushsId();
            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
            // The loop variable shadows the field. A row matching an id is written as checked true
            // when it is not already pushed, then removed from all.
            for (String unPushsId : unPushsId) {
                for (PushSetBean pushSetBean : all) {
                    if (pushSetBean == null)
                        continue;
                    if (unPushsId.equals(pushSetBean.getFlowId())) {//如果在unPushsId中找到了和bean的ID相同的就更新
                        if (!pushSetBean.isPushed())//当前集合中存在的id，但是该数据不是推送状态需要更新
                            updateIsPush(pushSetBean, true);
                        all.remove(pushSetBean);//移除已处理的数据，剩余数据在后面统一处理
                        // The break is required after remove: continuing the for-each over the
                        // modified list would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
            // The rows left are those whose id is not in the list; any of them still pushed is
            // written back as checked false.
            if (!all.isEmpty()) {
                for (PushSetBean pushSetBean : all) {
                    if (pushSetBean == null)
                        continue;
                    if (pushSetBean.isPushed())
                        updateIsPush(pushSetBean, false);

                }
            }
            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新单个bean的推送状态到数据库
     */
    private void updateIsPush(PushSetBean pushBean, boolean isPush) {
        if (pushBean == null || ActivityUtil.isNull(pushBean.getFlowId()))
            return;
        Map<String, String> values = new HashMap<String, String>();
        if (pushBean == null || ActivityUtil.isNull(pushBean.getFlowId()))
            return;
        // The flag is stored as the text "true" or "false".
        values.put("checked", Boolean.toString(isPush));
        // The condition is built as text from flowId and passed to EM_DBHelper.update together
        // with the column values.
        String whereClause = " where id = " + pushBean.getFlowId();
        EM_DBHelper.getEMDBHelper().update(
                "WorkFlowType", values,
                whereClause);
    }

    /**
     * 通过数据库缓存的所有pushSetBean数据获得所有的pushId
     */
    @SuppressWarnings("unused")
    private List<String> getAllPushIds() {
        // Reads the all field, which getRoot or upadateDatabse must fill first; null beans and
        // beans with an empty flowId are skipped.
        List<String> ids = new ArrayList<String>();
        for (PushSetBean pushSetBean : all) {
            if (pushSetBean == null || ActivityUtil.isNull(pushSetBean.getFlowId()))
                continue;
            ids.add(pushSetBean.getFlowId());
        }
        return ids;
    }

    /**
     * 通过给定的PushSetBean对象和list中查找包含其所有子的列表
     *
     * @param all         包含该bean对象所有的数据列表
     * @param isRoot      是否为获得根节点所有子，如果为true表示获得根节点
     * @return null表示获得子数据有误
     */
    private List<PushSetBean> getChilds(PushSetBean pushSetBean,
                                        List<PushSetBean> all, boolean isRoot) {
        // Returns null instead of an empty list when the bean has no id or all is empty, so a
        // node's children may be null. Only direct children are collected; deeper levels are
        // linked when getRoot's loop reaches each child.
        if (pushSetBean == null || ActivityUtil.isNull(pushSetBean.getFlowId()))
            return null;
        if (all == null || all.isEmpty())
            return null;
        String id = pushSetBean.getFlowId();
        List<PushSetBean> childs = new ArrayList<PushSetBean>();
        for (PushSetBean pushSetBean2 : all) {
            if (pushSetBean2 == null)
                continue;
            // Root mode also accepts rows with no parentId; for any other node only an exact
            // parentId match counts, e.g. a row with parentId "7" is a child of flowId "7".
            if ((isRoot && ActivityUtil.isNull(pushSetBean2.getParentId())) || id.equals(pushSetBean2.getParentId())) {
                childs.add(pushSetBean2);
            }
        }
        return childs;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes through finish() so the custom exit animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        try {
            // Only the reference is cleared; the loading thread is not interrupted and still posts
            // its message to handler.
            if (loadDataThread != null) {
                loadDataThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
        // Called after super.finish() so the slide-out transition replaces the default exit
        // animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
