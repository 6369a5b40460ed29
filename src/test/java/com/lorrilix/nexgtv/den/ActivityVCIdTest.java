/*
 * Tests the VC id screen for cable and broadband accounts, and holds helpers that the OTP and
 * device-limit tests reuse. open registers through TestSupport and builds the screen, type fills
 * an EditText by id, and started waits for the next activity the screen starts and takes it. A new
 * cable account shows down_layout for name, address, pin and mobile, and a new broadband user
 * shows down_layout_Broadband for a mobile. Each submit opens ActivityDenOTP with CODE "210" and
 * an OTP recorded for that mobile. An unknown VC id gets the server's message.
 */
package com.lorrilix.nexgtv.den;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityVCIdTest {

    static ActivityVCId open() throws Exception {
        // TestSupport.register() is called before the activity is built, so it is done by the time
        // onCreate runs.
        TestSupport.register();
        return Robolectric.buildActivity(ActivityVCId.class).setup().get();
    }

    static void type(ActivityVCId screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * peekNextStartedActivity only looks, so the wait leaves the intent queued;
     * getNextStartedActivity then removes it, and a second call would return the next start or
     * null.
     */
    static Intent started(ActivityVCId screen) {
        assertTrue(TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void newCableAccountFillsDetailsThenGoesToOtp() throws Exception {
        ActivityVCId screen = open();
        type(screen, R.id.vcid_editText, "100200300401");
        screen.findViewById(R.id.check_VC_ID_btn).performClick();
        // The form counts as shown only once down_layout is VISIBLE, so the test waits for the
        // check's reply instead of reading the view at once.
        assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.down_layout).getVisibility() == View.VISIBLE));
        type(screen, R.id.name_txt, "Anil");
        type(screen, R.id.address_txt, "7 Hill Road");
        type(screen, R.id.pin_txt, "560001");
        type(screen, R.id.mobile_txt, "9900000401");
        screen.findViewById(R.id.submit_btn).performClick();
        Intent otp = started(screen);
        assertEquals(ActivityDenOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals("210", otp.getStringExtra("CODE"));
        assertNotNull(TestSupport.server().lastOtp("9900000401"));
    }

    @Test
    public void unknownVcIdGetsTheServersMessage() throws Exception {
        ActivityVCId screen = open();
        type(screen, R.id.vcid_editText, "100200300499");
        screen.findViewById(R.id.check_VC_ID_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Invalid VC number".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal down_layout is still GONE, so no details form is offered for an
        // unknown id.
        assertEquals(View.GONE, screen.findViewById(R.id.down_layout).getVisibility());
    }

    @Test
    public void newBroadbandUserGivesMobileThenGoesToOtp() throws Exception {
        ActivityVCId screen = open();
        // The broadband radio button is clicked first, and the user id field and its check button
        // are then used in place of the VC id ones.
        screen.findViewById(R.id.radioButtonBroad).performClick();
        type(screen, R.id.userid_editText, "BB7001");
        screen.findViewById(R.id.check_USER_ID_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> screen.findViewById(R.id.down_layout_Broadband).getVisibility() == View.VISIBLE));
        type(screen, R.id.mob_txt, "9900007001");
        screen.findViewById(R.id.submit_btn_broadband).performClick();
        Intent otp = started(screen);
        assertEquals(ActivityDenOTP.class.getName(), otp.getComponent().getClassName());
        assertEquals("210", otp.getStringExtra("CODE"));
        // The broadband user id ends up in preferences under USER_ID.
        assertEquals("BB7001", AppSharedPrefrence.getString(screen, AppSharedPrefrence.PREF_KEY.USER_ID));
        assertNotNull(TestSupport.server().lastOtp("9900007001"));
    }
}
