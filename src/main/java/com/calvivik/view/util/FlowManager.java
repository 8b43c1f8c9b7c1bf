/*
 * Keeps a stack of workflow screens as FlowBean entries in one shared instance created on first
 * call. addFlow pushes the activity together with the extras needed to rebuild it. openPreFlow
 * relaunches MainFlowActivity from the newest entry's data and then pops it, while closeCurrFlow
 * finishes the newest entry's activity and pops it. Callers must push and pop in matching order,
 * since every operation works only on the last element.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.bean.FlowBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理流程所有页面的活动
 */

public class FlowManager {
    private List<FlowBean> flows = new ArrayList<FlowBean>(1);
    private static FlowManager instance;

    private FlowManager() {

    }

    public static FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    /**
     * The newest entry is reopened, not the one below it. It is popped whether or not an activity
     * was started, and with an empty stack nothing happens.
     */
    public void openPreFlow(Context cxt) {

        if (flows != null && !flows.isEmpty()) {
            FlowBean fb = flows.get(flows.size() - 1);
            if (fb != null) {
                Intent mIntent = new Intent(cxt, MainFlowActivity.class);
                mIntent.putExtra("url", fb.getUrl());
                mIntent.putExtra("title", fb.getTitle());
                mIntent.putExtra("moduleid", fb.getModuleid());
                mIntent.putExtra("scopeid", fb.getScopeid());
                mIntent.putExtra("isFromRelative", fb.isFromRelative());
                mIntent.putExtra("isNewWorkFlow", fb.isNewWorkFlow());
                mIntent.putExtra("belongtouserid", fb.getBelongtouserid());
                mIntent.putExtra("f_weaver_belongto_usertype", fb.getF_weaver_belongto_usertype());
                cxt.startActivity(mIntent);

            }
        }
        removeLast();
    }

    /**
     * Closes the screen of the newest entry and drops the entry.
     */
    public void closeCurrFlow() {
        if (flows != null && !flows.isEmpty()) {
            FlowBean fb = flows.get(flows.size() - 1);
            // Skipped when the activity is null or already finishing, so finish is not called
            // twice.
            if (fb != null && fb.getActivity() != null && !fb.getActivity().isFinishing()) {
                fb.getActivity().finish();
            }
        }
        removeLast();
    }

    public void removeLast() {
        if (flows != null && !flows.isEmpty()) {
            FlowBean sa = flows.get(flows.size() - 1);
            // Removal is by object, taking out the first element equal to the top entry. Nothing
            // happens on an empty stack.
            flows.remove(sa);
        }
    }

    public void addFlow(Activity aty, String url, String title, String moduleid, String scopeid,
                        boolean isFromRelative, boolean isNewWorkFlow, String belongToUserId,
                        String belongToUserType) {
        FlowBean sa = new FlowBean();
        sa.setActivity(aty);
        sa.setUrl(url);
        sa.setTitle(title);
        sa.setModuleid(moduleid);
        sa.setScopeid(scopeid);
        sa.setFromRelative(isFromRelative);
        sa.setBelongtouserid(belongToUserId);
        sa.setF_weaver_belongto_usertype(belongToUserType);
        sa.setNewWorkFlow(isNewWorkFlow);
        // Entries are appended, so the latest call becomes the top of the stack.
        flows.add(sa);
    }
}
