/*
 * Hosts one address-book fragment inside BaseFragmentActivity. getFragment picks the fragment from
 * the launching intent's "currIndex" extra, and setBundleParams copies six intent extras into the
 * inherited bundle for that fragment. When a child screen returns RESULT_OK with "sureClose" set,
 * this activity passes the same result up and closes itself, so a chain of these screens can
 * unwind together.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;

import com.valberen.view.fragment.AddressDetailFragment;
import com.valberen.view.fragment.AddressDetailSignFragment;
import com.valberen.view.fragment.GroupFragment;
import com.valberen.view.fragment.OrganizationFragment;
import com.calvivik.view.base.BaseFragment;

public class AddressDeatilActivity extends BaseFragmentActivity{
    /**
     * 获取当前显示的Fragment
     *
     * @return 必须extends BaseFragment
     */
    @Override
    public BaseFragment getFragment() {
        // A missing extra gives null, which matches none of the cases and falls through to
        // AddressDetailFragment; putting the literal first keeps the comparison from dereferencing
        // null.
        String index = getIntent().getStringExtra("currIndex");
        if ("-4".equals(index)) {
            return GroupFragment.newInstance();//分组
        } else if ("-5".equals(index)) {
            return OrganizationFragment.newInstance();//组织结构
        } else if ("-6".equals(index)){
            return AddressDetailSignFragment.newInstance();
        } else if ("-7".equals(index)){
            return AddressDetailSignFragment.newInstance();
        } else {
            return AddressDetailFragment.newInstance();
        }
    }
    @Override
    public void setBundleParams() {
        // Absent boolean extras default to false, and absent string extras are stored as null.
        super.setBundleParams();
        if(getIntent()!=null){
            bundle.putString("currIndex", getIntent().getStringExtra("currIndex"));
            bundle.putString("operaterId", getIntent().getStringExtra("operaterId"));
            bundle.putBoolean("isSelectMode", getIntent().getBooleanExtra("isSelectMode", false));// 是否是选择人员，true：是
            bundle.putBoolean("isSingleSelecte", getIntent().getBooleanExtra("isSingleSelecte", false));// 是否单选，true：是，false：否
            bundle.putString("title", getIntent().getStringExtra("title"));
            bundle.putBoolean("shouldOrder", getIntent().getBooleanExtra("shouldOrder", false));
        }
    }



    /**
     * 获取从下级界面传递过来的用于通知上一（级）activity关闭的消息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && data != null){
            boolean sureClose = data.getBooleanExtra("sureClose", false);
            if(sureClose) {
                // Forwarding the same intent lets this activity's own caller see sureClose and
                // close in turn.
                setResult(resultCode, data);
                this.finish();//执行此语句即关闭当前Activity
            }else{
                super.onActivityResult(requestCode, resultCode, data);//正常执行基类Activity的onActivityResult方法
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);//正常执行基类Activity的onActivityResult方法
        }
    }
}
