/*
 * Refreshes stale rows of an HR list: rxRefreshVisibleViewData collects the IDs of visible rows
 * (plus one row on each side) whose cache sync has expired, asks HRMResourceCache for their full
 * records, and hands each emitted list to UserInfoMerger, which overwrites the matching rows of
 * the adapter's data list in place. Each merge emits 1, and the subscriber then redraws the list
 * on the main thread, so row data changes before notifyDataSetChanged runs.
 */
package com.calvivik.view.util;

import android.widget.ListView;

import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.constant.HRMResourceCache;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

public class HrmResourceListViewUtils {
	private static final String TAG = "HrmResourceListViewUtils";

	/**
	 * Merges fetched user records into adapter rows from start (inclusive) to last (exclusive),
	 * matching rows on the "ID" value.
	 */
	static class UserInfoMerger implements Function<List<Map<String, String>>, Publisher<Integer>> {

		private WorkCenterHRListAdapter adapter;
		private int start, last;

		private UserInfoMerger(WorkCenterHRListAdapter adapter, int start, int last) {
			this.adapter = adapter;
			this.start = start;
			this.last = last;
		}

		@Override
		public Publisher<Integer> apply(List<Map<String, String>> fullUserInfo) throws Exception {
			// This local start only times the merge; the loop below reads the field this.start.
			long start = System.currentTimeMillis();
			LogUtil.d(TAG, Thread.currentThread().getName() + "二级响应中……" + fullUserInfo.size());

			for (int j = this.start; j < last; j++) {
				Map<String, String> user = adapter.getDataList().get(j);
				for (Map<String, String> map : fullUserInfo) {
					if (map.get("ID").contentEquals(user.get("ID"))) {
						copyMapValues(user, map);
						break;
					}
				}
			}
			long end = System.currentTimeMillis();
			LogUtil.d(TAG, Thread.currentThread().getName() + "二级响应结束：" + (end - start));
			return Flowable.just(1);
		}

		private void copyMapValues(Map<String, String> specialMap, Map<String, String> fromMap) {
			for (String key : specialMap.keySet()) {
				// Only keys the row already has are written, so no new keys are added; a key
				// absent from the fetched map becomes null in the row.
				specialMap.put(key, fromMap.get(key));
			}
		}
	}

	/**
	 * 刷新可视区域列表
	 *
	 * @param listView
	 * @param adapter
	 */
	public static void rxRefreshVisibleViewData(ListView listView, WorkCenterHRListAdapter adapter) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition() + 1;
		// Widen the window by one row on each side and clamp it to the list size: first visible 5,
		// last visible 12 and a count of 13 give rows 4 to 12 (last = 13).
		first = first > 0 ? first - 1 : first;
		last = (last < adapter.getCount()) ? last : adapter.getCount();
		LogUtil.d(TAG, "First: " + first + ";Last: " + last + ";adapter.getCount():" + adapter.getCount());
		List<String> ids = new ArrayList<>();
		for (int i = first; i < last; i++) {
			Map<String, String> map = adapter.getDataList().get(i);
			if (map != null && HRMResourceCache.isSyncExpired(map)) {
				ids.add(map.get("ID"));
			}
		}
		// With no expired rows there is no request and no redraw.
		if (ids.size() == 0) return;
		HRMResourceCache.getFullUserInfos(ids.toArray(new String[]{}))
				//采用一级数据，来完善当前页面ListView数据。
				.concatMap(new UserInfoMerger(adapter, first, last))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CommonSubscriber<Integer>() {
					@Override
					protected void onFailure(String code, String message) {
						super.onFailure(code, message);
						ActivityUtil.DisplayToast(listView.getContext(), message);
					}

					@Override
					public void onNext(Integer integer) {
						LogUtil.d(TAG, Thread.currentThread().getName() + "响应中……" + integer);
						adapter.notifyDataSetChanged();
					}
				});
	}
}
