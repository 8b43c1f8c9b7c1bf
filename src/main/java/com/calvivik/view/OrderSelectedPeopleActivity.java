/*
 * Lets the user review the people selected for a group, reorder them by dragging, narrow the list
 * by a name prefix and remove rows, then writes the chosen order back to the local store. Rows
 * load from SQLTransaction in onCreate. dataList holds the rows the list shows and allList the
 * full selection; both are one list until a filter is typed. Drags change dataList, and
 * fullOrderedList merges a filtered order back into the full list before each filter change and on
 * confirm. Confirm stores each row as selected with its 1-based position, builds the group and
 * returns RESULT_OK; deletions set dataChange so that back and cancel also return RESULT_OK.
 */
package com.calvivik.view;

import android.app.Activity;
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
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.DragSortListView;
import com.calvivik.view.widget.IosDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 排序页面 弹出动画页面
 */
public class OrderSelectedPeopleActivity extends Activity {

    private DragSortListView dragSortListView;

    private PopupWindow window;

    private EditText filterEditText;

    private InputMethodManager imm;

    /**
     * The adapter reads the dataList field directly, so each time dataList is reassigned or
     * edited, notifyDataSetChanged must follow for the list to show it.
     */
    private MyAdatper myAdatper;

    /**
     * Set once a row is deleted; back and cancel then finish with RESULT_OK instead of the default
     * RESULT_CANCELED.
     */
    private boolean dataChange;

    /**
     * Rows the list shows: the whole selection, or the rows matching the filter text in allList
     * order, plus any drags made since.
     */
    private ArrayList<Map<String, String>> dataList;

    /**
     * Every selected row in the order shown, drags not yet confirmed included. Without a filter it
     * is dataList itself; under a filter the rows shown take their order back into it when the
     * text changes.
     */
    private ArrayList<Map<String, String>> allList;

