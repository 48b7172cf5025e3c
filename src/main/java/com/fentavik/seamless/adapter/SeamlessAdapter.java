/*
 * Merges a publisher's Adapter with an AdvertisementAdapter into one list adapter.
 * buildItemInfoMap lays out every row once. getItem, getItemId, getView, the view types and
 * isEnabled then look the row up in itemInfoMap and forward it to the adapter that owns it, using
 * that adapter's own index. The map is rebuilt whenever this adapter is notified or the content
 * adapter reports a change through contentObserver. destroy detaches that observer.
 */
package com.fentavik.seamless.adapter;

import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.fentavik.seamless.instream.core.InstreamAdModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One list of the publisher's content rows and the ad rows. Each ad sits at the row its manifest
 * position names; ads beyond the end of the content follow it. Ad rows are not clickable, and ads
 * that have not loaded yet stay in place as empty rows.
 */
public class SeamlessAdapter extends BaseAdapter {

	/**
	 * Where a row of this list comes from: an ad (its index in the ad adapter) or content (its
	 * position in the publisher's adapter).
	 */
	public static class ItemInfo {
		public boolean isAd;
		/**
		 * Index into whichever adapter isAd names.
		 */
		public int localPosition;

		ItemInfo(boolean isAd, int localPosition) {
			this.isAd = isAd;
			this.localPosition = localPosition;
		}
	}

	/**
	 * Row position to the row's origin.
	 */
	public SparseArray<ItemInfo> itemInfoMap = new SparseArray<ItemInfo>();

	private final Adapter contentAdapter;
	private final AdvertisementAdapter advertisementAdapter;

	private final DataSetObserver contentObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// This calls the override below, which rebuilds the map before observers are told.
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			// Invalidation does not pass through the override, so the map is rebuilt here by hand
			// before observers hear of it.
			buildItemInfoMap();
			notifyDataSetInvalidated();
		}
	};

	public SeamlessAdapter(Adapter contentAdapter, AdvertisementAdapter advertisementAdapter) {
		this.contentAdapter = contentAdapter;
		this.advertisementAdapter = advertisementAdapter;
		contentAdapter.registerDataSetObserver(contentObserver);
		buildItemInfoMap();
	}

	/**
	 * Walks rows from 0 and places the next ad, in position order, as soon as its position is at
	 * or before the current row; otherwise it places the next content item. Example: 3 content
	 * items and two ads both at position 1 give content 0, ad 0, ad 1, content 1, content 2, five
	 * rows in all. With 2 content items, an ad at position 10 lands at row 2 because the content
	 * has run out.
	 */
	private void buildItemInfoMap() {
		final List<InstreamAdModel> models = advertisementAdapter.getModelList();
		List<Integer> ads = new ArrayList<Integer>();
		for (int i = 0; i < models.size(); i++) {
			ads.add(i);
		}
		// stable: ads with the same position keep their manifest order
		Collections.sort(ads, new Comparator<Integer>() {

			@Override
			public int compare(Integer a, Integer b) {
				// Integer.compare cannot overflow, which a subtraction could with extreme
				// positions.
				return Integer.compare(models.get(a).getPosition(), models.get(b).getPosition());
			}
		});

		SparseArray<ItemInfo> map = new SparseArray<ItemInfo>();
		int contentCount = contentAdapter.getCount();
		int content = 0;
		int ad = 0;
		// Runs until both sources are used up, so the row count is always the content count plus
		// the ad count.
		for (int row = 0; content < contentCount || ad < ads.size(); row++) {
			if (ad < ads.size() && (content == contentCount
					|| models.get(ads.get(ad)).getPosition() <= row)) {
				map.put(row, new ItemInfo(true, ads.get(ad++)));
			} else {
				map.put(row, new ItemInfo(false, content++));
			}
		}
		// The map is built aside and assigned in one step, so readers see either the old map or
		// the complete new one.
		itemInfoMap = map;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before observers are told, because they ask for the count and the rows straight
		// away.
		buildItemInfoMap();
		super.notifyDataSetChanged();
	}

	public void destroy() {
		contentAdapter.unregisterDataSetObserver(contentObserver);
		advertisementAdapter.destroy();
	}

	@Override
	public int getCount() {
		// Rows are keys from 0 upward with no gaps, so the map's size is the row count.
		return itemInfoMap.size();
	}

	@Override
	public Object getItem(int position) {
		ItemInfo info = itemInfoMap.get(position);
		return info.isAd ? advertisementAdapter.getItem(info.localPosition)
				: contentAdapter.getItem(info.localPosition);
	}

	@Override
	public long getItemId(int position) {
		ItemInfo info = itemInfoMap.get(position);
		return info.isAd ? advertisementAdapter.getItemId(info.localPosition)
				: contentAdapter.getItemId(info.localPosition);
	}

	@Override
	public int getViewTypeCount() {
		return contentAdapter.getViewTypeCount() + advertisementAdapter.getViewTypeCount();
	}

	/**
	 * Content keeps its own view types; ad types follow them.
	 */
	@Override
	public int getItemViewType(int position) {
		ItemInfo info = itemInfoMap.get(position);
		if (info.isAd) {
			// Example: if content has 2 view types and the ad adapter reports type 1, the ad row's
			// type is 3; getViewTypeCount adds both counts, so every such value stays below it.
			return contentAdapter.getViewTypeCount()
					+ advertisementAdapter.getItemViewType(info.localPosition);
		}
		return contentAdapter.getItemViewType(info.localPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo info = itemInfoMap.get(position);
		if (info.isAd) {
			return advertisementAdapter.getView(info.localPosition, convertView, parent);
		}
		return contentAdapter.getView(info.localPosition, convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		ItemInfo info = itemInfoMap.get(position);
		if (info.isAd) {
			return false;
		}
		// A plain Adapter has no per-row enablement, so its rows count as enabled; a ListAdapter
		// decides for itself.
		return !(contentAdapter instanceof ListAdapter)
				|| ((ListAdapter) contentAdapter).isEnabled(info.localPosition);
	}
}
