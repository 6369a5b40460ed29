/*
 * Wraps Firebase Analytics event logging behind a lazily created shared tracker. getInstance
 * builds the tracker on its first call. The constructor fills a static FirebaseAnalytics handle
 * only while it is still null, so every later tracker reuses the handle from the first context.
 * Each tracking method builds a fresh Bundle of standard item parameters and logs either
 * SELECT_CONTENT or VIEW_ITEM. Any exception is printed and swallowed, so callers never see a
 * logging failure.
 */
package com.lorrilix.nexgtv.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsTracker {

    static FirebaseAnalyticsTracker firebaseAnalyticsTracker;
    /**
     * Static, so tracker objects built directly with the public constructor log through the same
     * handle as the shared instance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;

    public FirebaseAnalyticsTracker(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

    }

    /**
     * Synchronized so two threads calling at once cannot both build a tracker. If construction
     * throws, the exception is printed, null is returned, and the next call tries again.
     */
    public static synchronized FirebaseAnalyticsTracker getInstance(Context context) {
        try {
            if (firebaseAnalyticsTracker == null) {
                firebaseAnalyticsTracker = new FirebaseAnalyticsTracker(context);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return firebaseAnalyticsTracker;
    }

    /**
     * Logs SELECT_CONTENT with the title as both item id and item name and the screen name as
     * content type. The empty-string concatenation turns a null title into the text "null" for the
     * id, while the name stays null.
     */
    public void trackScreenView(String strScreenName, String title) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ""+title);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strScreenName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Overload that logs VIEW_ITEM with only the item name set and no screen name.
     */
    public void trackScreenView(String title) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Same event and keys as the two-argument trackScreenView, except the id is stored as given,
     * so a null id stays null.
     */
    public void trackScreenEvent(String strScreenName, String itemId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strScreenName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores the asset type as item category and the screen name as content type. The argument
     * order differs from trackEventForPlay, which takes asset name and id first, so callers must
     * match each signature.
     */
    public void trackScreenEventForPlayer(String strScreenName,String assetName, String assetType, String assetId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, assetId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, assetName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, assetType);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strScreenName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Produces the same VIEW_ITEM bundle layout as trackScreenEventForPlayer, with the given
     * category as item category.
     */
    public void trackEventForPlay(String assetName, String assetId, String strScreenName,String category) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, assetId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, assetName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strScreenName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public enum Target {
        APP,

    }
}
