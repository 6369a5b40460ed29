/*
 * Tests the Firebase parts: the token service the splash starts, how it treats the server's
 * replies, and the notifications MyFirebaseMessagingService builds from message data. Messages are
 * built as RemoteMessage from a Bundle and passed straight to onMessageReceived, and notifications
 * are read back from the shadow NotificationManager. A notification's tap intent is taken from its
 * PendingIntent and given to MainActivity, either as it starts or through newIntent while it runs.
 * playing then checks that the player shows the expected title.
 */
package com.lorrilix.nexgtv.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.SplashActivity;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application context used for strings, preferences and the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void splashStartsTokenServiceWhichStoresNoTokenWithoutGoogle() {
        TestSupport.server();
        // Only create runs, which is enough for the splash to ask for the service.
        Robolectric.buildActivity(SplashActivity.class).create();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // resolveService finds the service, so it is declared where the package manager can start
        // it.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        // Robolectric records a started service without running it, so the intent is handed to the
        // service here.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        TestSupport.idle(500);
        // Firebase runs for the configured project, but no token can come from Google's servers here.
        assertNull(AppSharedPrefrence.getString(app, PREF_KEY.DEVICE_TOKEN));
    }

    @Test
    public void tokenReplyOtherThan200KeepsTokenAndBadReplyOrErrorClearsIt() {
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class).create().get();
        AppSharedPrefrence.putString(app, PREF_KEY.DEVICE_TOKEN, "kept");
        // A reply whose error_code is not 200 leaves the stored token as it was.
        service.onResponse("{\"error_code\":\"220\",\"error_string\":\"Session expired\"}", 1);
        assertEquals("kept", AppSharedPrefrence.getString(app, PREF_KEY.DEVICE_TOKEN));
        // Text that is not JSON clears the token, as onError does below.
        service.onResponse("<html>", 1);
        assertNull(AppSharedPrefrence.getString(app, PREF_KEY.DEVICE_TOKEN));
        // The token is put back so that onError has one to clear.
        AppSharedPrefrence.putString(app, PREF_KEY.DEVICE_TOKEN, "kept");
        service.onError("timeout", 1);
        assertNull(AppSharedPrefrence.getString(app, PREF_KEY.DEVICE_TOKEN));
    }

    @Test
    public void pictureMessageShowsNotificationAndItsTapPlaysTheAsset() throws Exception {
        TestSupport.signIn();
        // An image URL in the data gives a notification with a picture.
        Notification n = receive("http://127.0.0.1:8089/image/320x180/push_frozen", "MOV001");
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("New tonight", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // getSavedIntent returns the intent the PendingIntent wraps, which carries the message's
        // push_id.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("7", tap.getStringExtra("push_id"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The asset counts as playing only when ll_player is visible and shows the asset's title.
        assertTrue(TestSupport.idleUntil(() -> playing(main, "Frozen Echo")));
    }

    @Test
    public void textMessageShowsBigTextAndItsTapPlaysInTheRunningMainScreen() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // An empty image gives no picture, and the alert becomes the big text instead.
        Notification n = receive("", "MOV002");
        assertEquals("Watch it now", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        // newIntent delivers the tap to the running activity rather than starting another one.
        main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(TestSupport.idleUntil(() -> playing(main.get(), "Lost Island")));
    }

    @Test
    public void laterMessageKeepsNothingOfAnEarlierOne() {
        TestSupport.server();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle first = new Bundle();
        first.putString("alert", "Watch it now");
        first.putString("image", "http://127.0.0.1:8089/image/320x180/push_frozen");
        first.putString("assetcode", "MOV001");
        // One service instance handles both messages, so any field it kept from the first would
        // show in the second.
        service.onMessageReceived(new RemoteMessage(first));
        Bundle later = new Bundle();
        later.putString("alert", "Service update tonight");
        // The later message has only an alert, with no title, image or asset code.
        service.onMessageReceived(new RemoteMessage(later));
        Notification n = null;
        // The loop keeps the last notification whose text is the later alert; if none matches, n
        // stays null and the next line throws.
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Service update tonight".contentEquals(shown.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                n = shown;
            }
        }
        assertEquals("Service update tonight", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        // The tap intent has no code extra, which shows the first message's MOV001 was not carried
        // over.
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("code"));
    }

    /**
     * Fills every message field, delivers the message to a new service, and asserts exactly one
     * notification is shown before returning it. image may be empty, and code serves as both the
     * asset code and the asset name.
     */
    private Notification receive(String image, String code) {
        Bundle data = new Bundle();
        data.putString("title", "New tonight");
        data.putString("alert", "Watch it now");
        data.putString("image", image);
        data.putString("assetcode", code);
        data.putString("asset_type", "movie");
        data.putString("asset_name", code);
        data.putString("push_id", "7");
        data.putString("push_date", "2026-12-12");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /**
     * Both checks must hold: ll_player is visible and tv_player_title equals the given title.
     */
    private static boolean playing(MainActivity main, String title) {
        return main.findViewById(R.id.ll_player).getVisibility() == View.VISIBLE
                && title.equals(((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
    }
}
