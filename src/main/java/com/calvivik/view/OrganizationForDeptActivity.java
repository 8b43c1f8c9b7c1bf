/*
 * Shows the department tree in a checkbox list and returns the department the user picked.
 * setPreson builds the adapter once in onCreate; confirm asks it for the selected node and, if one
 * is set, returns its text as "Name" and its value minus the first character as "ID" with
 * RESULT_OK. With nothing selected confirm does nothing, back finishes with no result, and
 * onDestroy calls destory on the adapter.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvivik.view.adapter.OrganizationforDeptAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Node;

/**
 * 部门
 */

public class OrganizationForDeptActivity extends BaseActivity {

    private ListView mListView;

    private ViewSwitcher mSwitcher;

    private OrganizationforDeptAdapter organizationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.organization_dept_layout);

        TextView title = (TextView) findViewById(R.id.title);
        mSwitcher = (ViewSwitcher) findViewById(R.id.depart_org_switcher);
        title.setText(R.string.department_text);

        mListView = (ListView) findViewById(R.id.departListView);
        
        setPreson();
        findViewById(R.id.comfirm).setOnClickListener(onClickListener);
        findViewById(R.id.back).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.comfirm:
                    // A null node means nothing is ticked, so the screen stays open.
                    Node node = organizationAdapter.getSelectedNode();
                    if (node != null) {
                        Intent data = new Intent();
                        data.putExtra("Name", node.getText());
                        // The first character of the value is dropped, e.g. "x7" becomes "7".
                        data.putExtra("ID", node.getValue().substring(1));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Advances the switcher to its next child view, wrapping to the first after the last.
     */
    public void showNext() {
        mSwitcher.showNext();
    }

    @Override
    protected void onDestroy() {
        if (organizationAdapter != null) {
            organizationAdapter.destory();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setPreson() {
        organizationAdapter = new OrganizationforDeptAdapter(OrganizationForDeptActivity.this);
        // Checkboxes and the expanded and collapsed icons are set before the adapter is attached,
        // so the first draw already uses them.
        organizationAdapter.setCheckBox(true);
        organizationAdapter.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
        mListView.setAdapter(organizationAdapter);
    }

}
