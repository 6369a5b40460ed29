/*
 * Robolectric tests drive SplashActivity through startup and check where it goes next: which
 * activity it starts, which dialog it shows, or which toast it shows before it finishes. Each test
 * builds the activity and idles through TestSupport until that outcome appears, because routing
 * waits on replies from TestSupport's server. launch() is the shared step: it gets the server,
 * runs the splash until an activity start is queued, checks the splash finishes, and returns that
 * intent. Shared preferences and the server's state carry over between launches and posts in one
 * test, so their order decides each route.
 */
package com.lorrilix.nexgtv.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.den.ActivityDenOTP;
import com.lorrilix.nexgtv.den.ActivityVCId;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The splash is expected to finish as soon as it starts its next screen, so a splash still
     * running here fails the test.
     */
    private static Intent launch() {
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it after the wait.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchRegistersAndOpensTheIntroOnce() {
        // With untouched preferences, the first launch goes to the intro and the registration
        // leaves a non-empty session id behind.
        Intent next = launch();
        assertEquals(AppintroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppSharedPrefrence.getString(RuntimeEnvironment.getApplication(),
                AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID).length() > 0);
        // A second launch reads the same preferences and goes to ActivityVCId, so the intro is
        // shown only once.
        assertEquals(ActivityVCId.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void laterLaunchesRouteByTheLinkState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A first_time count of 2 makes even this first launch skip the intro and route by link
        // state.
        AppSharedPrefrence.putCount(context, "first_time", 2);
        assertEquals(ActivityVCId.class.getName(), launch().getComponent().getClassName());
        String session = AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID);
        String device = AppUtils.getDeviceId(context) + "_DEN";
        // The VC number is given a device limit, then check_vc_id is posted for this session and
        // device; the next launch routes to ActivityDenOTP with CODE "212".
        TestSupport.server().setDeviceLimit("100200300402", 1000);
        TestSupport.post("check_vc_id", session, "vcnumber", "100200300402", "device_id", device);
        Intent otp = launch();
        assertEquals(ActivityDenOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals("212", otp.getStringExtra("CODE"));
        // densigup is answered with the OTP the server last issued for the number, which completes
        // the link, so the next launch opens MainActivity.
        TestSupport.post("densigup", session, "vcnumber", "100200300402", "device_id", device,
                "otp", TestSupport.server().lastOtp("100200300402"));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void newerBuildShowsTheUpdateDialogAndCancelContinues() {
        Context context = RuntimeEnvironment.getApplication();
        // Versions compare segment by segment: 1.10 is older than 2.0.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.10";
        // The finally block puts the reported build back to "1.0" so later tests see no newer
        // version.
        TestSupport.server().setBuildVersion("2.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A newer version of NexGTV is available.", shadowOf(dialog).getMessage().toString());
            assertEquals("NexGTV", shadowOf(dialog).getTitle().toString());
            // The neutral button dismisses the update, and startup goes on to the intro, since
            // preferences are fresh.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
            assertEquals(AppintroActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TestSupport.server().setBuildVersion("1.0");
        }
    }

    @Test
    public void forcedUpdateHasNoCancelAndBackCloses() {
        // The second argument marks the update as forced, which hides the neutral button; finally
        // clears both values.
        TestSupport.server().setBuildVersion("2.0", true);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
            // Cancelling the dialog acts as back; after the idle the splash is finishing and has
            // started nothing.
            dialog.cancel();
            TestSupport.idle(1500);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            TestSupport.server().setBuildVersion("1.0", false);
        }
    }

    @Test
    public void withoutConnectionItToastsAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as no connection, so the splash toasts and finishes before
        // any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(splash::isFinishing));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failedRegistrationIsRetriedTwiceThenGivesUp() {
        // With the server stopped every registration attempt fails, yet only one toast is shown
        // before the splash finishes.
        TestSupport.server().stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(TestSupport.idleUntil(splash::isFinishing));
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // server() is called again, as launch() does at its start, so later tests get a server
            // from it.
            TestSupport.server();
        }
    }

    @Test
    public void registrationAnsweredWithAnotherCodeIsRetriedThenGivesUp() {
        TestSupport.server().stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int i = 0; i < 3; i++) {
                // Error replies are fed straight to onResponse with the same second argument;
                // after the third the splash is already finishing without any idling.
                splash.onResponse("{\"error_code\":500,\"error_string\":\"Server error\"}", 1);
            }
            assertTrue(splash.isFinishing());
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
            TestSupport.idle(500);
        } finally {
            TestSupport.server();
        }
    }
}
