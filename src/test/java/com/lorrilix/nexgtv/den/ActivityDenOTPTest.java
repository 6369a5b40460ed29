/*
 * Drives the OTP screen that follows a VC id check, with the activities run by Robolectric.
 * otpScreen checks a VC id on the VC id screen, takes the intent that screen starts and builds
 * ActivityDenOTP from it, and submit types a code and presses the submit button. One test sends
 * the code TestSupport.server() recorded for the VC id and expects MainActivity plus a stored
 * profile. The other sends an empty code and then a wrong one, and expects a toast each time and
 * no navigation.
 */
package com.lorrilix.nexgtv.den;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDenOTPTest {

    /** Checks the registered VC id on the VC id screen and opens the OTP screen it starts. */
    private static ActivityDenOTP otpScreen() throws Exception {
        // setDeviceLimit is given 1000 for the same VC id that is typed below, before the check
        // runs.
        TestSupport.server().setDeviceLimit("100200300402", 1000);
        ActivityVCId vc = ActivityVCIdTest.open();
        ActivityVCIdTest.type(vc, R.id.vcid_editText, "100200300402");
        vc.findViewById(R.id.check_VC_ID_btn).performClick();
        // started waits for and removes the intent the VC id screen starts, and setup takes the
        // OTP screen through create, start and resume.
        return Robolectric.buildActivity(ActivityDenOTP.class, ActivityVCIdTest.started(vc)).setup().get();
    }

    private static void submit(ActivityDenOTP screen, String otp) {
        ((EditText) screen.findViewById(R.id.otp_text)).setText(otp);
        screen.findViewById(R.id.otp_submit_btn).performClick();
    }

    @Test
    public void rightOtpStoresTheProfileAndOpensTheMainScreen() throws Exception {
        ActivityDenOTP screen = otpScreen();
        assertTrue(((TextView) screen.findViewById(R.id.otp_text_des)).getText().toString().startsWith("Please enter the OTP"));
        // The code the server last recorded for this VC id is the right one, so this submission
        // should be accepted.
        submit(screen, TestSupport.server().lastOtp("100200300402"));
        assertTrue(TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The profile is stored as a JSON string under USER_PROFILE_INFO, and its result object
        // carries the fields checked below.
        JSONObject profile = new JSONObject(AppSharedPrefrence.getString(screen, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO));
        assertEquals("1", profile.getJSONObject("result").getString("isdenuseractive"));
        assertEquals("Asha", profile.getJSONObject("result").getString("first_name"));
    }

    @Test
    public void wrongOrEmptyOtpIsRefused() throws Exception {
        ActivityDenOTP screen = otpScreen();
        submit(screen, "");
        assertEquals("Please enter your OTP", ShadowToast.getTextOfLatestToast());
        String right = TestSupport.server().lastOtp("100200300402");
        // If the right code is "000000" the wrong one is "111111", otherwise it is "000000", so
        // the submitted code never matches.
        submit(screen, right.equals("000000") ? "111111" : "000000");
        assertTrue(TestSupport.idleUntil(() -> "Invalid OTP, please try again".equals(ShadowToast.getTextOfLatestToast())));
        // The refused code leaves the screen open, and getNextStartedActivity returns null because
        // no start was recorded.
        assertFalse(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
