package com.lorrilix.nexgtv.application;

import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.firebase.RegistrationIntentService;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.LruBitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the Volley request queue and image loader shared by every screen, and
 * the stack of screen names reported to analytics.
 */
public class NexgTvApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static NexgTvApplication mInstance;

    /** Path of the screen being shown, from the top-level screen down; reported joined by " > ". */
    public static List<String> screensStrings = new ArrayList<>();
    /** Names of the child tabs opened inside the current screen. */
    public static List<String> childScreensStrings = new ArrayList<>();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // No FirebaseInitProvider runs here: Firebase starts from the values in strings_firebase.xml.
        FirebaseApp.initializeApp(this);
    }

    public static synchronized NexgTvApplication getInstance() {
        return mInstance;
    }

    /**
     * The one Volley queue of the app, made on first use; ApiCall sends every API request on it.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context keeps the queue from holding on to an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Images go through the same queue as API calls. The bitmap cache lives as long as the
            // application.
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    /**
     * Starts a new screen path with a top-level screen.
     */
    public void startNewGAStack(String screenName) {
        // Clearing first drops the old path. For example, starting "Home" after "Movies > Action"
        // reports just "Home".
        screensStrings.clear();
        screensStrings.add(screenName);
        trackScreen();
    }

    /**
     * Adds a screen below the current one.
     */
    public void addScreenNameToExistingGAStack(String screenName) {
        // For example, adding "Action" after "Movies" reports "Movies > Action".
        screensStrings.add(screenName);
        trackScreen();
    }

    public void addChildScreenNameToExistingGAStack(String screenName) {
        // trackScreen never reports child names; they are kept only until clearChildList.
        childScreensStrings.add(screenName);
    }

    /**
     * Clears the child names before a new screen starts.
     */
    public void clearChildList() {
        childScreensStrings.clear();
    }

    /**
     * Asks for a push token when none is stored yet.
     */
    public void getDeviceTokenForPush() {
        // Each call starts the service again for as long as no token is stored.
        if (AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) == null) {
            try {
                startService(new Intent(this, RegistrationIntentService.class));
            } catch (Exception e) {
                // Starting a service from the background is refused on newer systems.
                e.printStackTrace();
            }
        }
    }

    /**
     * Separators go only between names, so a single screen is reported as its bare name.
     */
    private void trackScreen() {
        StringBuilder path = new StringBuilder();
        for (String name : screensStrings) {
            if (path.length() > 0) {
                path.append(" > ");
            }
            path.append(name);
        }
        FirebaseAnalyticsTracker tracker = FirebaseAnalyticsTracker.getInstance(this);
        // Reporting is skipped when no tracker is returned.
        if (tracker != null) {
            tracker.trackScreenView(path.toString());
        }
    }
}
