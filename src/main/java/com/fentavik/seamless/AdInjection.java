/*
 * Wraps a host list adapter together with ad slots and starts loading an ad for each
 * InstreamAdModel. generateAdContainers builds an AdvertisementAdapter over the models and
 * combines it with the host adapter in a SeamlessAdapter. It returns that combined adapter at once
 * while the loads run asynchronously. MAIA models fetch several native responses that are
 * collected into a fresh sub-list, and every other model gets a keyword-targeted banner view. Each
 * load callback updates its model under a lock on the returned adapter, then calls
 * notifyDataSetChanged so the list redraws with the ad.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Adapter;
import android.widget.ListAdapter;

import com.fentavik.seamless.adapter.AdvertisementAdapter;
import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.CustomizationHelper;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.MoPubNativeUtility;
import com.fentavik.seamless.util.UnitConverter;
import com.fentavik.seamless.util.ViewImpressionObserver;

import java.util.List;

public class AdInjection {
	private static final String TAG = AdInjection.class.getSimpleName();
	private Context context;
	private Adapter adapter;
	private Activity activity;
	private CustomizationHelper customizationHelper;

	@SuppressWarnings("rawtypes")
	public AdInjection(Context context, Adapter adapter,
			CustomizationHelper customizationHelper, Activity activity) {
		this.context = context;
		this.adapter = adapter;
		this.activity = activity;
		this.customizationHelper = customizationHelper;
	}

	/**
	 * iterates instreamadmodel elements creates adapter and MoPub banner views
	 * according to them
	 * 
	 * @param models
	 *            : List<InstreamAdModel>
	 * @return: ListAdapter
	 */
	@SuppressWarnings("rawtypes")
	public ListAdapter generateAdContainers(final List<InstreamAdModel> models) {
		
		// The unit converter and impression observer are created new on every call, so each
		// generated adapter has its own pair.
		AdvertisementAdapter advertisementAdapter = new AdvertisementAdapter(models, customizationHelper, new UnitConverter(), 
				ViewImpressionObserver.newInstance(new ViewImpressionObserver.SeamlessOnViewImpressionObservedListener()));
		
		final SeamlessAdapter seamlessAdapter = new SeamlessAdapter(adapter, advertisementAdapter);
		int size = models.size();
		for (int i = 0; i < size; i++) {
			final InstreamAdModel model = models.get(i);
			// Maia ads
			if (model.getType() == InstreamAdModel.ADTYPE.MAIA) {

				// The original sub-model list is saved here because the model's list is replaced
				// just below; the fetch loop walks this saved list while the callbacks fill the
				// new one.
				final List<InstreamAdModel> maiaAdModels = model
						.getSubInstreamAdModelList();
				final int maiaCount = model.getSubInstreamAdModelList().size();

				// initialize structure
				model.setSubInstreamAdModelList(new InstreamAdModel.SortedInstreamAdModelList(
						maiaCount));

				for (int j = 0; j < maiaCount; j++) {
					final InstreamAdModel maia = maiaAdModels.get(j);

					// Each fetch is asynchronous, so responses can arrive in any order, and only
					// the non-null ones are added to the model's new sub-list.
					MoPubNativeUtility.shareInstance(maia).fetchNativeResponseAsych(
							activity, new OnJobDoneListener<Object>() {

								@Override
								public void onJobDone(int message,
										Object object) {

									// tells that maia called but there is no
									// response according to the request
									maia.setAdvertisement(object);
									if (object != null) {

										synchronized (seamlessAdapter) {
											// The size is checked before the add, so loaded
											// becomes true on the first successful response and
											// later responses only append.
											if (model
													.getSubInstreamAdModelList()
													.size() == 0) {
												// tells that ad loaded
												model.setLoaded(true);
											}
											maia.setAdvertisement(object);
											model.getSubInstreamAdModelList().add(maia);
											seamlessAdapter
													.notifyDataSetChanged();
										}
									}
								}
							});

				}

			}
			// Regular banner ads
			else {
				// Keywords from every target are concatenated here; with no targets the builder
				// stays empty and no keywords are set on the banner.
				StringBuilder targets = new StringBuilder(100);
				int targetQuantity = model.getTargetList().size();
				for (int targetIndex = 0; targetIndex < targetQuantity; targetIndex++) {
					Target target = model.getTargetList().get(targetIndex);
					targets.append(InstreamAdModel.getTargetKeywords(context, target,
							DeviceUtilities.getCurrentDevice()));
				}

				// drop the trailing separator
				if (targets.length() > 0) {
					targets.setLength(targets.length() - 1);
				}
				
				final MoPubView bannerAd = new MoPubView(context);

				if (!TextUtils.isEmpty(targets.toString())) {
					bannerAd.setKeywords(targets.toString());
				}

				bannerAd.setAdUnitId(model.getAdUnitId());
				bannerAd.loadAd();

				bannerAd.setBannerAdListener(new MoPubView.BannerAdListener() {

					@Override
					public void onBannerLoaded(MoPubView banner) {
						synchronized (seamlessAdapter) {
							// Autorefresh is switched off once a banner arrives, so the view
							// stored on the model keeps its first ad.
							banner.setAutorefreshEnabled(false);
							model.setAdvertisement(banner);
							// tells that ad loaded
							model.setLoaded(true);
							seamlessAdapter.notifyDataSetChanged();
						}
					}

					// A failed banner does nothing, so the model's loaded flag and advertisement
					// stay as they were.
					@Override
					public void onBannerFailed(MoPubView banner,
							MoPubErrorCode errorCode) {
						// tells that mopub called but there is no response
						// according to the request
					}

					@Override
					public void onBannerClicked(MoPubView banner) {

					}

					@Override
					public void onBannerExpanded(MoPubView banner) {

					}

					@Override
					public void onBannerCollapsed(MoPubView banner) {

					}
				});
			}
		}
		// Returned before any ad has loaded; the ad slots fill in as the callbacks above fire.
		return seamlessAdapter;
	}
}
