/*
 * Runs a debounced search over a list of string-map rows as the user types into a text field. Each
 * text change bumps searchGeneration and cancels any pending timer. Non-blank text then waits 500
 * ms before asking HRMResourceCache.search for page 0 of the lowercased keyword. The first
 * response replaces the adapter, and later pages are appended through the list's load-more
 * callback. Responses that carry an older generation are dropped, and onDestroy bumps the counter
 * as well. Blank text restores either the recent-list data from SQLTransaction or listDatas with
 * its selection marks, and switches load-more off.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.SwipeListView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WorkCenterSearchTextWatcher implements TextWatcher {

    private Activity activity;
    private SwipeListView listView;
    /**
     * The rows shown whenever the search text is blank.
     */
    private ArrayList<Map<String, String>> listDatas;
    private ArrayList<Map<String, String>> allDatas;
    private View hideViewWhenSearching;
    private View showViewWhenSearching;
    private WorkCenterHRListAdapter adapter;
    private BaseFragment baseFragment;
    private View deleteBtn;
    private boolean isSelectMode;
    private boolean isSingleSelecte;
    private View letterSideBar;
    private WorkCenetrAddressListViewListener swipeListener;
    /**
     * Captured once in the constructor; decides whether the chart hint is shown when the full list
     * is restored.
     */
    private boolean isLetterSideBarInitVisible = false;
    /**
     * The pending debounce subscription; each keystroke disposes it, so only text that stays
     * unchanged for 500 ms is searched.
     */
    private Disposable changedTimer;
    /**
     * Volatile because the debounced search reads it from the timer's thread while onTextChanged
     * writes it on the UI thread.
     */
    private volatile int searchGeneration;
    /**
     * Created lazily on the first debounced search and reused afterwards; it holds the keyword and
     * the next page index.
     */
    private HRMResourceCache.ISearchRx searchRx;
    private int indexTag;
    private Map<String, View> addViews;

    public WorkCenterSearchTextWatcher(Activity activity, BaseFragment baseFragment, SwipeListView listView,
                                       ArrayList<Map<String, String>> listDatas,
                                       ArrayList<Map<String, String>> allDatas,
                                       View letterSideBar,
                                       WorkCenetrAddressListViewListener swipeListener,
                                       boolean isSelectMode, boolean isSingleSelecte) {
        this.activity = activity;
        this.baseFragment = baseFragment;
        this.listView = listView;
        this.listDatas = listDatas;
        this.allDatas = allDatas;
        this.letterSideBar = letterSideBar;
        this.swipeListener = swipeListener;
        this.isSelectMode = isSelectMode;
        this.isSingleSelecte = isSingleSelecte;
        if (letterSideBar != null && letterSideBar.getVisibility() == View.VISIBLE) {
            isLetterSideBarInitVisible = true;
        }
        // With this value, onTextChangeNoContent takes the listDatas branch rather than the
        // recent-list branch.
        this.indexTag = -12;
    }

    /**
     * Both views must be non-null; clicking the button empties the text, which reaches
     * onTextChanged when this watcher is attached to that TextView.
     */
    public void setDeleteBtn(View deleteBtn, final TextView conditionText) {
        if (deleteBtn != null && conditionText != null) {
            this.deleteBtn = deleteBtn;
            this.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conditionText.setText("");
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        try {
            // Bumped before anything else so responses to earlier keywords are discarded, even
            // when the new text is blank.
            searchGeneration++;
            if (changedTimer != null) {
                changedTimer.dispose();
                changedTimer = null;
            }
            // Whitespace-only text counts as empty, but a non-blank keyword keeps its untrimmed
            // form.
            if (s != null && s.toString().trim().length() > 0) {
                if (deleteBtn != null) {
                    deleteBtn.setVisibility(View.VISIBLE);
                }
                if (hideViewWhenSearching != null) {
                    hideViewWhenSearching.setVisibility(View.GONE);
                }
                if (showViewWhenSearching != null) {
                    showViewWhenSearching.setVisibility(View.VISIBLE);
                }
                final String keyword = s.toString();
                //防抖
                changedTimer = Flowable.timer(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogUtil.e("Flowable.timer", "onTextChanged -- Soulbo");

                        if (searchRx == null) {
                            searchRx = new HRMResourceCache.ISearchRx() {

                                private String keyword;
                                private int pageIndex;

                                @Override
                                public void reset(String key) {
                                    keyword = key;
                                    pageIndex = 0;
                                }

                                @Override
                                public void doSearch() {
                                    // The generation is captured when the request is made, and any
                                    // page after the first counts as a load-more.
                                    final int generation = searchGeneration;
                                    final boolean loadingMore = pageIndex > 0;

                                    HRMResourceCache.search(keyword, pageIndex).observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new CommonSubscriber<List<Map<String, String>>>() {
                                                @Override
                                                public void onNext(List<Map<String, String>> list) {
                                                    // The response belongs to an older search or arrived
                                                    // after onDestroy.
                                                    if (generation != searchGeneration) {
                                                        // A dropped load-more must still end the list's loading state.
                                                        if (loadingMore) {
                                                            listView.loadMoreCompleted(null);
                                                        }
                                                        return;
                                                    }
                                                    // Post-increment: the response to page 0 replaces
                                                    // the adapter, and the index becomes 1 so the next
                                                    // load-more requests page 1 and appends.
                                                    if (pageIndex++ == 0) {
                                                        onTextChangedWithContent(list, keyword);
                                                    } else {
                                                        adapter.getDataList().addAll(list);
                                                        swipeListener.setListData(adapter.getDataList());
                                                        adapter.notifyDataSetChanged();
                                                        // A page of 20 or more rows keeps load-more enabled;
                                                        // e.g. 13 rows marks the last page.
                                                        listView.setHasNext(list.size() >= 20);
                                                        listView.loadMoreCompleted(null);
                                                    }
                                                }

                                                @Override
                                                protected void onFailure(String errorCode, String errorMessage) {
                                                    super.onFailure(errorCode, errorMessage);
                                                    ActivityUtil.DisplayToast(activity, errorMessage);
                                                }

                                            });
                                }
                            };
                        }
                        // Resetting the keyword and page index makes every new keyword start again
                        // from page 0.
                        searchRx.reset(keyword.toLowerCase());
                        searchRx.doSearch();
                    }
                });
            } else {
                onTextChangeNoContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTextChangedWithContent(List<Map<String, String>> list, String keyword) {
        swipeListener.setListData(list);
        // A new adapter is built for each new result set, with the keyword passed in and the chart
        // hint turned off while searching.
        adapter = new WorkCenterHRListAdapter(activity, baseFragment, list, null, keyword, isSelectMode, isSingleSelecte);
        adapter.setShouldShowChartHint(false);
        listView.setAdapter(adapter);
        listView.setHasNext(list.size() >= 20);
        // Load-more continues from the keyword and page index stored in searchRx.
        listView.setOnLoadMoreListener(new PullRefreshAndBottomLoadListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                searchRx.doSearch();
            }
        });
    }

    public void setHideViewWhenSearching(View hideViewWhenSearching) {
        this.hideViewWhenSearching = hideViewWhenSearching;
    }

    public void setShowViewWhenSearching(View showViewWhenSearching) {
        this.showViewWhenSearching = showViewWhenSearching;
    }

    private void onTextChangeNoContent() {
        if (deleteBtn != null) {
                deleteBtn.setVisibility(View.INVISIBLE);
        }
        if(indexTag == 0){
            // The recent-list data is used both as the shown list and as the adapter's second
            // list.
            ArrayList<Map<String, String>> recentListData = SQLTransaction.getInstance().getRecentListData();
            adapter = new WorkCenterHRListAdapter(activity, baseFragment, recentListData,
                    recentListData, isSelectMode, isSingleSelecte);
            swipeListener.setListData(recentListData);
        } else {
            // In select mode, each row's "selected" is set to "1" if its "ID" is a key in addViews
            // and "" otherwise; the maps in listDatas are changed in place.
            if (isSelectMode && addViews != null) {
                for (Map<String, String> map : listDatas) {
                    if (addViews.containsKey(map.get("ID"))) {
                        map.put("selected", "1");
                    } else {
                        map.put("selected", "");
                    }
                }
            }
            adapter = new WorkCenterHRListAdapter(activity, baseFragment, listDatas,
                    listDatas, isSelectMode, isSingleSelecte);
            swipeListener.setListData(listDatas);
        }
        adapter.setShouldShowChartHint(isLetterSideBarInitVisible);
        if (hideViewWhenSearching != null) {
            hideViewWhenSearching.setVisibility(View.VISIBLE);
        }
        if (showViewWhenSearching != null) {
            showViewWhenSearching.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        // The full list is not paged, and removing the listener stops scrolling to the bottom from
        // calling searchRx.
        listView.setHasNext(false);
        listView.setOnLoadMoreListener(null);
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    public WorkCenterHRListAdapter getAdapter() {
        return adapter;
    }

    public void setAddViews(Map<String, View> addViews) {
        this.addViews = addViews;
    }

    private void updateBySelect(){

    }

    /**
     * Bumping the generation drops any response still in flight, and disposing the timer cancels a
     * search that has not yet started.
     */
    public void onDestroy() {
        searchGeneration++;
        if (changedTimer != null) {
            changedTimer.dispose();
            changedTimer = null;
        }
    }
}
