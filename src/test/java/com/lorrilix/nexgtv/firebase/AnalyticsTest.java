package com.lorrilix.nexgtv.firebase;

import android.Manifest;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void homeAndPlayerEventsAreLoggedByFirebaseAnalytics() throws Exception {
        // A device grants the manifest's install-time permissions; Analytics stays off without them
        // and looks at them again a second after it last found them missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TestSupport.idle(1500);
        // Firebase Analytics ("FA") says at debug level which event it logs, with its parameters.
        ShadowLog.setLoggable("FA", Log.DEBUG);
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> logged("view_item", "item_name=HomeFragment")));
        main.charge_code = "MOV001";
        main.getVideoUrlFromChargeCode();
        assertTrue(TestSupport.idleUntil(() -> logged("view_item", "item_name=Frozen Echo", "item_category=movie")));
    }

    /** A tab switch in the TV guide is tracked under the guide's name, as its opening is. */
    @Test
    public void aGuideTabSwitchIsTrackedUnderTheGuidesName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TestSupport.idle(1500);
        ShadowLog.setLoggable("FA", Log.DEBUG);
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loadTVGuideFragment();
        assertTrue(TestSupport.idleUntil(() -> count("item_name=TvGuideFragment") >= 2));
        TestSupport.idle(500);
        int opened = count("item_name=TvGuideFragment");
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertTrue(TestSupport.idleUntil(() -> count("item_name=TvGuideFragment") == opened + 1));
    }

    private static int count(String param) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith("Logging event (FE): view_item,") && item.msg.contains(param)) n++;
        }
        return n;
    }

    private static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            boolean all = item.msg.startsWith("Logging event (FE): " + event + ",");
            for (String p : params) all &= item.msg.contains(p);
            if (all) return true;
        }
        return false;
    }
}
