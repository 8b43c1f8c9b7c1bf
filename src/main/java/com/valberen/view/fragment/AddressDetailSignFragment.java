/*
 * Lists the people whose managerID equals the operaterId given in the arguments, each with a
 * sub-count, in a swipe list with a text filter, and acts on a tapped person according to
 * currIndex. loadData reads the rows on a background task into dataList, then its callback builds
 * the adapter and the swipe listener and only then attaches the filter field. Each edit of the
 * filter text replaces the adapter and the listener's list with a filtered list, or restores
 * dataList when the text is blank. A tap either opens SignActivity for that person or returns the
 * person to the calling activity.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.SignActivity;
import com.calvivik.view.adapter.WorkCenterHRSignListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddressDetailSignFragment extends BaseFragment implements
        View.OnClickListener, TextWatcher {
    private SwipeListView listView;
    private EditText condition_text;

    /**
     * Filled only by loadData's background task and passed by reference to the adapter and the
     * swipe listener; cleared in onDestroy.
     */
    public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>(
            1);

    private AnimationDrawable loadingAnim;
    private WorkCenterHRSignListAdapter adapter;
    private SwipeClickListener swipeClickListener;
    private String operaterId;

    private View load_view;

    private TextView titleText;
    /**
     * "-6" opens the sign screen for a tapped person and "-7" returns the choice to the caller;
     * any other value builds the second adapter form, and taps then do nothing.
     */
    private String currIndex = "-6";

    private View delete_btn;


    /**
     * Returns a fragment with no arguments; operaterId and currIndex are read from getArguments in
     * onCreateView, so they must be set before the view is created.
     */
    public static final BaseFragment newInstance() {
        return new AddressDetailSignFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.address_detail_layout, null);
        Bundle data = getArguments();
        if (data != null) {
            operaterId = data.getString("operaterId");
            // Without the key the default "-6" is used, so taps open the sign screen.
            currIndex = data.getString("currIndex", "-6");
        }
        intiView(view);
        loadData();// 加载数据
        return view;
    }

    private void intiView(View view) {
        delete_btn = view.findViewById(R.id.delete_btn);
        view.findViewById(R.id.top_back).setOnClickListener(this);
        titleText = (TextView) view.findViewById(com.lorsalin.error.R.id.title);
        titleText.setText(title);
        condition_text = (EditText) view.findViewById(R.id.condition_text);

        load_view = view.findViewById(R.id.load_view);
        loadingAnim = (AnimationDrawable) view.findViewById(R.id.anim).getBackground();
        listView = (SwipeListView) view.findViewById(R.id.userListView);
        initSwipeListView(listView);
        listView.removeFooterView();
        view.findViewById(R.id.allperson_letter_sidebar).setVisibility(View.GONE);
    }

    // 加载数据
    private void loadData() {
        // The loading view stays up until the success callback hides it.
        load_view.setVisibility(View.VISIBLE);
        loadingAnim.start();
        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // 转义单引号，避免拼接进查询条件时出错
                ArrayList<Map<String, String>> lists = HrmResourceDAO
                        .getInstance().queryAllResource(
                                "managerID = '" + String.valueOf(operaterId).replace("'", "''") + "'");
                // Each row gains a subNum entry looked up by its own ID before the rows are
                // published.
                for (int i = 0; i < lists.size(); i++) {
                    Map<String, String> map = lists.get(i);
                    String subNum = SQLTransaction.getInstance().getSubNum(
                            map.get("ID"));
                    map.put("subNum", subNum);
                }
                // Rows are appended to the existing list rather than replacing it.
                dataList.addAll(lists);
                return true;
            }
        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean params) {
                loadingAnim.stop();
                load_view.setVisibility(View.GONE);
                // The adapter form follows the same currIndex rule as the tap handler below.
                if ("-6".equals(currIndex)) {
                    adapter = new WorkCenterHRSignListAdapter(activity,
                            dataList, dataList, scopeid);
                } else {
                    adapter = new WorkCenterHRSignListAdapter(
                            AddressDetailSignFragment.this, dataList, dataList,
                            scopeid, true);
                }
                listView.setAdapter(adapter);

                // The listener starts on the same dataList object the adapter shows, so tap
                // positions match the visible rows.
                swipeClickListener = new SwipeClickListener(dataList);
                listView.setSwipeListViewListener(swipeClickListener);
                // 要在加载完数据才能添加
                condition_text.addTextChangedListener(AddressDetailSignFragment.this);
            };
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception params) {
                ExceptionWorkAndToast
                        .ExceptionToast(activity, params);
            }
        });
    }


    /**
     * Turns a front-view tap into the person at that row of whichever list is currently shown;
     * onTextChanged swaps that list through setDatas.
     */
    class SwipeClickListener extends BaseSwipeListViewListener {

        private ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>(
                1);

        public SwipeClickListener(ArrayList<Map<String, String>> datas) {
            this.datas = datas;
        }

        @Override
        public void onClickFrontView(int position) {
            // Positions are shifted down by one before indexing, so position 1 maps to datas[0];
            // position 0 and anything past the end are ignored.
            int p = position - 1;
            if (p < 0 || p >= datas.size()) {
                return;
            }
            Intent intent = new Intent();
            Map<String, String> map = datas.get(p);
            // The tapped person's ID is sent on as operaterId, whichever branch follows.
            intent.putExtra("operaterId", map.get("ID"));
            if ("-6".equals(currIndex)) {
                intent.setClass(activity, SignActivity.class);
                intent.putExtra("moduleid", moduleid);
                intent.putExtra("scopeid", scopeid);
                // The title is the person's Name followed by the s_sign string.
                intent.putExtra("title",
                        map.get("Name") + getString(R.string.s_sign));
                startActivity(intent);
            } else if ("-7".equals(currIndex)) {
                // Hands the ID, the name and sureClose back to the calling activity as RESULT_OK,
                // then closes this screen.
                intent.putExtra("sureClose", true);
                intent.putExtra("title", map.get("Name"));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        public void setDatas(ArrayList<Map<String, String>> datas) {
            this.datas = datas;
        }
    }

    @Override
    public void onDestroy() {
        if (loadingAnim != null) {
            loadingAnim.stop();
        }
        if (dataList != null) {
            // Clearing empties the list still held by the adapter and the listener.
            dataList.clear();
        }
        super.onDestroy();
    }


    /**
     * Required by TextWatcher; filtering happens only in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Text made only of spaces counts as empty and restores the full list.
        if (s.toString().trim().length() > 0) {
            if (delete_btn != null) {
                delete_btn.setVisibility(View.VISIBLE);
            }

            ArrayList<Map<String, String>> condition_dataList = new ArrayList<Map<String, String>>();
            condition_dataList = ActivityUtil.filterByKeyContact(s.toString(),
                    dataList);
            // The listener must switch to the filtered list too, otherwise a tap would index into
            // dataList and pick the wrong person.
            swipeClickListener.setDatas(condition_dataList);
            // Filtered and restored lists both use the activity form of the adapter, whatever
            // currIndex is.
            adapter = new WorkCenterHRSignListAdapter(activity,
                    condition_dataList, condition_dataList, scopeid);

        } else {
            if (delete_btn != null) {
                delete_btn.setVisibility(View.VISIBLE);
            }
            adapter = new WorkCenterHRSignListAdapter(activity, dataList,
                    dataList, scopeid);
            swipeClickListener.setDatas(dataList);
        }
        // A new adapter is set on every change of the text.
        listView.setAdapter(adapter);
    }


    /**
     * Required by TextWatcher; nothing is done after the change.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onClick(View v) {

        // Only the top back button is handled; it closes the host activity.
        if (v.getId() == R.id.top_back) {
            if (activity != null) {

                activity.finish();
            }
        }

    }


    /**
     * 设置侧滑菜单
     */
    private void initSwipeListView(SwipeListView listView) {
        // Swipe mode, actions, offsets, animation time and long-press opening all come from
        // SettingsManager, with the offsets converted from dp to pixels for this activity.
        SettingsManager settings = SettingsManager.getInstance();
        listView.setSwipeMode(settings.getSwipeMode());
        listView.setSwipeActionLeft(settings.getSwipeActionLeft());
        listView.setSwipeActionRight(settings.getSwipeActionRight());
        listView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity,
                settings.getSwipeOffsetLeft()));
        listView.setOffsetRight(ActivityUtil.convertDpToPixel(activity,
                settings.getSwipeOffsetRight()));
        listView.setAnimationTime(settings.getSwipeAnimationTime());
        listView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

}
