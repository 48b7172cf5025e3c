/*
 * Prepares a video ad request for a player. Builder gathers the context, token and listener, and
 * build() constructs the manager, which at once creates an AdView and starts an asynchronous
 * player-source fetch for the token. A non-null result becomes a parameter map of publisher id,
 * skip and countdown texts and targeting tags, handed to the listener together with the AdView. A
 * null result reports "Server Error" instead. The listener must be set before build(), since the
 * callback calls it with no null check.
 */
package com.fentavik.seamless;

import android.content.Context;

import com.liverail.library.AdView;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdUtils;
import com.fentavik.seamless.listener.SeamlessPlayerManagerListener;
import com.fentavik.seamless.model.PlayerSource;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.util.DeviceUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeamlessPlayerManager {

    private static final String TAG = SeamlessPlayerManager.class.getSimpleName();

    private static final String KEY_SKIP_COUNTDOWN = "LR_SKIP_COUNTDOWN";
    private static final String KEY_SKIP_MESSAGE = "LR_SKIP_MESSAGE";
    private static final String KEY_PUBLISHER_ID = "LR_PUBLISHER_ID";
    private static final String KEY_ORDER_ID= "LR_ORDER_ID";
    private static final String KEY_ORDER_LINE_ID = "LR_ORDER_LINE_ID";
    private static final String KEY_TAGS = "LR_TAGS";
    private static final String KEY_LAYOUT_SKIN_MESSAGE = "LR_LAYOUT_SKIN_MESSAGE";
    private static final String KEY_LAYOUT_CLICK_MESSAGE = "LR_LAYOUT_CLICK_MESSAGE";
    public static String ACCESS_TOKEN = "";

    final Context context;
    final String token;
    final SeamlessPlayerManagerListener listener;

    /**
     * Created before the fetch starts so the same instance reaches the listener along with the
     * request parameters.
     */
    AdView adView = null;

    private SeamlessPlayerManager(Builder builder) {
        this.context = builder.context;
        this.token = builder.token;
        this.listener = builder.listener;
        initVideoAd();
    }

    private void initVideoAd() {
        adView = new AdView(context);
        InstreamAdUtils.newInstance().fetchLiveRailAdsAsynch(new OnJobDoneListener<PlayerSource>() {
            @Override
            public void onJobDone(int status, PlayerSource result) {
                // status is not checked; only a null result counts as failure.
                if(result != null) {
                    listener.onAdPrepared(adView, makeLiveRailRequest(result));
                } else {
                    listener.onAdFailed("Server Error");
                }
            }
        }, token, context);
    }

    /**
     * Texts containing {COUNTDOWN} are passed with the placeholder intact; the KEY_TAGS value is
     * null when there are no targeting keywords.
     */
    private Map<String, Object> makeLiveRailRequest(PlayerSource result) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(KEY_PUBLISHER_ID, result.getPublisherID());
        parameters.put(KEY_SKIP_COUNTDOWN, "Reklamı Geç {COUNTDOWN}");
        parameters.put(KEY_SKIP_MESSAGE, "Reklamı Geç");
        parameters.put(KEY_TAGS, prepareTargetingKeywords(result));
        parameters.put(KEY_LAYOUT_SKIN_MESSAGE, "Reklam {COUNTDOWN} sn. kaldı");
        parameters.put(KEY_LAYOUT_CLICK_MESSAGE, "Daha fazla bilgi için");
        return parameters;
    }

    /**
     * Returns null when the target list is null or yields no text. Otherwise it appends each
     * target's keywords and drops the last character, so appended "a,b," becomes "a,b".
     */
    private String prepareTargetingKeywords(PlayerSource result) {
        List<Target> targetList = result.getTargetList();
        String targetingKeyWords = null;
        if(targetList != null)
        {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < targetList.size(); i++) {
                Target targetModel = targetList.get(i);
                stringBuilder.append(InstreamAdModel.getLiveRailTargetKeywords(context, targetModel, DeviceUtilities.getCurrentDevice()));
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.setLength(stringBuilder.length() - 1);
                targetingKeyWords = stringBuilder.toString();
            }
            return targetingKeyWords;
        }
        return targetingKeyWords;

    }


    /**
     * build() accepts any unset field, but a null listener fails only when the fetch result
     * arrives.
     */
    public static final class Builder
    {
        private Context context;
        private SeamlessPlayerManagerListener listener;
        private String token;

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder listener(SeamlessPlayerManagerListener listener)
        {
            this.listener = listener;
            return this;
        }

        public final Builder entity(String token)
        {
            this.token = token;
            return this;

        }

        public SeamlessPlayerManager build()
        {
            return new SeamlessPlayerManager(this);
        }
    }
}
