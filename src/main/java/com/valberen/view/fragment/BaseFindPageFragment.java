/*
 * Builds a two-tab pager screen whose header holds a transfer button and a scan button.
 * onCreateView inflates the layout, wires both buttons, then loadTab fills tabList with name/flag
 * maps and initTab attaches a HomePagerAdapter that reads tabList for page titles, page count and
 * which page fragment to create. The scan button opens a scanner for a result, and
 * onActivityResult either forwards the scanned text to another screen or reopens the scanner.
 * tabList must be filled before the adapter is set, because both the adapter and the page listener
 * index into it by position.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvivik.view.MyTransActivity;
import com.calvivik.view.PagerSlidingTabStripForFind;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterQRScanActvitiy;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.scanning.ScanningActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseFindPageFragment extends BaseFragment {
    private View baseHomepageView;
    public PagerSlidingTabStripForFind tabs;
    public ViewPager pager;
    /**
     * Filled by getItem with each page fragment it creates, keyed by page position.
     */
    private SparseArray<BaseFragment> fragmentArray = new SparseArray<BaseFragment>();
    public HomePagerAdapter adapter;
    public static final BaseFragment newInstance() {
        BaseFragment f = new BaseFindPageFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root view's own layout attributes are not applied against the
        // container.
        baseHomepageView = inflater.inflate(
                R.layout.base_home_page_fragment, null);
        ((ImageView) baseHomepageView.findViewById(R.id.erweima_trans))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MyTransActivity.class);
                        startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        ((ImageView) baseHomepageView.findViewById(R.id.saoyisao))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent(getActivity(),
                                ScanningActivity.class);
                        // Request code 2222 is how onActivityResult recognises results coming back
                        // from the scanner.
                        startActivityForResult(intent, 2222);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        tabs = (PagerSlidingTabStripForFind) baseHomepageView
                .findViewById(R.id.umeng_fb_help_tabs);
        loadTab();
        return baseHomepageView;
    }

    private void loadTab() {
        // Clearing first keeps a recreated view from appending the same tabs again; without it a
        // second onCreateView would leave four entries and four pages.
        tabList.clear();
        HashMap<String, String> tab1 = new HashMap<String, String>();
        // tab_name becomes the page title, and tab_flag selects the page fragment type in getItem.
        tab1.put("tab_name", "推荐");
        tab1.put("tab_flag", "recommend");
        tabList.add(tab1);
        HashMap<String, String> tab5 = new HashMap<String, String>();
        tab5.put("tab_name", "社区");
        tab5.put("tab_flag", "community");
        tabList.add(tab5);


        initTab();

    }

    /**
     * Initialised when the fragment is constructed, so it already exists when loadTab runs from
     * onCreateView.
     */
    private ArrayList<Map<String, String>> tabList = new ArrayList<Map<String, String>>();

    private void initTab() {
        pager = (ViewPager) baseHomepageView
                .findViewById(R.id.umeng_fb_help_pager);
        // The child fragment manager makes the page fragments nested under this fragment rather
        // than under the activity.
        adapter = new HomePagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setTextColor(Color.parseColor("#AFAFAF"));
        tabs.setTabPaddingLeftRight(100);
        // Indicator and underline heights come from dimension resources, so they are already in
        // pixels.
        tabs.setIndicatorHeight(getResources().getDimensionPixelSize(
                R.dimen.indicator));
        tabs.setUnderlineHeight(getResources().getDimensionPixelSize(
                R.dimen.underlin3));
        tabs.setDividerColorResource(R.color.transparent);
        tabs.setIndicatorColor(getResources().getColor(
                R.color.work_center_bottom_textcolor_new));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                tabs.updateTabStyles();
                // With the two loaded tabs, position 0 gives "recommend" and position 1 gives
                // "community"; no loaded tab carries "information".
                String flag = tabList.get(position)
                        .get("tab_flag");
                if (flag.equals("recommend")) {
                    BaseFragment r = FindPageItemFragment_new2
                            .newInstance(flag,position,BaseFindPageFragment.this);
                } else if (flag.equals("information")) {
                    BaseFragment b = InformationPageItemFragment.newInstance(flag,position);
                }else if(flag.equals("community")){
                    BaseFragment b = CommnityPageItemFragment_new.newInstance(flag,position);
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned text arrives as the result intent's action string, so both an OK result and
        // a non-null action are required before it is forwarded under the "qr" extra.
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK && data != null
                && data.getAction() != null) {
            Intent intent = new Intent(getActivity(),
                    WorkCenterQRScanActvitiy.class);
            intent.putExtra("qr", data.getAction());
            // CLEAR_TOP removes any activities above an existing instance of the target screen, if
            // one is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 3333);
        }
        // Reopening with the same request code keeps the scan loop going until the scanner returns
        // another result.
        if (requestCode == 2222 && resultCode == ScanningActivity.RESULT_SCAN_AGAIN) {
            Intent intent = new Intent(getActivity(),
                    ScanningActivity.class);
            startActivityForResult(intent, 2222);
        }
        // Called after the local handling so the base class also sees every result, including the
        // 2222 and 3333 codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner class so it can read the fragment's tabList and fragmentArray directly.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).get("tab_name");
        }

        @Override
        public int getCount() {
            // The page count follows tabList, which is why tabList has to be filled before
            // pager.setAdapter.
            return tabList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String flag = tabList.get(position)
                    .get("tab_flag");
            // Each branch creates a fresh fragment for its flag and records it in fragmentArray
            // before returning it; a flag matching no branch falls through to return null.
            if (flag.equals("recommend")) {
                BaseFragment b = FindPageItemFragment_new2
                        .newInstance(flag, position,BaseFindPageFragment.this);
                fragmentArray.append(position, b);
                return b;
            } else if (flag.equals("information")) {
                BaseFragment b = InformationPageItemFragment.newInstance(flag,
                        position);
                fragmentArray.append(position, b);
                return b;
            }else if(flag.equals("community")){
                BaseFragment b = CommnityPageItemFragment_new.newInstance(flag,
                        position);
                fragmentArray.append(position, b);
                return b;
            }
            return null;
        }

        /**
         * Because super is not called, the fragment manager never detaches or removes a page once
         * it has been created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept; nothing is removed here.
        }
    }
}
