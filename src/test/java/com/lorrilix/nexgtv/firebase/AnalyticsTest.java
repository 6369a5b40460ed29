package com.lorrilix.nexgtv.firebase;

import android.Manifest;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.fragments.MoviesContainerFragment;
import com.lorrilix.nexgtv.fragments.VODContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void homeAndPlayerEventsAreLoggedByFirebaseAnalytics() throws Exception {
        // A device grants the manifest's install-time permissions; Analytics stays off without them
        // and looks at them again a second after it last found them missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Waits 1.5 s, past the one-second recheck noted above, so Analytics finds the
        // permissions.
        TestSupport.idle(1500);
        // Firebase Analytics ("FA") says at debug level which event it logs, with its parameters.
        ShadowLog.setLoggable("FA", Log.DEBUG);
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> logged("view_item", "item_name=HomeFragment")));
        // Asking for the URL of charge code MOV001 starts playback, which logs a view with the
        // movie's name and category.
        main.charge_code = "MOV001";
        main.getVideoUrlFromChargeCode();
        assertTrue(TestSupport.idleUntil(() -> logged("view_item", "item_name=Frozen Echo", "item_category=movie")));
    }

    /** A tab switch in the TV guide is tracked under the guide's name, as its opening is. */
    @Test
    public void aGuideTabSwitchIsTrackedUnderTheGuidesName() throws Exception {
        MainActivity main = signedInMain();
        main.loadTVGuideFragment();
        // Opening the guide logs at least two views under its name. The extra idle lets any late
        // ones land before the baseline is taken.
        assertTrue(TestSupport.idleUntil(() -> count("view_item", "TvGuideFragment") >= 2));
        TestSupport.idle(500);
        int opened = count("view_item", "TvGuideFragment");
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The tab switch must add exactly one view under the guide's name.
        assertTrue(TestSupport.idleUntil(() -> count("view_item", "TvGuideFragment") == opened + 1));
    }

    /** A swipe in the VOD or movies tabs is logged once, under the container's name, however often a filter change reloaded the tabs. */
    @Test
    public void aTabSwipeIsLoggedOnceUnderItsContainersName() throws Exception {
        MainActivity main = signedInMain();
        int[] tabs = {R.id.tab_btn_vod, R.id.tab_btn_movies};
        Class<?>[] containers = {VODContainerFragment.class, MoviesContainerFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Class<?> type = containers[i];
            // The lambda can only capture effectively final locals, so a one-element array carries
            // out the fragment it found.
            Fragment[] container = new Fragment[1];
            assertTrue(TestSupport.idleUntil(() -> type.isInstance(container[0] = main.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                    && container[0].getView() != null && ((ViewPager) container[0].getView().findViewById(R.id.pager)).getAdapter() != null));
            ViewPager pager = container[0].getView().findViewById(R.id.pager);
            // The first adapter is kept so that the filter reload can be seen as an adapter
            // replacement.
            PagerAdapter first = pager.getAdapter();
            if (container[0] instanceof VODContainerFragment) {
                ((VODContainerFragment) container[0]).hitVodFilterService();
            } else {
                ((MoviesContainerFragment) container[0]).hitMoviesFilterService();
            }
            assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != first));
            String name = type.getSimpleName();
            // the container's own screen views: on opening and on each of the two tab loads
            assertTrue(TestSupport.idleUntil(() -> count("view_item", name) == 3));
            pager.setCurrentItem(1);
            assertTrue(TestSupport.idleUntil(() -> count("view_item", name) > 3));
            // Idles a further second so that a duplicate swipe event would be counted before the
            // exact check.
            TestSupport.idle(1000);
            assertEquals(4, count("view_item", name));
        }
    }

    /** Signs in with Analytics able to log, and opens the main screen. */
    private static MainActivity signedInMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TestSupport.idle(1500);
        ShadowLog.setLoggable("FA", Log.DEBUG);
        TestSupport.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** How often the event was logged with the item name. */
    private static int count(String event, String itemName) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA"))
            if (item.msg.startsWith("Logging event (FE): " + event + ", Bundle[{item_name=" + itemName + ",")) n++;
        return n;
    }

    private static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // The event name must match exactly. Params are matched anywhere in the message, in
            // any order.
            boolean all = item.msg.startsWith("Logging event (FE): " + event + ",");
            for (String p : params) all &= item.msg.contains(p);
            if (all) return true;
        }
        return false;
    }
}
