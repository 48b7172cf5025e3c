/*
 * Supplies a ViewPager with one MaiaCardContainerView per sub-ad, and binds each card to its
 * sub-ad's native ad and to the publisher's styling. instantiateItem and destroyItem pass cards
 * through the shared RecycleBin. setPrimaryItem and destroyItem together keep primaryItem on the
 * one card that was last told it is visible, so every true notification is later matched by a
 * false one.
 */
package com.fentavik.seamless.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.listener.UserVisibleHintListener;
import com.fentavik.seamless.model.RecycleBin;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.ViewImpressionObserver;
import com.fentavik.seamless.view.MaiaCardContainerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One card page per MAIA sub-ad. Pages come from the recycle bin when it has one and go back to it
 * when the pager drops them; the page the pager shows is told it is visible to the user.
 */
public class AdItemPagerAdapter extends PagerAdapter {

	/**
	 * Every card shares this one type, so only the bin's first list is used; the bin needs at
	 * least one view type, which its default constructor gives.
	 */
	private static final int VIEW_TYPE_CARD = 0;

	private final List<InstreamAdModel> models;
	private final Context context;
	private final CustomizationHelper customizationHelper;
	private final RecycleBin recycleBin;
	private final ViewImpressionObserver impressionObserver;
	/**
	 * The card last told it is visible to the user; null when no card is, including after that
	 * card was destroyed.
	 */
	private Object primaryItem = null;

	/**
	 * The sub-ads are copied: the caller's list keeps growing as native ads arrive, and the pager
	 * requires a count that only changes with notifyDataSetChanged.
	 */
	public AdItemPagerAdapter(List<InstreamAdModel> models, Context context,
			CustomizationHelper customizationHelper, RecycleBin recycleBin,
			ViewImpressionObserver impressionObserver) {
		this.models = new ArrayList<InstreamAdModel>(models);
		this.context = context;
		this.customizationHelper = customizationHelper;
		this.recycleBin = recycleBin;
		this.impressionObserver = impressionObserver;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The bin hands back the card that last showed this position if it still holds it,
		// otherwise any scrap card, which is why every card is bound again below whether it is new
		// or reused.
		MaiaCardContainerView card = (MaiaCardContainerView) recycleBin.getScrapView(position, VIEW_TYPE_CARD);
		if (card == null) {
			card = (MaiaCardContainerView) LayoutInflater.from(context)
					.inflate(R.layout.seamless_maia_card, container, false);
		}
		card.loadMoPubNative(context, models.get(position), impressionObserver);
		card.setAppearance(customizationHelper);
		container.addView(card);
		return card;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View card = (View) object;
		container.removeView(card);
		// A primary card that is being destroyed gets its false hint here, because setPrimaryItem
		// will never see it again; clearing primaryItem stops a later call from notifying a view
		// that has left the pager.
		if (object == primaryItem) {
			((UserVisibleHintListener) card).onUserVisibleHintChanged(card, false);
			primaryItem = null;
		}
		// Stored under its position, so a later instantiateItem for the same position gets this
		// same card back.
		recycleBin.addScrapView(card, position, VIEW_TYPE_CARD);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager calls this on every layout pass; the identity check means listeners only hear
		// of real changes, and the old card hears false before the new one hears true.
		if (object != primaryItem) {
			if (primaryItem != null) {
				((UserVisibleHintListener) primaryItem).onUserVisibleHintChanged((View) primaryItem, false);
			}
			if (object != null) {
				((UserVisibleHintListener) object).onUserVisibleHintChanged((View) object, true);
			}
			primaryItem = object;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the card view itself as the page key, so identity is the match.
		return view == object;
	}
}
