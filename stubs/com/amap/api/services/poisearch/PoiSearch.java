// Stand-in for the AMap search SDK (com.amap.api.services), a client of the vendor's web service, which is not
// called here. A keyword search pages through the known places of the device's location setting (see
// core.Places) whose title or snippet holds the keyword; pages count from 0 (code 1000, main thread).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() { return keyword; }
		public String getCategory() { return category; }
		public String getCity() { return city; }
		public void setPageSize(int size) { pageSize = Math.max(1, size); }
		public int getPageSize() { return pageSize; }
		public void setPageNum(int num) { pageNum = Math.max(0, num); }
		public int getPageNum() { return pageNum; }
	}

	private final Places places;
	private final Query query;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.places = new Places(context);
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public PoiResult searchPOI() {
		List<PoiItem> hits = new ArrayList<PoiItem>();
		for (PoiItem p : places.pois()) {
			if (p.getTitle().contains(query.getQueryString()) || p.getSnippet().contains(query.getQueryString())) {
				hits.add(p);
			}
		}
		int size = query.getPageSize();
		int pages = (hits.size() + size - 1) / size;
		int from = Math.min(hits.size(), query.getPageNum() * size);
		return new PoiResult(query, new ArrayList<PoiItem>(hits.subList(from, Math.min(hits.size(), from + size))), pages);
	}

	public void searchPOIAsyn() {
		final PoiResult result = searchPOI();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 1000);
				}
			}
		});
	}
}
