/*
 * Tests removing a registered device when a VC id is at its limit, and how the continue screen
 * colors parts of its text. The first test goes from the VC id check to DenRegisterDeivceList and
 * clicks the first device. It confirms the removal on ActivityDeviceDeleteOTP with the OTP the
 * server recorded for the VC id, then reads ActivityDenContinue, whose button opens MainActivity.
 * The second test puts marked text in preferences and checks that the markers are dropped and the
 * marked part is colored. highlighted reads back the text under a given ForegroundColorSpan.
 */
package com.lorrilix.nexgtv.den;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLimitTest {

    /**
     * Returns the characters covered by the span at index span in the ForegroundColorSpan array.
     * The view's text must be Spanned and the index must exist, or a cast or index exception fails
     * the test.
     */
    private static String highlighted(TextView view, int span) {
        Spanned text = (Spanned) view.getText();
        Object[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        return text.subSequence(text.getSpanStart(spans[span]), text.getSpanEnd(spans[span])).toString();
    }

    @Test
    public void removingADeviceByOtpLetsThisOneIn() throws Exception {
        ActivityVCId vc = ActivityVCIdTest.open();
        ActivityVCIdTest.type(vc, R.id.vcid_editText, "100200300403");
        vc.findViewById(R.id.check_VC_ID_btn).performClick();
        DenRegisterDeivceList list = Robolectric.buildActivity(DenRegisterDeivceList.class, ActivityVCIdTest.started(vc)).setup().get();
        ListView devices = list.findViewById(R.id.lv_devices);
        assertEquals(2, devices.getAdapter().getCount());
        // The adapter items are maps, and the first one's device_model is the name the continue
        // text must report.
        String model = ((java.util.Map<?, ?>) devices.getAdapter().getItem(0)).get("device_model").toString();
        shadowOf(devices).performItemClick(0);
        // Read without waiting, so the item click's start has to be recorded at once.
        Intent next = shadowOf(list).getNextStartedActivity();
        ActivityDeviceDeleteOTP otp = Robolectric.buildActivity(ActivityDeviceDeleteOTP.class, next).setup().get();
        ((EditText) otp.findViewById(R.id.otp_text)).setText(TestSupport.server().lastOtp("100200300403"));
        otp.findViewById(R.id.otp_submit_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(otp).peekNextStartedActivity() != null));
        ActivityDenContinue done = Robolectric.buildActivity(ActivityDenContinue.class, shadowOf(otp).getNextStartedActivity()).setup().get();
        TextView text = done.findViewById(R.id.continue_text_des);
        assertTrue(text.getText().toString().startsWith(model + " has been removed."));
        // The first colored span covers the device model and the second covers the VC id.
        assertEquals(model, highlighted(text, 0));
        assertEquals("100200300403", highlighted(text, 1));
        done.findViewById(R.id.continue_submit_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continueTextMarkedToItsEndIsHighlighted() {
        AppSharedPrefrence.putString(org.robolectric.RuntimeEnvironment.getApplication(),
                AppSharedPrefrence.PREF_KEY.CONTINUE_TXT, "|Pixel! is removed from <BB7003>");
        // Built without an intent, so the text can only come from the CONTINUE_TXT preference.
        ActivityDenContinue done = Robolectric.buildActivity(ActivityDenContinue.class).setup().get();
        TextView text = done.findViewById(R.id.continue_text_des);
        assertEquals("Pixel is removed from BB7003", text.getText().toString());
        assertEquals("BB7003", highlighted(text, 1));
    }
}
