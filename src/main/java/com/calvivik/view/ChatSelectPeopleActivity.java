/*
 * Opens a people picker in select mode, showing a group picker when the "isSelectGroup" extra is
 * true and an address-book fragment otherwise. Selection options are copied from the launching
 * intent into the fragment bundle. While a resource flag reports that loading has not finished,
 * onCreate shows a toast and finishes, and getFragment returns null. Shared filter data is cleared
 * when the screen finishes.
 */
package com.calvivik.view;

import android.os.Bundle;

import com.valberen.view.fragment.AddressFragment;
import com.valberen.view.fragment.SelectGroupFragment;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.SelectPeopleFilterManager;

import java.util.ArrayList;

public class ChatSelectPeopleActivity extends BaseFragmentActivity {
    public static int selectOrderIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityUtil.isHResouceFirstNotLoaded()) {
            ActivityUtil.DisplayToast(this, getResources().getString(R.string.resourse_is_loading));
            finish();
        }
    }

    @Override
    public BaseFragment getFragment() {
        if (ActivityUtil.isHResouceFirstNotLoaded())
            return null;

        boolean isForSelectGroup = getIntent().getBooleanExtra("isSelectGroup", false);
        BaseFragment fragment = null;
        if (isForSelectGroup) {
            fragment = SelectGroupFragment.newInstance();
        } else {
            fragment = AddressFragment.newInstance();
        }
        // Each call that builds a fragment writes "2" under "operationStatus" in the shared
        // preferences; commit writes synchronously.
        EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
        return fragment;
    }

    @Override
    public void setBundleParams() {
        super.setBundleParams();
        ArrayList<String> selectIDs = getIntent().getStringArrayListExtra("selectedIDs");
        bundle.putStringArrayList("selectedIDs", selectIDs);
        // Select mode is forced on here; the boolean options copied from the intent default to
        // false when absent.
        bundle.putBoolean("isSelectMode", true);
        bundle.putString("targetId", getIntent().getStringExtra("targetId"));
        bundle.putBoolean("shouldGetSelectedData", getIntent().getBooleanExtra("shouldGetSelectedData", false));
        bundle.putBoolean("isSingleSelecte", getIntent().getBooleanExtra("isSingleSelecte", false));
        bundle.putSerializable("ConversationType", getIntent().getSerializableExtra("ConversationType"));
        bundle.putString("title", getIntent().getStringExtra("title"));
        bundle.putBoolean("shouldOrder", getIntent().getBooleanExtra("shouldOrder", false));
    }

    @Override
    public void finish() {
        super.finish();
        // The singleton's filter data is cleared on every finish, including the early finish from
        // onCreate.
        SelectPeopleFilterManager.getInstance().clearData();
    }
}