    private TextView selectedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the screen in from the bottom; finish() plays the matching slide out.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.order_selected_people_layout);

        findViewById(R.id.clear).setOnClickListener(onClickListener);
        findViewById(R.id.cancle).setOnClickListener(onClickListener);
        findViewById(R.id.tran_view).setOnClickListener(onClickListener);

        filterEditText = (EditText) findViewById(R.id.filter_edittext);
        filterEditText.addTextChangedListener(mTextWatcher);
        // The hint is hidden while the field has focus and put back when it loses it;
        // dispatchTouchEvent clears that focus on any touch-down.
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

        dataList = SQLTransaction.getInstance().selectedList("SelectedOrder");
        // Both fields name the same list object, so with no filter a drag or delete changes both
        // at once.
        allList = dataList;

        selectedButton = (TextView) findViewById(R.id.selectedButton);
        findViewById(R.id.selectedButton).setOnClickListener(onClickListener);
        selectedButton.setText(String.format(getString(R.string.sure_and_num), dataList.size()));
        
        dragSortListView = (DragSortListView) findViewById(R.id.dragSortListView);
        myAdatper = new MyAdatper();
        dragSortListView.setAdapter(myAdatper);
        dragSortListView.setOnScrollListener(mScrollListener);
        dragSortListView.setDropListener(onDrop);
    }

    /**
     * from and to are positions in the shown list; the item is removed by equality and reinserted,
     * e.g. [A,B,C] with drop(0,2) gives [B,C] then [B,C,A]. Under a filter only the filtered list
     * changes until fullOrderedList merges it.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Map<String, String> item = myAdatper.getItem(from);
                dataList.remove(item);
                dataList.add(to, item);
                myAdatper.notifyDataSetChanged();
            }
        }
    };

    /**
     * selectedButton and comfirm run the same save path; tran_view and cancle share the back path.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectedButton:
                    // The merge keeps hidden rows in their places; each row is then marked "1"
                    // with its 1-based position, e.g. three rows get "1", "2" and "3".
                    dataList = fullOrderedList();
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            SQLTransaction.getInstance().updateHrmResource(dataList.get(i).get("ID"),"1", "" + (i + 1));
                        }
                    }
                    // The group is built and operationStatus reset only after every position is
                    // written.
                    ActivityUtil.createGroup(OrderSelectedPeopleActivity.this);
                    EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();

                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.tran_view:
                case R.id.cancle:
                    if (dataChange) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                case R.id.clear:
                    // Clearing only finishes with RESULT_CANCELED and a clearAllData extra; no row
                    // is changed in the store here.
                    showClearPop();
                    break;
                case R.id.comfirm:
                    dataList = fullOrderedList();
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            SQLTransaction.getInstance().updateHrmResource(dataList.get(i).get("ID"),"1", "" + (i + 1));
                        }
                    }
                    ActivityUtil.createGroup(OrderSelectedPeopleActivity.this);
                    EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();

                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 刷新图片的代码
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    myAdatper.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    myAdatper.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    myAdatper.setFlagBusy(true);
                    break;
                default:
                    break;
            }
            myAdatper.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Hides the soft keyboard of the focused window; does nothing when v is null or not attached
     * to a window.
     */
    protected void CloseSoftInput(View v) {
        if (v != null && v.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showClearPop() {
        // The sheet holds one item with index 1, so only that index finishes the screen.
        IosDialog builder = new IosDialog(this).builder();
        List<SheetItem> sheetList = new ArrayList<SheetItem>();
        SheetItem sheetItem_setting = new SheetItem(getString(R.string.clear_all), "#f06985", 1);
        sheetList.add(sheetItem_setting);
        builder.setSheetItems(sheetList, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int pos) {
                if (pos == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("clearAllData", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        });
        builder.show();
    }

    @Override
    public void finish() {
        // The transition is set after super.finish() so it replaces the default closing animation.
        super.finish();
        overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts; the method returns true for every back event, so
        // held-key repeats are swallowed and the framework does not handle back again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (dataChange) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void removeAll() {
        if (dataList == null) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            SQLTransaction.getInstance().updateHrmResource(dataList.get(i).get("ID"), "0");
        }

        dataChange = true;
        allList.removeAll(dataList);
        dataList.clear();
        if (myAdatper != null) {
            myAdatper.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list shown at that moment, filtered or not, as a Serializable under
        // "dataList".
        outState.putSerializable("dataList", dataList);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down while something has focus closes the keyboard and drops the filter focus
        // before the touch goes on to the views.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.getCurrentFocus() != null)) {
            CloseSoftInput(this.getCurrentFocus());
            filterEditText.clearFocus();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Android calls beforeTextChanged while the field still holds the old text, so fullOrderedList
     * sees the old filter and merges the rows it showed; onTextChanged then filters with the new
     * text.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the emptiness check trims. The filter receives the text exactly as typed, and
            // blank text shows the full list again, in its drag order.
            if (s.toString().trim().length() > 0) {
                dataList = filterByKey(s.toString());
            } else {
                dataList = allList;
            }
            myAdatper.notifyDataSetChanged();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The rows shown so far take their drag order back into the full list.
            allList = fullOrderedList();
        }

        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A case-sensitive prefix match on either PYName or Name, kept in allList order; e.g. key "ab"
     * keeps a row named "abc" but not one named "cab". Neither field may be null.
     */
    private ArrayList<Map<String, String>> filterByKey(String key) {
        ArrayList<Map<String, String>> subList = new ArrayList<Map<String, String>>();
        for (Map<String, String> map : allList) {
            if ((map.get("PYName")).startsWith(key) || map.get("Name").startsWith(key)) {
                subList.add(map);
            }
        }

        return subList;
    }

    /**
     * With no filter the shown list is the full list and is returned as is. Otherwise slots in a
     * copy of allList that hold a shown row are refilled in turn with the shown rows in their
     * current order, e.g. allList [A,B,C,D], filter shows [B,D], dragged to [D,B], gives
     * [A,D,C,B].
     */
    private ArrayList<Map<String, String>> fullOrderedList() {
        if (filterEditText.getText().toString().trim().length() == 0) {
            return dataList;
        }
        ArrayList<Map<String, String>> full = new ArrayList<Map<String, String>>(allList);
        List<String> shownIds = new ArrayList<String>();
        for (Map<String, String> map : dataList) {
            shownIds.add(map.get("ID"));
        }
        int next = 0;
        // The loop stops once every shown row has been placed.
        for (int i = 0; i < full.size() && next < dataList.size(); i++) {
            if (shownIds.contains(full.get(i).get("ID"))) {
                full.set(i, dataList.get(next++));
            }
        }
        return full;
    }

    /**
     * The row is marked "0" in the store before it leaves the list and the full list, which is the
     * same list without a filter. pos is an index into the current dataList.
     */
    private void removeItem(int pos) {
        SQLTransaction.getInstance().updateHrmResource(dataList.get(pos).get("ID"), "0");
        allList.remove(dataList.remove(pos));
        myAdatper.notifyDataSetChanged();
    }

    /**
     * Count and rows follow whichever list dataList points to; the activity swaps it on filtering
     * and notifies the adapter.
     */
    class MyAdatper extends BaseAdapter {

        private RotateAnimation mRotateAnimation;

        private RotateAnimation mReverseRotateAnimation;

        private ImageLoader mImageLoader;

        private boolean mBusy = false;

        public MyAdatper() {
            // Two quarter-turn rotations about the view centre, 0 to 90 and 90 to 0 degrees, each
            // 500 ms and held at their end state.
            mRotateAnimation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setDuration(500);

            mReverseRotateAnimation = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mReverseRotateAnimation.setFillAfter(true);
            mReverseRotateAnimation.setDuration(500);

            // mBusy is passed to this loader on each bind, so it knows when the list is flinging.
            mImageLoader = ImageLoader.getInstance(OrderSelectedPeopleActivity.this);
        }

        @Override
        public int getCount() {
            return (dataList == null ? 0 : dataList.size());
        }

        @Override
        public Map<String, String> getItem(int position) {
            if (dataList != null) {
                return dataList.get(position);
            }
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row position comes from the tag set in getView; after removal the button label is
         * rewritten with the size of the shown list.
         */
        private View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                removeItem(position);
                dataChange = true;
                selectedButton.setText(String.format(getString(R.string.sure_and_num), dataList.size()));
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderSelectedPeopleActivity.this).inflate(
                        R.layout.selected_people_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deleteButton = (Button) convertView.findViewById(R.id.click_remove);
                viewHolder.userFace = (ImageView) convertView.findViewById(R.id.user_face);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.jobTitle = (TextView) convertView.findViewById(R.id.job_title);
                viewHolder.subCompany = (TextView) convertView.findViewById(R.id.sub_company);
                viewHolder.subDepartment = (TextView) convertView.findViewById(R.id.sub_department);
                viewHolder.offset_line = (View) convertView.findViewById(R.id.offset_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A non-blank HeaderURL loads a thumbnail from serverAdd with every "client" replaced
            // by "downloadpic" and the query url=HeaderURL&thumbnail=1; otherwise a placeholder is
            // shown.
            if (dataList.get(position).get("HeaderURL") != null
                    && dataList.get(position).get("HeaderURL").trim().length() > 0) {
                String url = Constants.serverAdd.replace("client", "downloadpic") + "?url="
                        + dataList.get(position).get("HeaderURL") + "&thumbnail=1";
                mImageLoader.DisplayImage(url, viewHolder.userFace, mBusy);
            } else {
                viewHolder.userFace.setImageResource(R.drawable.widget_dface_loading);
            }

            viewHolder.nameTextView.setText(dataList.get(position).get("Name"));
            viewHolder.jobTitle.setText(dataList.get(position).get("title"));
            viewHolder.subCompany.setText(dataList.get(position).get("SubCompanyName"));
            viewHolder.subDepartment.setText(dataList.get(position).get("DepartmentName"));
            // Recycled row views keep old tags, so the position and listener are set again on
            // every bind.
            viewHolder.deleteButton.setTag(position);
            viewHolder.deleteButton.setOnClickListener(deleteClickListener);
            // The separator line shows only under the last row; other rows keep its space with
            // INVISIBLE.
            if (position == getCount() - 1) {
                viewHolder.offset_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.offset_line.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * 设置忙滚动标记
         * 
         * @param flagBusy
         */
        public void setFlagBusy(boolean flagBusy) {
            mBusy = flagBusy;
        }
    }

    /**
     * Views are looked up once when a row is inflated and kept in its tag for reuse.
     */
    private final class ViewHolder {
        public Button deleteButton;
        public ImageView userFace;
        public TextView nameTextView;
        public TextView jobTitle;
        public TextView subCompany;
        public TextView subDepartment;
        public View offset_line;
    }
}
