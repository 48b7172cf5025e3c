/*
 * Entry point for interstitial ads. build() gathers the context, entity, category and listener,
 * and construction immediately creates an InterstitialWorker that starts the request and reports
 * results to the listener; destroy forwards to that worker.
 */
package com.fentavik.seamless;

import android.content.Context;

import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.util.AdCategory;

public class InterstitialManager {

    private static final String TAG = InterstitialManager.class.getSimpleName();

    final Context context;
    final String entity;
    final AdCategory.AdCategories category;
    final InterstitialManagerListener listener;

    InterstitialWorker interWorker;


    private InterstitialManager(Builder builder) {
        this.context = builder.context;
        this.entity = builder.entity;
        this.category = builder.category;
        this.listener = builder.listener;
        interstitialWorker();
    }

    private void interstitialWorker(){
        // AdCategory.generateProperAdCategories converts the category enum to its request form
        // before the worker receives it.
        interWorker = new InterstitialWorker(context, entity,
                listener, AdCategory.generateProperAdCategories(category));
    }

    /**
     * interWorker is assigned in the constructor, so for any built manager this reaches destroyAd.
     */
    public void  destroy(){
        if(interWorker != null)
            interWorker.destroyAd();
    }


    public static final class Builder {

        private Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private InterstitialManagerListener listener;


        /**
         * The worker casts this context to Activity, so an Activity is required.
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

        public final Builder listener(InterstitialManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialManager build() {
            return new InterstitialManager(this);
        }
    }

}
