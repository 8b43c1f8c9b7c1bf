/*
 * Requests runtime permissions through a headless fragment added to the activity: request drops
 * those already granted, returns true at once when none remain, and otherwise defers the system
 * dialog until subscription. The fragment is found by tag or added once, then reused, and each
 * subscription gives it a fresh subject whose first value is emitted. Below Android M every
 * permission counts as granted, so request always returns true at once there.
 */
package com.talrivex.view.share;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 动态权限申请; request发出一次结果: 全部授权为true, 否则为false
 */
public class AppPermission {

    private static final String TAG = "AppPermissionFragment";

    private final Activity mActivity;

    private AppPermission(Activity activity) {
        mActivity = activity;
    }

    public static AppPermission newPermissions(Activity activity) {
        return new AppPermission(activity);
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        // The denied list is fixed when request is called, so a permission granted before
        // subscription is still asked for.
        final List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return Observable.just(true);
        }
        return Observable.defer(() -> {
            PermissionFragment fragment = getFragment();
            // Each subscription replaces the subject, so an earlier subscriber still waiting
            // receives no later result.
            fragment.subject = PublishSubject.create();
            fragment.requestPermissions(denied.toArray(new String[0]), PermissionFragment.REQUEST_CODE);
            return fragment.subject.take(1);
        });
    }

    private PermissionFragment getFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Running pending transactions now attaches the new fragment before requestPermissions
            // is called on it.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 无界面的Fragment, 代为申请权限并接收结果
     */
    public static class PermissionFragment extends Fragment {
        static final int REQUEST_CODE = 4210;
        PublishSubject<Boolean> subject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result array counts as denied, and any single denial makes the result
            // false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
