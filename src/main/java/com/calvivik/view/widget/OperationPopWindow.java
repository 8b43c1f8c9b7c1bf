/*
 * Builds a bottom popup that lists a node's operation names in up to three grids, choosing which
 * grids appear from the node's operator type. The constructor sets the content view and animation,
 * then initView wires the close button, links the content area to the DissPopRelativeLayout with a
 * reference back to this popup, and fills the grids through GridAdapter. Grids are filled once,
 * during construction. setNode only stores a new node, so it does not rebuild grids that already
 * exist.
 */
package com.calvivik.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.NodeChart;

public class OperationPopWindow extends PopupWindow {

    private View mMenuView;
    private GridView firstOperater;
    private GridView secondOperater;
    private GridView thirdOperater;
    private View layout1;
    private View layout2;
    private View layout3;
    private Button close;

    private NodeChart node;
    private Activity activity;
    private DissPopRelativeLayout topLayout;
    private View line1;
    private View line2;
    private View content_layout;

    /**
     * Width fills the parent and height comes from the caller; the final false passed to
     * PopupWindow makes the window not focusable.
     */
    public OperationPopWindow(Activity activity, View mMenuView, NodeChart node,int height) {
        super(mMenuView, ViewGroup.LayoutParams.FILL_PARENT,
                height,
                false);
        this.activity = activity;
        this.node = node;
        this.mMenuView = mMenuView;

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom_pop);
        // initView runs after the content view is set, so every lookup searches the same inflated
        // menu view.
        initView(mMenuView);

    }


    @SuppressWarnings("deprecation")
    private void initView(View mMenuView) {
        topLayout = (DissPopRelativeLayout) mMenuView.
                findViewById(R.id.work_flow_id);
        content_layout = mMenuView.findViewById(R.id.content_layout);
        topLayout.setContentView(content_layout);
        topLayout.setPop(this);

        layout1 = mMenuView.findViewById(R.id.first_operater);
        layout2 = mMenuView.findViewById(R.id.second_operater);
        layout3 = mMenuView.findViewById(R.id.third_operater);
        close = (Button) mMenuView.findViewById(R.id.pop_top_close);
        //初始化关闭按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationPopWindow.this.dismiss();
            }


        });
        // With a null node only the close button is wired and no grid gets an adapter.
        if (node == null) {
            return;
        }
        operatorType = node.getOperatortType();
        // Type "0" shows only the third grid, which holds the operator names.
        if ("0".equals(operatorType)) {
            layout3.setVisibility(View.VISIBLE);
            thirdOperater = (GridView) mMenuView.findViewById(R.id.operater_third);
            GridAdapter adapter = new GridAdapter(activity, getNames(node.getOperatorNames()));
            thirdOperater.setAdapter(adapter);
        } else if ("1".equals(operatorType)) {
            line1 = mMenuView.findViewById(R.id.line_1);
            line1.setVisibility(View.VISIBLE);
            line2 = mMenuView.findViewById(R.id.line_2);
            line2.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            firstOperater = (GridView) mMenuView.findViewById(R.id.operater_first);
            GridAdapter adapter = new GridAdapter(activity, getNames(node.getNotOperatorNames()));
            firstOperater.setAdapter(adapter);
            secondOperater = (GridView) mMenuView.findViewById(R.id.operater_second);
            adapter = new GridAdapter(activity, getNames(node.getViewOperatorNames()));
            secondOperater.setAdapter(adapter);
            thirdOperater = (GridView) mMenuView.findViewById(R.id.operater_third);
            adapter = new GridAdapter(activity, getNames(node.getOperatorNames()));
            thirdOperater.setAdapter(adapter);
        } else {
            layout1.setVisibility(View.VISIBLE);
            firstOperater = (GridView) mMenuView.findViewById(R.id.operater_first);
            GridAdapter adapter = new GridAdapter(activity, getNames(node.getNotOperatorNames()));
            firstOperater.setAdapter(adapter);
        }

    }


    /**
     * Serves a fixed string array to a GridView. Each position is one cell, and the item id equals
     * the position.
     */
    class GridAdapter extends BaseAdapter{
        private String[] datas;
        private Activity activity;


        private GridAdapter(Activity activity, String[] datas) {
            this.activity = activity;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public Object getItem(int position) {
            return datas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is inflated on every call and convertView is not reused.
            TextView view = (TextView) View.inflate(activity, R.layout.operater_text_view, null);
            view.setText(datas[position]);
            return view;
        }
    }

    private String operatorType;

    /**
     * Splits on single spaces, so "Approve Reject" gives two cells. "a  b" gives three, with an
     * empty middle entry, and trailing empty entries are dropped by split.
     */
    private String[] getNames(String names) {
        // A null or empty string yields one empty entry, so the grid shows a single blank cell
        // rather than nothing.
        if (names == null || "".equals(names)) {
            return new String[]{""};
        }
        return names.split(" ");
    }

    public void setNode(NodeChart node) {
        this.node = node;
    }
}
