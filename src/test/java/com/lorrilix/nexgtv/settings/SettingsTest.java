/*
 * Robolectric tests that click the rows of the Settings fragment inside MainActivity, then build
 * whichever activity the click asked for from its captured intent and check what it shows and what
 * the server reached through TestSupport.post reports back. The static helpers split the work:
 * register stores a device session, openSettings and settings bring up and find the fragment,
 * clickAndWait clicks a row and returns the captured start, and the text overloads read a
 * TextView. Each test stores its session and preferences before openSettings, because MainActivity
 * is built and set up inside that helper. The notification failure test stops the shared server
 * and calls TestSupport.server() again in a finally block.
 */
package com.lorrilix.nexgtv.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.AboutUsActivity;
import com.lorrilix.nexgtv.activities.ActivationCodeActivity;
import com.lorrilix.nexgtv.activities.FAQActivity;
import com.lorrilix.nexgtv.activities.HelpActivity;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.MyRemindersActivity;
import com.lorrilix.nexgtv.activities.MySubscriptionActivity;
import com.lorrilix.nexgtv.activities.NumberValidation;
import com.lorrilix.nexgtv.activities.PrivacyActivity;
import com.lorrilix.nexgtv.activities.SignUpActivity;
import com.lorrilix.nexgtv.activities.Terms_ConditionsActivity;
import com.lorrilix.nexgtv.fragments.OfflineVideosFragment;
import com.lorrilix.nexgtv.fragments.SettingsFragment;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric simulates activities, fragments, dialogs and toasts on the JVM, so clicks and
 * started intents can be inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Registers this device as the given Android id with the stand-in and stores what Splash stores. */
    static String register(String androidId, boolean storeProfile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the id into Secure settings so app code reading ANDROID_ID sees the same value
        // that was registered.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        String reply = TestSupport.post("densigup", null, "device_id", androidId + "_DEN", "device_model", "robolectric");
        String session = new JSONObject(reply).getJSONObject("result").getString("sessionId");
        // Presets first_time to 2 next to the session id, so screens that read these keys find
        // them set before MainActivity starts.
        AppSharedPrefrence.putCount(context, "first_time", 2);
        AppSharedPrefrence.putString(context, PREF_KEY.OTP_SESSION_ID, session);
        // With storeProfile false, USER_PROFILE_INFO stays unset, and that is what makes the
        // profile row open sign-up.
        if (storeProfile) AppSharedPrefrence.putString(context, PREF_KEY.USER_PROFILE_INFO, reply);
        return session;
    }

    /** Opens Settings from the drawer, as the user does. */
    static MainActivity openSettings() {
        // setup() takes the activity through create, start and resume, so the drawer and content
        // frame exist on return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lv_drawer);
        // Position 7 of the drawer is the Settings entry. getChildAt(7) needs the drawer to have
        // laid out at least eight rows.
        drawer.performItemClick(drawer.getChildAt(7), 7, 7);
        // The fragment swap may not be done on return from the click, so this waits until the
        // fragment is in content_frame and its view has been created.
        assertTrue(TestSupport.idleUntil(() -> settings(main) != null && settings(main).getView() != null));
        return main;
    }

    static SettingsFragment settings(MainActivity main) {
        // Returns null while any other fragment occupies content_frame, which lets the wait above
        // poll safely.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof SettingsFragment ? (SettingsFragment) f : null;
    }

    static ShadowActivity.IntentForResult clickAndWait(MainActivity main, int row) {
        ShadowActivity shadow = shadowOf(main);
        // Drops starts recorded earlier, so the wait below sees only the start caused by this
        // click.
        shadow.clearNextStartedActivities();
        settings(main).getView().findViewById(row).performClick();
        // A one-element array lets the lambda store what it polled, since a local captured by a
        // lambda must be effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the start it returns and returns null until a
        // start has been recorded. The loop therefore stops at the first start after the click.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null));
        return started[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachInfoRowOpensItsPageServedByTheStandIn() throws Exception {
        TestSupport.signIn();
        MainActivity main = openSettings();
        // The three arrays are matched by index. For example, i = 4 clicks R.id.privacy, expects
        // Terms_ConditionsActivity, and expects BASE_URL + "page/terms".
        int[] rows = {R.id.about_us, R.id.faq, R.id.help, R.id.privacynew, R.id.privacy};
        Class<?>[] screens = {AboutUsActivity.class, FAQActivity.class, HelpActivity.class, PrivacyActivity.class, Terms_ConditionsActivity.class};
        String[] pages = {"about", "faq", "help", "privacy", "terms"};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = clickAndWait(main, rows[i]).intent;
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass turns Class<?> into Class<? extends Activity>, which buildActivity
            // requires. The captured intent is passed on, so the page receives the same extras.
            Activity page = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // Reads the last URL the page's PackWeb WebView was asked to load.
            String url = shadowOf((WebView) page.findViewById(R.id.PackWeb)).getLastLoadedUrl();
            assertEquals(AppConstants.BASE_URL + "page/" + pages[i], url);
        }
    }

    @Test
    public void notificationToggleIsSentAndStored() throws Exception {
        String session = TestSupport.signIn();
        // Stores a device token before Settings opens, so the toggle request has a token to send.
        AppSharedPrefrence.putString(RuntimeEnvironment.getApplication(), PREF_KEY.DEVICE_TOKEN, "token-9");
        MainActivity main = openSettings();
        ToggleButton toggle = settings(main).getView().findViewById(R.id.toggleButton1);
        // The toggle starts checked, so a single click turns notifications off.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Waits until isNotification holds "0", which is written only after the request completes.
        assertTrue(TestSupport.idleUntil(() -> "0".equals(AppSharedPrefrence.getString(main, "isNotification"))));
        assertEquals(main.getString(R.string.notification_setting), ShadowToast.getTextOfLatestToast());
        // Asks the server for the device record with the same session, confirming the off state
        // reached the server and not just the preferences.
        assertEquals("0", new JSONObject(TestSupport.post("update_device_token", session)).getJSONObject("result").getString("notification_status"));
    }

    @Test
    public void notificationToggleTurnsBackWhenTheServerCantBeReached() throws Exception {
        TestSupport.signIn();
        AppSharedPrefrence.putString(RuntimeEnvironment.getApplication(), PREF_KEY.DEVICE_TOKEN, "token-9");
        MainActivity main = openSettings();
        ToggleButton toggle = settings(main).getView().findViewById(R.id.toggleButton1);
        // Stops the server before the click, so the toggle's request cannot complete.
        TestSupport.server().stop();
        try {
            toggle.performClick();
            // The toggle must return to checked on its own once the request fails.
            assertTrue(TestSupport.idleUntil(toggle::isChecked));
            assertEquals(main.getString(R.string.notification_not_setting), ShadowToast.getTextOfLatestToast());
            // Expects an empty string rather than the "0" written on success, so a failed request
            // leaves the preference unwritten.
            assertEquals("", AppSharedPrefrence.getString(main, "isNotification"));
        } finally {
            // Sits in finally so it runs even when an assertion above fails.
            TestSupport.server();
        }
    }

    @Test
    public void profileRowWithoutAStoredProfileSignsUp() throws Exception {
        // No profile is stored, so the profile row takes the sign-up path.
        String session = register("signup9", false);
        MainActivity main = openSettings();
        ShadowActivity.IntentForResult started = clickAndWait(main, R.id.my_profile);
        // The sign-up intent carries screen = "LT".
        assertEquals("LT", started.intent.getStringExtra("screen"));
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
        ((EditText) signUp.findViewById(R.id.et_name)).setText("Nila");
        ((EditText) signUp.findViewById(R.id.et_email)).setText("nila@example.com");
        ((EditText) signUp.findViewById(R.id.et_dob)).setText("05 March 1990");
        // fl_go_to_next submits the form. The test then waits for the activity to finish with
        // RESULT_OK.
        signUp.findViewById(R.id.fl_go_to_next).performClick();
        assertTrue(TestSupport.idleUntil(signUp::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // The profile that sign-up stored in preferences now carries the entered first name.
        assertEquals("Nila", new JSONObject(AppSharedPrefrence.getString(signUp, PREF_KEY.USER_PROFILE_INFO)).getJSONObject("result").getString("first_name"));
        // Sends densigup again with this session and the same device id to read the server's
        // record. The date entered as "05 March 1990" must come back as "1990 03 05", in year,
        // month, day order.
        JSONObject stored = new JSONObject(TestSupport.post("densigup", session, "device_id", "signup9_DEN")).getJSONObject("result");
        assertEquals("Nila", stored.getString("first_name"));
        assertEquals("1990 03 05", stored.getString("dob"));
    }

    @Test
    public void subscriptionsListAndUnsubscribe() throws Exception {
        String session = TestSupport.signIn();
        // Records two payments for this session, so the subscription list has two rows: PK_BASIC
        // and the Google pack.
        TestSupport.server().recordPayment(session, "PK_BASIC");
        TestSupport.server().recordPayment(session, AppConstants.googlePackId);
        MainActivity main = openSettings();
        // This intent is built here to start the screen. The click's own intent is only checked by
        // its class name below.
        Intent intent = new Intent(main, MySubscriptionActivity.class);
        settings(main).getView().findViewById(R.id.my_subscription).performClick();
        // getNextStartedActivity removes what it returns, so each poll consumes one recorded start
        // until the MySubscriptionActivity one appears.
        assertTrue(TestSupport.idleUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MySubscriptionActivity.class.getName());
        }));
        MySubscriptionActivity screen = Robolectric.buildActivity(MySubscriptionActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_items);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Row 1 is the Google pack. Passing null as convertView inflates a fresh row view that is
        // not attached to the list.
        android.view.View google = list.getAdapter().getView(1, null, list);
        assertEquals("Premium: all channels, shows and VoD", text(google, R.id.access));
        assertEquals("Validity : 30 Days", text(google, R.id.tv_validity));
        // Unsubscribing the Google pack needs no confirmation: the list drops to one row straight
        // away. The basic pack, below, asks first.
        google.findViewById(R.id.tv_unsubscribe).performClick();
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1));
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Basic: free channels in HD", text(row, R.id.access));
        row.findViewById(R.id.tv_unsubscribe).performClick();
        // The latest dialog is the confirmation opened by the click above. Pressing its positive
        // button sends the unsubscribe.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> text(screen, R.id.tv_empty).equals(screen.getString(R.string.ob_no_subscription))));
        // The server reports no packs left for the session after both unsubscribes.
        assertEquals(0, new JSONObject(TestSupport.post("subscribe_pack", session)).getJSONArray("result").length());
    }

    /**
     * Overload for views such as adapter rows, which are not found through an activity.
     */
    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void unverifiedNumberGoesThroughNumberValidationAndBackToTheFragment() throws Exception {
        // The stored profile lets the rows go past sign-up, while the number is still unverified.
        register("novalid9a", true);
        MainActivity main = openSettings();
        // Each pass clicks one row, goes through NumberValidation, and then expects the screen
        // that row leads to.
        for (int row : new int[]{R.id.my_subscription, R.id.tv_activation}) {
            // Registers a new device before the activation row, so that row also meets an
            // unverified session and not the one the first pass validated.
            if (row == R.id.tv_activation) register("novalid9b", true);
            ShadowActivity.IntentForResult started = clickAndWait(main, row);
            // The row is told apart by request code: 2001 for subscriptions, 2011 for activation.
            assertEquals(row == R.id.my_subscription ? 2001 : 2011, started.requestCode);
            assertEquals(NumberValidation.class.getName(), started.intent.getComponent().getClassName());
            NumberValidation validation = Robolectric.buildActivity(NumberValidation.class, started.intent).setup().get();
            ((EditText) validation.findViewById(R.id.et_mobile)).setText("9830011111");
            // tv_operator opens a single-choice dialog. Item 1 is picked and confirmed, and the
            // field must then read "Jio".
            validation.findViewById(R.id.tv_operator).performClick();
            // Lets the operator dialog be shown before it is fetched as the latest dialog.
            TestSupport.idle(100);
            AlertDialog operators = (AlertDialog) ShadowDialog.getLatestDialog();
            operators.getListView().performItemClick(null, 1, 1);
            operators.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(TestSupport.idleUntil(() -> text(validation, R.id.tv_operator).equals("Jio")));
            validation.findViewById(R.id.btn_submit).performClick();
            assertTrue(TestSupport.idleUntil(validation::isFinishing));
            assertEquals(Activity.RESULT_OK, shadowOf(validation).getResultCode());
            // Delivers the validation result back to MainActivity as the system would after
            // finish. The fragment then starts the screen the row was for.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
            Class<?> next = row == R.id.my_subscription ? MySubscriptionActivity.class : ActivationCodeActivity.class;
            assertTrue(TestSupport.idleUntil(() -> {
                Intent i = shadowOf(main).getNextStartedActivity();
                return i != null && i.getComponent().getClassName().equals(next.getName());
            }));
        }
    }

    @Test
    public void activationCodeIsRefusedByTheStandIn() throws Exception {
        TestSupport.signIn();
        MainActivity main = openSettings();
        ShadowActivity.IntentForResult started = clickAndWait(main, R.id.tv_activation);
        // For a signed-in session, the activation row goes straight to ActivationCodeActivity with
        // request code 10203 instead of through validation.
        assertEquals(10203, started.requestCode);
        ActivationCodeActivity screen = Robolectric.buildActivity(ActivationCodeActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("NEXG2024");
        screen.findViewById(R.id.btn_continue).performClick();
        // The server rejects this code. The toast carries its message, and the screen stays open.
        assertTrue(TestSupport.idleUntil(() -> "This activation code is not valid".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void remindersListAndOfflineVideosPlaceholder() throws Exception {
        String session = TestSupport.signIn();
        // Takes the first channel from live_tv_channel, fetches that channel's EPG, and keeps the
        // first programme.
        JSONObject programme = new JSONObject(TestSupport.post("live_tv_epg", session, "channel_code",
                new JSONObject(TestSupport.post("live_tv_channel", session)).getJSONArray("result").getJSONObject(0).getString("channel_code")))
                .getJSONArray("result").getJSONObject(0);
        // Sets a reminder for that programme on the server before Settings opens, so the reminders
        // screen loads exactly one row.
        TestSupport.post("reminder", session, "epg_id", programme.getString("_id"));
        MainActivity main = openSettings();
        ShadowActivity.IntentForResult started = clickAndWait(main, R.id.my_remindres);
        // The reminders row starts its screen with request code 778.
        assertEquals(778, started.requestCode);
        MyRemindersActivity reminders = Robolectric.buildActivity(MyRemindersActivity.class, started.intent).setup().get();
        ListView list = reminders.findViewById(R.id.lv_items);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals(programme.getString("title"), text(list.getAdapter().getView(0, null, list), R.id.title));

        ListView drawer = main.findViewById(R.id.lv_drawer);
        // Drawer position 5 replaces the content with OfflineVideosFragment, whose title and view
        // are checked below.
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        assertTrue(TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OfflineVideosFragment));
        assertEquals(main.getString(R.string.offline_videos), text(main, R.id.tv_title));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
    }
}
