/*
 * Static entry points that each create a new InstreamAdUtils and forward to it, so every call
 * starts with an empty cache.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;

import com.fentavik.seamless.instream.backbone.BaseObject;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.squareup.okhttp.RequestBody;

import java.util.List;

public class InstreamAdsManager extends BaseObject {
   @Override
   protected boolean isLogEnabled() {
     return true;
   }
   @Override
   protected String getLogTag() {
     return InstreamAdsManager.class.getSimpleName();
   }
   /**
    * Requests ads for the category and type without forcing a refresh, and hands the parsed list
    * to the listener.
    */
   public static void onActivityCreate(final String token,
                                        final OnJobDoneListener<List<InstreamAdModel>> asynchGetter,
                                        final String category,final Context context, final String type) {
     
     InstreamAdUtils.newInstance().fetchInstreamAdsAsynch(asynchGetter, token,category, false, context, type);
   }
   /**
    * Forwards the survey body for posting; the listener receives the unparsed reply.
    */
   public static void postOnSurvey(final OnJobDoneListener<Object> listener,
                             final Context context, final RequestBody postBody) {
     InstreamAdUtils.newInstance().postSurveyData(listener, context, postBody);
     
   }
}
