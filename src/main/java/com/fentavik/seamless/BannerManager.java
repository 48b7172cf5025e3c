/*
 * Builds a banner manager from a context, an entity string, a listener and a category through a
 * fluent Builder. It hands all of them to an MMAWorker that is created during construction. The
 * category is first expanded through AdCategory.generateProperAdCategories, and destroyAd forwards
 * to that worker.
 */
package com.fentavik.seamless;

import android.content.Context;

import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;

public class BannerManager {

	/* Properties */
	final AdCategory.AdCategories category;
	final String entity;
	final Context context;
	final BannerManagerListener listener;
	MMAWorker mmaWorker;

	/* Builder */
	public final static class Builder {
		private Context context;
		private String entity;
		private BannerManagerListener listener;
		private AdCategory.AdCategories category;

		public Builder(final Context context_) {
			context = context_;
		}

		public final Builder entity(String entity_) {
			entity = entity_;
			return this;
		}

		public final Builder category(AdCategory.AdCategories category_) {
			category = category_;
			return this;
		}

		public final Builder listener(BannerManagerListener listener_) {
			listener = listener_;
			return this;
		}

		public BannerManager build() {
			return new BannerManager(this);
		}
	}

	/**
	 * Fields are copied from the builder and the worker is created right here, so any Builder
	 * setter that was not called leaves its field null when it is passed on.
	 */
	private BannerManager(final Builder builder) {
		this.context = builder.context;
		this.entity = builder.entity;
		this.category = builder.category;
		this.listener = builder.listener;

		mmaWorker();
	}

	/* Methods */
	private void mmaWorker() {

		mmaWorker = new MMAWorker(context, entity, listener, 
				AdCategory.generateProperAdCategories(category));

	}

	public void destroyAd() {

		if (mmaWorker != null) {
			mmaWorker.destroyAd();
		}

	}

}
