/*
 * Loads one interstitial for the calling activity. The constructor sends an interstitial request
 * through InstreamAdsManager. On a non-empty result, the UI-thread step uses only the first model:
 * it turns the model's targets into a keyword string, then creates and loads a MoPubInterstitial
 * with the model's ad unit id. The worker registers itself as that interstitial's listener and
 * passes load and failure events on to the InterstitialManagerListener. destroyAd sets a flag that
 * stops a later creation step and, once an interstitial exists, clears the listener.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.mopub.mobileads.MoPubErrorCode;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.util.DeviceUtilities;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterstitialWorker implements MoPubInterstitial.InterstitialAdListener{

    MoPubInterstitial mInterstitial;
    Context context;
    InterstitialManagerListener listener;
    String category;
    /**
     * Set by destroyAd and never reset; checked on the UI thread before an interstitial is made.
     */
    boolean destroyed;

    /**
     * Held weakly so that a pending request does not keep the activity reachable; if it has been
     * collected, the result is dropped and the listener is never called.
     */
    WeakReference<Activity> activityWeak;



    public InterstitialWorker(Context context, String entity,
                              InterstitialManagerListener listener, String category) {
        this.context = context;
        this.listener = listener;
        this.category = category;

        // Throws ClassCastException unless context is an Activity.
        activityWeak = new WeakReference<Activity>((Activity) context);

        interstitialWorker(context, entity, listener, category);
    }

    private void interstitialWorker(final Context context, String entity,
                                    final InterstitialManagerListener listener, String category){
        InstreamAdsManager.onActivityCreate(entity, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone (int status, final List < InstreamAdModel > result) {

                final Activity activity = activityWeak.get();
                if (result != null && !result.isEmpty() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            List<InstreamAdModel> finalList = result;
                            StringBuilder stringBuilder = new StringBuilder(100);

                            // Once destroyAd has run, no interstitial is made.
                            if (!finalList.isEmpty() && !destroyed) {
                                // Only the first model's targets supply keywords, and each target
                                // adds its getTargetKeywords text for the current device.
                                if(finalList.get(0).getTargetList() != null) {
                                    for (int i = 0; i < finalList.get(0).getTargetList().size(); i++){
                                        Target targetModel = finalList.get(0).getTargetList().get(i);
                                        stringBuilder.append(
                                                InstreamAdModel.getTargetKeywords(context,
                                                        targetModel,
                                                        DeviceUtilities.getCurrentDevice()));
                                    }
                                    // drop the trailing separator
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.setLength(stringBuilder.length() - 1);
                                    }
                                }


                                // Created with the live activity from the weak reference and the
                                // first model's ad unit id.
                                mInterstitial = new MoPubInterstitial(activity,
                                        finalList.get(0).getAdUnitId());
                                // An empty keyword string, for example when there are no targets,
                                // leaves the keywords unset.
                                if(!TextUtils.isEmpty(stringBuilder.toString()))
                                    mInterstitial.setKeywords(stringBuilder.toString());
                                mInterstitial.setInterstitialAdListener(InterstitialWorker.this);
                                mInterstitial.load();
                            }
                        }
                    });
                }
            }
        }, category, context, "interstitial");
    }

    /**
     * The destroyed flag makes later calls no-ops, so the interstitial is destroyed at most once,
     * with or without a listener.
     */
    public void destroyAd(){
        // If this runs before the UI-thread step has made an interstitial, only the flag is set,
        // and that step then skips creation.
        if(mInterstitial != null && !destroyed) {
            mInterstitial.destroy();
            listener = null;
        }
        destroyed = true;
    }
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // The listener, if there is one, is told about a load only when the interstitial reports
        // ready. Otherwise no callback follows.
        if (interstitial.isReady() && listener != null) {
            interstitial.setInterstitialAdListener(this);
            // Reports success with the ready interstitial and a fixed true.
            listener.onInterstitialLoad(interstitial, true);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // After destroyAd has cleared the listener, failures are dropped silently.
        if (listener != null)
            listener.onInterstitialFailed(errorCode.toString());
    }

    /**
     * Shown, click and dismiss events are received but not passed on to the listener.
     */
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }
}
