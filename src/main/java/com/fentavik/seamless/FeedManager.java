/*
 * Requests in-stream feed ads when built and, once they arrive, wraps the caller's list adapter in
 * a SeamlessAdapter that also holds ad containers. The Builder gathers the context, entity,
 * category, adapter, click listener and FeedListener, and construction starts the ad request right
 * away. The visual settings stored through the setters are copied into a CustomizationHelper
 * inside the ad callback, and an AdInjection uses that helper to generate the combined adapter.
 * The FeedListener is called on the UI thread, either with onAdLoad (the new adapter plus a click
 * listener that translates positions) or with onAdFailed (the original adapter). destroy releases
 * the combined adapter if one was built.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fentavik.seamless.adapter.SeamlessAdapter;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.CustomizationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FeedManager {
    private static final String TAG = FeedManager.class.getSimpleName();

    final Context context;
    /**
     * Fields filled once from the Builder; context is cast to Activity here and again in the
     * callback, and listener, adapter and onItemClickListener are used without null checks when
     * ads arrive or rows are clicked, so they must be set before build().
     */
    final Activity activity;
    final String entity;
    final AdCategory.AdCategories category;
    final Adapter adapter;
    final AdapterView.OnItemClickListener onItemClickListener;
    final FeedListener listener;

    /**
     * Static and reassigned on every construction, so all managers share whatever the most recent
     * construction stored.
     */
    public static Picasso picasso;
    /**
     * Created anew each time the ad callback delivers a non-empty list; null until then.
     */
    CustomizationHelper customizationHelper;


    //Visual settings
    int cardBackgroundID;
    /**
     * Background resource ids are 0 when never set, and 0 reaches the helper unchanged, as do the
     * other unset values (null for colors and fonts, 0 for sizes).
     */
    int cardButtonBackgroundID;
    int cardFooterBackgroundID;
    /**
     * Stored unclamped; the limits are applied only when the values are copied in the callback.
     */
    int paddingTop, paddingRight, paddingBottom, paddingLeft;
    int containerBackgroundID;
    int customAdFramePaddingBottom;
    int customAdFramePaddingTop;
    /**
     * Colors are kept as strings and handed to the helper as given; no format is checked here.
     */
    String maiaAppNameColor;
    Typeface maiaAppNameFont;
    float maiaAppNameSize;
    String maiaContainerTitleColor;
    Typeface maiaContainerTitleFont;
    float maiaContainerTitleSize;
    String maiaCTAColor;
    Typeface maiaCTAFont;
    float maiaCTASize;
    String maiaSponsorColor;
    Typeface maiaSponsorFont;
    float maiaSponsorSize;
    String maiaDescriptionColor;
    Typeface maiaDescriptionFont;
    float maiaDescriptionSize;
    String maiaDownloadInfoColor;
    Typeface maiaDownloadInfoFont;
    float maiaDownloadInfoSize;
    String maiaTaglineColor;
    Typeface maiaTaglineFont;
    float maiaTaglineSize;

    /**
     * Set on the UI thread when a combined adapter is built; it stays null if the ads fail, and
     * destroy then skips it.
     */
    SeamlessAdapter seamlessAdapter;


    public void setCardBackgroundID(int cardBackgroundID) {
        this.cardBackgroundID = cardBackgroundID;
    }

    public void setContainerBackgroundID(int containerBackgroundID) {
        this.containerBackgroundID = containerBackgroundID;
    }

    public void setCardButtonBackgroundID(int cardButtonBackgroundID) {
        this.cardButtonBackgroundID = cardButtonBackgroundID;
    }

    public void setCardFooterBackgroundID(int cardFooterBackgroundID) {
        this.cardFooterBackgroundID = cardFooterBackgroundID;
    }

    /**
     * Parameters arrive as bottom, top, left, right, which is not the order of the field
     * declarations, so setMargins(1, 2, 3, 4) stores bottom 1, top 2, left 3 and right 4.
     */
    public void setMargins(int paddingBottom, int paddingTop, int paddingLeft, int paddingRight) {
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
    }

    /**
     * Unlike the margins, the frame paddings are passed to the helper without any clamping.
     */
    public void setCustomAdFramePaddingTop(int padding) {
        this.customAdFramePaddingTop = padding;
    }

    public void setCustomAdFramePaddingBottom(int padding) {
        this.customAdFramePaddingBottom = padding;
    }

    /**
     * Each Maia setter only stores its value; nothing is validated or applied here.
     */
    public void setMaiaContainerTitleColor(String color) {
        this.maiaContainerTitleColor = color;
    }
    public void setMaiaAppNameColor(String color) {
        this.maiaAppNameColor = color;
    }
    public void setMaiaDescriptionColor(String color) {
        this.maiaDescriptionColor = color;
    }
    public void setMaiaSponsorColor(String color) {
        this.maiaSponsorColor = color;
    }
    public void setMaiaContainerTitleSize(float size) {
        this.maiaContainerTitleSize = size;
    }
    public void setMaiaTaglineColor(String color) {
        this.maiaTaglineColor = color;
    }
    public void setMaiaDownloadInfoColor(String color) {
        this.maiaDownloadInfoColor = color;
    }
    public void setMaiaCTAColor(String color) {
        this.maiaCTAColor = color;
    }
    public void setMaiaAppNameSize(float siz) {
        this.maiaAppNameSize = siz;
    }
    public void setMaiaSponsorSize(float size) {
        this.maiaSponsorSize = size;
    }
    public void setMaiaDescriptionSize(float size) {
        this.maiaDescriptionSize = size;
    }
    public void setMaiaDownloadInfoSize(float size) {
        this.maiaDownloadInfoSize = size;
    }
    public void setMaiaTaglineSize(float size) {
        this.maiaTaglineSize = size;
    }
    public void setMaiaCTASize(float size) {
        this.maiaCTASize = size;
    }
    public void setMaiaContainerTitleFont(Typeface maiaContainerTitleFont) {
        this.maiaContainerTitleFont = maiaContainerTitleFont;
    }
    public void setMaiaAppNameFont(Typeface maiaAppNameFont) {
        this.maiaAppNameFont = maiaAppNameFont;
    }
    public void setMaiaSponsorFont(Typeface maiaSponsorFont) {
        this.maiaSponsorFont = maiaSponsorFont;
    }
    public void setMaiaDescriptionFont(Typeface maiaDescriptionFont) {
        this.maiaDescriptionFont = maiaDescriptionFont;
    }
    public void setMaiaTaglineFont(Typeface maiaTaglineFont) {
        this.maiaTaglineFont = maiaTaglineFont;
    }
    public void setMaiaDownloadInfoFont(Typeface maiaDownloadInfoFont) {
        this.maiaDownloadInfoFont = maiaDownloadInfoFont;
    }
    public void setMaiaCTAFont(Typeface maiaCTAFont) {
        this.maiaCTAFont = maiaCTAFont;
    }
    /**
     * Private, so instances come only from Builder.build(). Construction itself starts the ad
     * request, so the Builder must already hold every value the callback reads.
     */
    private FeedManager(Builder builder) {
        Context context = builder.context;
        // Uses the application context, so the stored Picasso is not tied to the activity passed
        // in.
        picasso = Picasso.with(context.getApplicationContext());
        this.context = builder.context;
        // Throws ClassCastException unless the builder's context is an Activity.
        this.activity = (Activity) this.context;
        this.entity = builder.entity;
        this.category = builder.category;
        this.adapter = builder.adapter;
        this.onItemClickListener = builder.onItemClickListener;
        this.listener = builder.listener;
        // Runs last, so every final field is assigned before the asynchronous callback can read
        // it.
        injectAds();
    }

    /**
     * Sends the feed ad request and routes its outcome to listener; every listener call is made
     * inside runOnUiThread.
     */
    private void injectAds() {

        // AdCategory.generateProperAdCategories turns the category enum into the request value,
        // and the literal "feed" names this request type.
        InstreamAdsManager.onActivityCreate(entity,
                new OnJobDoneListener<List<InstreamAdModel>>() {
                    @Override public void onJobDone(final int status, final List<InstreamAdModel> result) {
                        // A null or empty list takes the else path below, which logs the status
                        // and reports failure.
                        if (result != null && !result.isEmpty()) {

                            customizationHelper = new CustomizationHelper(context);
                            // Only right, top and left are limited to 32; larger values are
                            // clamped to 32. Bottom is not limited, so setMargins(40, 0, 0, 0)
                            // keeps 40 because 40 is the bottom value.
                            // Visual settings are copied into the helper at callback time, so
                            // setter calls made after build() count only if they happen before the
                            // ads arrive.
                            customizationHelper.setCardBackgroundID(cardBackgroundID);
                            customizationHelper.setContainerBackgroundID(containerBackgroundID);
                            customizationHelper.setCardButtonBackgroundID(cardButtonBackgroundID);
                            customizationHelper.setCardFooterBackgroundID(cardFooterBackgroundID);
                            customizationHelper.setPadding(paddingBottom, Math.min(paddingTop, 32),
                                    Math.min(paddingLeft, 32), Math.min(paddingRight, 32));
                            customizationHelper.setCustomAdFramePaddingBottom(customAdFramePaddingBottom);
                            customizationHelper.setCustomAdFramePaddingTop(customAdFramePaddingTop);
                            customizationHelper.setMaiaAppNameColor(maiaAppNameColor);
                            customizationHelper.setMaiaAppNameFont(maiaAppNameFont);
                            customizationHelper.setMaiaAppNameSize(maiaAppNameSize);
                            customizationHelper.setMaiaContainerTitleColor(maiaContainerTitleColor);
                            customizationHelper.setMaiaContainerTitleFont(maiaContainerTitleFont);
                            customizationHelper.setMaiaContainerTitleSize(maiaContainerTitleSize);
                            customizationHelper.setMaiaCTAColor(maiaCTAColor);
                            customizationHelper.setMaiaCTAFont(maiaCTAFont);
                            customizationHelper.setMaiaCTASize(maiaCTASize);
                            customizationHelper.setMaiaSponsorColor(maiaSponsorColor);
                            customizationHelper.setMaiaSponsorFont(maiaSponsorFont);
                            customizationHelper.setMaiaSponsorSize(maiaSponsorSize);
                            customizationHelper.setMaiaDescriptionColor(maiaDescriptionColor);
                            customizationHelper.setMaiaDescriptionFont(maiaDescriptionFont);
                            customizationHelper.setMaiaDescriptionSize(maiaDescriptionSize);
                            customizationHelper.setMaiaTaglineFont(maiaTaglineFont);
                            customizationHelper.setMaiaTaglineColor(maiaTaglineColor);
                            customizationHelper.setMaiaTaglineSize(maiaTaglineSize);
                            customizationHelper.setMaiaDownloadInfoColor(maiaDownloadInfoColor);
                            customizationHelper.setMaiaDownloadInfoFont(maiaDownloadInfoFont);
                            customizationHelper.setMaiaDownloadInfoSize(maiaDownloadInfoSize);

                            // The injector receives the caller's adapter and the filled helper;
                            // the containers themselves are generated on the UI thread below.
                            final AdInjection adInjection = new AdInjection(context, adapter,
                                    customizationHelper,activity);
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // For any non-empty list, the branch that runs generates the
                                    // containers, records the adapter for destroy and calls
                                    // onAdLoad; a list of one model and a list of several lead to
                                    // the same calls.
                                    if (result.size() > 1) {
                                        if (result.size() < 1) {
                                            listener.onAdFailed((ListAdapter)adapter);
                                        }
                                        else {
                                            // generateAdContainers must return a SeamlessAdapter,
                                            // or this cast throws ClassCastException.
                                            final SeamlessAdapter adapter = (SeamlessAdapter) adInjection.generateAdContainers(result);
                                            seamlessAdapter = adapter;
                                            AdapterView.OnItemClickListener seamlessOnItemClickListener
                                                    = new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                                    // The clicked position in the combined adapter is
                                                    // looked up in itemInfoMap, and its localPosition,
                                                    // not the raw position, is passed to the caller's
                                                    // listener with the same view and id.
                                                    int localPosition = adapter.itemInfoMap.get(pos).localPosition;
                                                    onItemClickListener.onItemClick(adapterView, view, localPosition, id);
                                                }
                                            };
                                            // The caller receives the combined adapter together
                                            // with the wrapping click listener, not its own
                                            // listener.
                                            listener.onAdLoad(adapter, seamlessOnItemClickListener);
                                        }
                                    }
                                    else {
                                        if (result.size() < 1) {
                                            listener.onAdFailed((ListAdapter)adapter);
                                        }
                                        else {
                                            final SeamlessAdapter adapter =
                                                    (SeamlessAdapter) adInjection.generateAdContainers(result);
                                            seamlessAdapter = adapter;
                                            AdapterView.OnItemClickListener seamlessOnItemClickListener
                                                    = new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                                                    int localPosition = adapter.itemInfoMap.get(pos).localPosition;
                                                    onItemClickListener.onItemClick(adapterView, view, localPosition, id);
                                                }
                                            };
                                            listener.onAdLoad(adapter, seamlessOnItemClickListener);
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("Seamless", "Server error with the status code = " + status);
                                    // Failure hands back the adapter given to the Builder, cast to
                                    // ListAdapter; an Adapter that is not a ListAdapter throws
                                    // here.
                                    listener.onAdFailed((ListAdapter)adapter);
                                }
                            });
                        }
                    }
                }, AdCategory.generateProperAdCategories(category), context, "feed");
    }
    /**
     * Releases only a combined adapter that has already been built. Before the ads arrive it does
     * nothing, and a callback that arrives later still builds and stores a new adapter.
     */
    public void destroy(){
        if(seamlessAdapter != null)
            seamlessAdapter.destroy();
    }

    /**
     * Collects the constructor arguments without validating any of them.
     */
    public static final class Builder {

        private Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private AdapterView.OnItemClickListener onItemClickListener;
        private FeedListener listener;
        private Adapter adapter;

        /**
         * The context is later cast to Activity, so an Activity must be passed.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public final Builder entity(String entity) {
            this.entity = entity;
            return this;
        }

        public final Builder category(AdCategory.AdCategories category) {
            this.category = category;
            return this;
        }

        public final Builder onItemClickListener(AdapterView.OnItemClickListener
                                                         onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public final Builder listener(FeedListener listener) {
            this.listener = listener;
            return this;
        }

        public final Builder adapter(Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Each call creates a new manager and sends a new ad request.
         */
        public FeedManager build() {
            return new FeedManager(this);
        }

    }

    private List<InstreamAdModel> arrangeTargetingStats(List<InstreamAdModel> adModels,
                                                        List<InstreamAdModel> combinedAdModels) {
        List<InstreamAdModel> mergedArrangedList = new ArrayList<>();

        for (int i = 0; i < adModels.size(); i++) {
            InstreamAdModel combinedWithMaiaModel = adModels.get(i);
            if (combinedWithMaiaModel.getType() ==
                    InstreamAdModel.ADTYPE.MAIA) {
                List<InstreamAdModel> adModelTarget =
                        combinedWithMaiaModel.getSubInstreamAdModelList();
                if (adModelTarget == null) {
                    //ignore
                } else {
                    for (int targetIndex = 0; targetIndex < adModelTarget.size(); targetIndex++) {
                        InstreamAdModel localInstreamMaiaModel = adModelTarget.get(targetIndex);

                    }
                }
            }
            mergedArrangedList.add(combinedWithMaiaModel);
        }
        return mergedArrangedList;
    }
}
