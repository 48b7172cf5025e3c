/*
 * Loads one keyword-targeted banner for a token and category. The constructor asks
 * InstreamAdsManager.onActivityCreate for "banner" models. If models come back and the activity is
 * still alive, the callback moves to the UI thread, joins the first model's target keywords and
 * starts a MoPubView load on that model's ad unit id. The worker is the banner listener: it moves
 * the loaded banner into a SeamlessMMAView and reports load or failure through it. adView and
 * moPubView stay null until that callback runs.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.view.SeamlessMMAView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MMAWorker implements MoPubView.BannerAdListener{

    /**
     * Held weakly so a late fetch result neither keeps a finished activity alive nor touches it;
     * the callback checks it first.
     */
    WeakReference<Activity> activityWeak;
    MoPubView moPubView;
    Context context;
    SeamlessMMAView adView;
    String category;

    /**
     * context must be an Activity, because the constructor casts it and a plain Context throws
     * ClassCastException. The fetch starts before the constructor returns.
     */
    public MMAWorker(Context context,String token,BannerManagerListener bannerManagerListener,String category){
        this.context = context;
        this.category = category;
        activityWeak = new WeakReference<>((Activity)context);
        mmaWorker(context,token,bannerManagerListener,category);

    }

    private void mmaWorker(final Context context, String token, final BannerManagerListener listener,String category) {

        InstreamAdsManager.onActivityCreate(token,new OnJobDoneListener<List<InstreamAdModel>>() {

            @Override
            public void onJobDone(int status, final List<InstreamAdModel> result) {
                final Activity activity = activityWeak.get();
                // Nothing happens, and the listener hears nothing, when the result is null or
                // empty or the activity was collected.
                if(result != null && !result.isEmpty() && activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            StringBuilder stringBuilder = new StringBuilder(100);
                            if (!result.isEmpty()) {
                                InstreamAdModel sampleModel = result.get(0);
                                // Only the first model is used; with a null target list no views
                                // are built and no banner is requested.
                                if (sampleModel.getTargetList() != null) {

                                    for (int i = 0; i < result.get(0).getTargetList().size(); i++) {
                                        Target target = result.get(0).getTargetList().get(i);
                                        stringBuilder.append(InstreamAdModel.getTargetKeywords(context, target, DeviceUtilities.getCurrentDevice()));
                                    }
                                    if (stringBuilder.length() > 0) {
                                        // Drops the last character of the joined keywords, so
                                        // appended text "a,b," becomes "a,b".
                                        stringBuilder.setLength(stringBuilder.length() - 1);
                                    }

                                    // adView is created before the banner listener is set, so the
                                    // listener callbacks below always find it non-null.
                                    adView = new SeamlessMMAView(context);
                                    adView.setBannerManagerListener(listener);
                                    moPubView = new MoPubView(context);
                                    moPubView.setAdUnitId(sampleModel.getAdUnitId());
                                    moPubView.setKeywords(stringBuilder.toString());
                                    moPubView.loadAd();
                                    moPubView.setBannerAdListener(MMAWorker.this);
                                }
                            }
                        }
                    });
                }
            }
        },category,context, "banner");
    }

    /**
     * Gives every model the same targetList in place and returns them in their original order. A
     * MAIA model passes the list to each sub-model instead, so its sub-model list must be
     * non-null.
     */
    private List<InstreamAdModel> arrangeTargetingStats(List<InstreamAdModel> adList, List<Target> targetList)
    {
        List<InstreamAdModel> arrangedList = new ArrayList<>();
        for(int i = 0; i < adList.size(); i++)
        {
            InstreamAdModel adModel = adList.get(i);
            if(adModel.getType() == InstreamAdModel.ADTYPE.MAIA)
            {
                List<InstreamAdModel> adModelTarget = adModel.getSubInstreamAdModelList();
                for(int j = 0; j < adModelTarget.size(); j++)
                {
                    InstreamAdModel subModel = adModelTarget.get(j);
                    subModel.setTargetList(targetList);

                }
            }
            else
                adModel.setTargetList(targetList);

            arrangedList.add(adModel);
        }
        return arrangedList;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        adView.setVisibility(View.VISIBLE);
        // A view can have only one parent, so the banner is detached first; removeAllViews also
        // clears any other children of that old parent.
        if(banner.getParent() != null)
            ((ViewGroup)banner.getParent()).removeAllViews();
        adView.addView(banner);
        adView.adLoaded();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // Reports the failure, then uses GONE so the empty view takes no space.
        adView.adFailed();
        adView.setVisibility(View.GONE);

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

    public void destroyAd()
    {
        if(moPubView != null)
            moPubView.destroy();
    }
}
