/*
 * Supplies a new SignFragment to the base fragment activity and, after the base fills the bundle,
 * adds the launching intent's "operaterId" extra to it.
 */
package com.calvivik.view;

import com.valberen.view.fragment.SignFragment;
import com.calvivik.view.base.BaseFragment;

/**
 * 签到入口
 */
public class SignActivity extends BaseFragmentActivity{

    @Override
    public BaseFragment getFragment() {
        return SignFragment.newInstance();
    }

    @Override
    public void setBundleParams() {
        super.setBundleParams();
        if(getIntent() != null){
            bundle.putString("operaterId", getIntent().getStringExtra("operaterId"));
        }
    }
}
