package com.lorrilix.nexgtv.firebase;

import android.Manifest;
import android.util.Log;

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

    private static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            boolean all = item.msg.startsWith("Logging event (FE): " + event + ",");
            for (String p : params) all &= item.msg.contains(p);
            if (all) return true;
        }
        return false;
    }
}
