/*
 * Lists the people currently selected in the local database so the user can drag them into a new
 * order, delete one, clear all, or narrow the list with a prefix filter. Rows load from
 * SQLTransaction.selectedList("SelectedOrder") into allList. dataList is what the adapter draws:
 * either allList itself or a filtered copy that the text watcher rebuilds. Deletes write "0" for
 * the row's ID through updateHrmResource straight away and set dataChange, so leaving by back
 * returns RESULT_OK. The new order is written only when confirm is tapped. The scroll state
 * switches a busy flag that the adapter hands to image loading.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseHRCommonActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.DragSortListView;

import java.util.ArrayList;
import java.util.Map;

/***
 * 已选人员界面：功能：删除、排序
 */
public class SelectedPeopleActivity extends BaseHRCommonActivity {
    /**
     * Drag-sort list bound to myAdatper; its drop callback reorders dataList and, under a filter,
     * allList.
     */
    private DragSortListView dragSortListView;

    /**
     * Rows currently on screen. While a filter is active it holds only the matching rows, so
     * clear all and delete act only on those rows.
     */
    private ArrayList<Map<String, String>> dataList;

    /**
     * Every selected row in the order shown, drags not yet confirmed included. Without a filter it
     * is dataList itself. Confirm stores this order.
     */
    private ArrayList<Map<String, String>> allList;

    /**
     * Adapter drawing dataList; every change to the lists here is followed by notifyDataSetChanged
     * on it.
     */
    private MyAdatper myAdatper;

    private TextView selectedButton, clear;

    private TextView goBackButton;

    private TextView comfirmButton;

    private EditText filterEditText;

    private InputMethodManager imm;

    /**
     * Set only by a single delete or clear-all, never by a drag. When true, leaving by back
     * returns RESULT_OK.
     */
    private boolean dataChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in on open, mirrored by the push_right pair used on each exit path.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        if (savedInstanceState != null) {
            dataList = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("dataList");
        }
        setContentView(R.layout.selected_people_layout);

        Intent intent = getIntent();

        // The view with id selectedButton is the clear-all control; its click runs removeAll.
        clear = (TextView) findViewById(R.id.selectedButton);
        clear.setOnClickListener(onClickListener);

        filterEditText = (EditText) findViewById(R.id.filter_edittext);
        filterEditText.addTextChangedListener(mTextWatcher);

        // The hint is cleared while the field has focus and restored from R.string.search when
        // focus leaves, which dispatchTouchEvent causes on a touch.
        filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filterEditText.setHint("");
                } else {
                    filterEditText.setHint(getResources().getString(R.string.search));
                }
            }
        });
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // allList aliases the same list object, so with no filter every edit reaches both names.
        dataList = SQLTransaction.getInstance().selectedList("SelectedOrder");
        allList = dataList;

        dragSortListView = (DragSortListView) findViewById(R.id.dragSortListView);
        myAdatper = new MyAdatper();
        dragSortListView.setAdapter(myAdatper);
        dragSortListView.setOnScrollListener(mScrollListener);
        dragSortListView.setDropListener(onDrop);

        // selectedButton is the count view, filled once here from getSelectedCount as text.
        selectedButton = (TextView) findViewById(R.id.textview_num);
        selectedButton.setText(SQLTransaction.getInstance().getSelectedCount() + "");
        comfirmButton = (TextView) findViewById(R.id.comfirm);

        // The show_right_btn extra defaults to true; false hides confirm and leaves it with no
        // click listener, so the order cannot be saved from this screen.
        if (!intent.getBooleanExtra("show_right_btn", true)) {
            comfirmButton.setVisibility(View.INVISIBLE);
        } else {
            comfirmButton.setOnClickListener(onClickListener);
        }

        goBackButton = ((TextView) findViewById(R.id.back));
        goBackButton.setOnClickListener(onClickListener);
    }

    /**
     * 隐藏软键盘
     */
    protected void CloseSoftInput(View v) {
        // Acts only when the given view is attached to a window; the token passed to the keyboard
        // service is taken from the current focus.
        if (v != null && v.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The back key is consumed and ends the screen through onBackPressed, so it returns the same
     * result as the back button. Other keys go to super.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Because only deletions set dataChange, leaving after a pure reorder returns no result,
        // and the dragged order, held only in memory, is dropped.
        if (dataChange) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // ///////////////////////////////////////////////////////// listeners

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // The item is taken by position, removed by object, then inserted at to: with rows
                // [A,B,C], drop(0,2) gives [B,C] and then [B,C,A]. Under a filter, with allList
                // [A,X,B,Y,C] and dataList [A,B,C], the loop below writes B, C, A into slots 0, 2
                // and 4, giving [B,X,C,Y,A].
                Map<String, String> item = myAdatper.getItem(from);
                dataList.remove(item);
                dataList.add(to, item);
                // Under a filter the rows shown take their new order in the places they hold in
                // the full list.
                for (int i = 0, next = 0; dataList != allList && i < allList.size(); i++) {
                    if (dataList.contains(allList.get(i))) {
                        allList.set(i, dataList.get(next++));
                    }
                }
                myAdatper.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comfirm: {
                    //排序确认
                    if (allList != null && allList.size() > 0) {
                        // Each row of allList gets state "1" and its 1-based position, so the
                        // third row is stored with "3". Rows hidden by a filter are saved in their
                        // slots too.
                        for (int i = 0; i < allList.size(); i++) {
                            SQLTransaction.getInstance().updateHrmResource(allList.get(i).get("ID"), "1", (i + 1) + "");
                        }
                    }
                    // createGroup runs only after every order is written; on this path no result
                    // code is set, and closeAll is called in place of finish.
                    ActivityUtil.createGroup(SelectedPeopleActivity.this);
                    // 修改状态，标志排序確認操作
                    EMobileApplication.mPref
                            .edit()
                            .putString("operationStatus",
                                    "0").commit();
                    closeAll();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                }
                // Same exit as onBackPressed: RESULT_OK only after a delete, then the slide-out
                // animation.
                case R.id.back:
                    if (dataChange) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;

                case R.id.selectedButton:
                    removeAll();
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // Busy only while flinging; idle and touch-scroll both clear it. The flag goes to
                // DisplayImage for each row bound, and the redraw below binds the visible rows
                // again on every state change, so rows bound during a fling are bound again once
                // it stops.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    myAdatper.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    myAdatper.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    myAdatper.setFlagBusy(true);
                    break;
            }

            myAdatper.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Reads dataList fresh on every call, so swapping in a filtered list needs only
     * notifyDataSetChanged.
     */
    class MyAdatper extends BaseAdapter {
        private ImageLoader mImageLoader;
        private boolean mBusy = false;
        private RotateAnimation mRotateAnimation;
        private RotateAnimation mReverseRotateAnimation;

        public MyAdatper() {
            // Two 500 ms quarter turns about the view's centre, forward from 0 to 90 and back from
            // 90 to 0, each held at its end state after it runs.
            mRotateAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(500);

            mReverseRotateAnimation = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            mReverseRotateAnimation.setFillAfter(true);
            mReverseRotateAnimation.setDuration(500);
            mImageLoader = ImageLoader.getInstance(SelectedPeopleActivity.this);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            if (dataList != null)
                return dataList.get(position);
            else
                return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift as rows are dragged or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            String url;
            // The holder is built once per inflated row view; recycled views get it back from the
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectedPeopleActivity.this).inflate(
                        R.layout.selected_people_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deleteButton = (Button) convertView.findViewById(R.id.click_remove);
                viewHolder.userFace = (ImageView) convertView.findViewById(R.id.user_face);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.jobTitle = (TextView) convertView.findViewById(R.id.job_title);
                viewHolder.subCompany = (TextView) convertView.findViewById(R.id.sub_company);
                viewHolder.subDepartment = (TextView) convertView.findViewById(R.id.sub_department);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A photo is requested only for a non-blank HeaderURL. The server address has "client"
            // replaced by "downloadpic" and gets ?url=<HeaderURL>&thumbnail=1 appended, so an
            // address ending in /client becomes /downloadpic?url=...&thumbnail=1. A blank or
            // missing value shows the loading drawable, which also replaces any photo left on a
            // recycled view.
            if (dataList.get(position).get("HeaderURL") != null && dataList.get(position).get("HeaderURL").trim().length() > 0) {
                url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + dataList.get(position).get("HeaderURL") + "&thumbnail=1";
                mImageLoader.DisplayImage(url,
                        viewHolder.userFace, mBusy);
            } else {
                viewHolder.userFace
                        .setImageResource(R.drawable.widget_dface_loading);
            }
            viewHolder.nameTextView.setText(dataList.get(position).get("Name"));
            viewHolder.jobTitle.setText(dataList.get(position).get("title"));
            viewHolder.subCompany.setText(dataList.get(position)
                    .get("SubCompanyName"));
            viewHolder.subDepartment.setText(dataList.get(position)
                    .get("DepartmentName"));

            // The position is stored again on every bind, since a recycled view's button may still
            // carry an older row's position.
            viewHolder.deleteButton.setTag(position);
            viewHolder.deleteButton.setOnClickListener(deleteClickListener);

            return convertView;
        }

        public void setFlagBusy(boolean busy) {
            this.mBusy = busy;
        }

        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag indexes dataList, which means the filtered rows while a filter is on.
                int position = (Integer) v.getTag();
                removeItem(position);
                dataChange = true;
            }
        };
    }

    private final class ViewHolder {
        public Button deleteButton;

        public ImageView userFace;

        public TextView nameTextView;

        /**
         * 岗位
         */
        public TextView jobTitle;

        /**
         * 分支
         */
        public TextView subCompany;

        /**
         * 部门
         */
        public TextView subDepartment;

    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-blank text filters the full list, so a shorter text finds again the rows a longer
            // one left out. Blank text shows the full list again, in its drag order.
            if (s.toString().trim().length() > 0) {
                dataList = filterByKey(s.toString());
            } else {
                dataList = allList;
            }
            myAdatper.notifyDataSetChanged();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Every row currently held is marked unselected ("0") in the database before the list is
     * emptied and the rows leave the full list. A null list is a no-op.
     */
    private void removeAll() {
        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            SQLTransaction.getInstance().updateHrmResource(dataList.get(i).get("ID"), "0");
        }

        dataChange = true;
        // allList must drop the rows before dataList is cleared, because an emptied list would
        // remove nothing from it. With no filter both names are one list, and this line already
        // empties it.
        allList.removeAll(dataList);
        dataList.clear();
        if (myAdatper != null) {
            myAdatper.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the rows currently shown, which is the filtered subset while a filter is active.
        outState.putSerializable("dataList", dataList);
    }

    /**
     * Case-sensitive prefix match on PYName or Name over allList, keeping allList's order; each
     * row needs both keys, since a null value would throw. For example, key "zh" keeps a row whose
     * PYName starts with "zh".
     */
    private ArrayList<Map<String, String>> filterByKey(String key) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> map : allList) {
            if (map.get("PYName").startsWith(key) || map.get("Name").startsWith(key)) {
                list.add(map);
            }
        }
        return list;
    }

    private void removeItem(int position) {
        // The ID must be read before the row is removed from the list, and the database update
        // happens first. The row leaves the full list too, which is the same list without a filter.
        SQLTransaction.getInstance().updateHrmResource(dataList.get(position).get("ID"), "0");
        allList.remove(dataList.remove(position));
        myAdatper.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down while a view has focus hides the keyboard and takes focus off the filter,
        // which restores its hint. The event is still passed on, so the touch acts as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && this.getCurrentFocus() != null) {
            /**
             * 点击空白位置 隐藏软键盘
             */
            CloseSoftInput(this.getCurrentFocus());
            filterEditText.clearFocus();
        }
        return super.dispatchTouchEvent(ev);

    }

}
