/*
 * Robolectric tests for the cable and broadband profile screens reached from Settings. openProfile
 * starts whichever screen Settings asks for, and stored() reads the server's copy of the profile,
 * so each test compares the screen, the server and toasts. The same edit frame is clicked to enter
 * edit mode and again to save; a finished save disables the fields, which is what the tests wait
 * for. pickPhoto answers the gallery request and then runs the crop screen the app starts, and the
 * @After step blanks the sample account's PIN so the age gates in other tests start without one.
 */
package com.lorrilix.nexgtv.settings;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.TestSupport;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.MyProfileActivity;
import com.lorrilix.nexgtv.activities.MyProfileActivityBroadband;
import com.lorrilix.nexgtv.den.ActivityDenOTPForProfileChange;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /** Opens "My profile" from Settings and starts the screen it asks for. */
    private static Activity openProfile() {
        // Settings' "My profile" click starts a screen, and that intent decides which profile
        // activity is built below.
        MainActivity main = SettingsTest.openSettings();
        Intent intent = SettingsTest.clickAndWait(main, R.id.my_profile).intent;
        // A class name ending in "Broadband" selects the broadband screen, and any other name
        // selects the cable one.
        Class<? extends Activity> screen = intent.getComponent().getClassName().endsWith("Broadband")
                ? MyProfileActivityBroadband.class : MyProfileActivity.class;
        // Passing the same intent gives the built screen the extras Settings put in it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The profile the stand-in keeps for this device. */
    private static JSONObject stored(String androidId) {
        try {
            // The profile is looked up by the device id with "_DEN" appended, and the answer's
            // "result" object is returned.
            return new JSONObject(TestSupport.post("densigup", null, "device_id", androidId + "_DEN")).getJSONObject("result");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void edit(Activity a) {
        // While viewing, a click enters edit mode; while editing, it tries to save, and a save
        // that passes the checks disables the fields again.
        a.findViewById(R.id.profile_edit_frame).performClick();
    }

    /** Picks a generated picture from the gallery and lets the crop screen the app starts crop it, or cancel. */
    private static void pickPhoto(Activity profile, boolean save) throws Exception {
        // Tapping the photo opens a chooser, and its gallery entry starts a pick for a result.
        profile.findViewById(R.id.profile_image).performClick();
        profile.findViewById(R.id.tv_gallery).performClick();
        ShadowActivity shadow = shadowOf(profile);
        File picked = File.createTempFile("picked", ".png");
        // A 200 by 160 single-colour PNG in a temp file stands as the gallery pick, returned as a
        // file URI.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request that the app queued with the picked file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop screen is built from the class named in the app's intent, so the test needs no
        // compile-time reference to it.
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup().get();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A cancelled crop writes nothing, so the output stream is registered only when saving.
        if (output != null && save) {
            // Robolectric's content resolver drops what is written to a file uri; a device writes the file.
            shadowOf(cropper.getContentResolver()).registerOutputStream(output, new FileOutputStream(output.getPath()));
        }
        // The crop button is found by its id or, failing that, by its label.
        click(cropper.getWindow().getDecorView(), save ? R.id.btn_crop_save : R.id.btn_crop_cancel, save ? "Crop" : "Cancel");
        ShadowActivity cropShadow = shadowOf(cropper);
        // Passes the crop screen's result code and intent back to the profile screen as its
        // activity result.
        shadow.receiveResult(crop, cropShadow.getResultCode(), cropShadow.getResultIntent());
    }

    private static boolean click(View v, int id, String label) {
        // Searches depth first and stops at the first view whose performClick returns true; a
        // match without a click listener lets the search go on.
        if (v.getId() == id || (v instanceof Button && label.contentEquals(((Button) v).getText()))) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), id, label)) return true;
        return false;
    }

    /** The photo view shows a picture other than the placeholder avatar. */
    private static boolean showsPhoto(Activity a) {
        // sameAs compares size and pixels, so only a bitmap that differs from the decoded
        // placeholder counts as a photo.
        Drawable shown = ((ImageView) a.findViewById(R.id.profile_image)).getDrawable();
        return shown instanceof BitmapDrawable && !((BitmapDrawable) shown).getBitmap()
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.user_avtar));
    }

    /** The pin code the profile needs is the field the age gates read as the PIN: the sample account's is left blank again. */
    @After
    public void blankTheSampleAccountsPin() throws Exception {
        // Runs after each test and posts an empty pin with the sample account's session.
        TestSupport.post("update_profile", SettingsTest.register("a402tv", false), "pin", "");
    }

    @Test
    public void cableProfileShowsTheStoredProfileAndSavesEdits() throws Exception {
        SettingsTest.register("a402tv", true);
        Activity profile = openProfile();
        JSONObject before = stored("a402tv");
        // The screen's fields start out filled from the stored profile.
        assertEquals(before.getString("first_name"), text(profile, R.id.profile_name));
        assertEquals(before.getString("mobile"), text(profile, R.id.et_phone_id));
        assertEquals(before.getString("vcnumber"), text(profile, R.id.et_vc_id));

        edit(profile);
        set(profile, R.id.et_pin, "700016");
        set(profile, R.id.et_address_id, "7 Mall Road, Kolkata");
        set(profile, R.id.et_email_id, "asha.v@example.com");
        profile.findViewById(R.id.et_birthday_value).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March since months are zero-based; the screen shows "05 March 1990" and the
        // stored dob is "1990 03 05", zero-padded.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> "05 March 1990".equals(text(profile, R.id.et_birthday_value))));
        edit(profile);
        // The address field turning disabled marks the end of the save.
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_address_id).isEnabled()));
        JSONObject after = stored("a402tv");
        assertEquals("7 Mall Road, Kolkata", after.getString("address"));
        assertEquals("asha.v@example.com", after.getString("email"));
        assertEquals("1990 03 05", after.getString("dob"));
    }

    @Test
    public void cablePhotoIsCroppedUploadedShownAndRemoved() throws Exception {
        SettingsTest.register("a402tv", true);
        Activity profile = openProfile();
        edit(profile);
        set(profile, R.id.et_pin, "700016");
        pickPhoto(profile, true);
        assertTrue(showsPhoto(profile));
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_address_id).isEnabled()));
        assertTrue(stored("a402tv").getString("user_image").contains("/photo/"));
        // The uploaded photo is served back as JPEG, starting with the bytes FF D8, although a PNG
        // was picked.
        try (InputStream in = new URL(stored("a402tv").getString("user_image")).openStream()) {
            byte[] jpeg = in.readAllBytes();
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        assertTrue(TestSupport.idleUntil(() -> showsPhoto(profile)));

        edit(profile);
        profile.findViewById(R.id.profile_image).performClick();
        // The cross removes the photo, and the next save clears user_image and brings the
        // placeholder back.
        profile.findViewById(R.id.tv_cross).performClick();
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_address_id).isEnabled()));
        assertEquals("", stored("a402tv").getString("user_image"));
        assertFalse(showsPhoto(profile));

        // A later save sends the removed photo no more, nor does a crop that was cancelled.
        edit(profile);
        // Saving right after entering edit mode must not send the removed photo again.
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_address_id).isEnabled()));
        assertEquals("", stored("a402tv").getString("user_image"));
        edit(profile);
        // A cancelled crop leaves no new photo, so user_image stays empty after the save.
        pickPhoto(profile, false);
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_address_id).isEnabled()));
        assertEquals("", stored("a402tv").getString("user_image"));
    }

    @Test
    public void cableChecksRefuseBadInputAndChildAccountsCantEdit() throws Exception {
        SettingsTest.register("a402tv", true);
        Activity profile = openProfile();
        // Kept so the test can restore the field and check that the server still holds it.
        String email = stored("a402tv").getString("email");
        edit(profile);
        set(profile, R.id.et_pin, "700016");
        set(profile, R.id.et_email_id, "asha@");
        edit(profile);
        // A refused email shows a toast and keeps the screen in edit mode.
        assertEquals("Please enter valid Email ID.", ShadowToast.getTextOfLatestToast());
        set(profile, R.id.et_email_id, email);
        set(profile, R.id.et_phone_id, "98300");
        edit(profile);
        assertEquals("Please enter a valid 10 digit Mobile Number.", ShadowToast.getTextOfLatestToast());
        TestSupport.idle(300);
        // After a fixed wait, the server still holds the original email, so nothing was saved.
        assertEquals(email, stored("a402tv").getString("email"));
        assertTrue(profile.findViewById(R.id.et_phone_id).isEnabled());

        // A child account gets no edit icon, and clicking the edit frame leaves its fields
        // disabled.
        SettingsTest.register("child9", false);
        TestSupport.signIn();
        Activity child = openProfile();
        assertEquals(View.GONE, child.findViewById(R.id.iv_edit).getVisibility());
        edit(child);
        assertFalse(child.findViewById(R.id.et_address_id).isEnabled());
    }

    @Test
    public void newMobileNeedsTheOtpBeforeItIsSaved() throws Exception {
        SettingsTest.register("a402tv", true);
        Activity profile = openProfile();
        // Adds a random five-digit part between 10000 and 99998 to give a ten-digit number that
        // differs from run to run.
        String mobile = "98300" + (10000 + (int) (Math.random() * 89999));
        edit(profile);
        set(profile, R.id.et_pin, "700016");
        set(profile, R.id.et_phone_id, mobile);
        edit(profile);
        ShadowActivity shadow = shadowOf(profile);
        Intent[] started = new Intent[1];
        // Saving a changed number starts the OTP screen instead of saving directly.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null));
        assertEquals(ActivityDenOTPForProfileChange.class.getName(), started[0].getComponent().getClassName());
        ActivityDenOTPForProfileChange otp = Robolectric.buildActivity(ActivityDenOTPForProfileChange.class, started[0]).setup().get();
        String right = TestSupport.server().lastOtp(mobile);
        set(otp, R.id.otp_text, right.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.otp_submit_btn).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Invalid OTP, please try again".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong OTP keeps the screen open and leaves the stored number unchanged.
        assertFalse(otp.isFinishing());
        assertNotEquals(mobile, stored("a402tv").getString("mobile"));
        set(otp, R.id.otp_text, right);
        otp.findViewById(R.id.otp_submit_btn).performClick();
        // The right OTP closes the screen, stores the number and shows it on the profile with the
        // field disabled.
        assertTrue(TestSupport.idleUntil(otp::isFinishing));
        assertEquals(mobile, stored("a402tv").getString("mobile"));
        assertEquals(mobile, text(profile, R.id.et_phone_id));
        assertFalse(profile.findViewById(R.id.et_phone_id).isEnabled());
    }

    @Test
    public void broadbandProfileSavesMobileAndPhoto() throws Exception {
        SettingsTest.register("b7002ph", true);
        Activity profile = openProfile();
        assertTrue(profile instanceof MyProfileActivityBroadband);
        JSONObject before = stored("b7002ph");
        // The broadband screen shows the broadband user id in the field the cable screen uses for
        // the address.
        assertEquals(before.getString("broadbanduserid"), text(profile, R.id.et_address_id));
        assertEquals(before.getString("mobile"), text(profile, R.id.et_phone_id));
        edit(profile);
        pickPhoto(profile, true);
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_phone_id).isEnabled()));
        assertTrue(stored("b7002ph").getString("user_image").contains("/photo/"));
        assertTrue(TestSupport.idleUntil(() -> showsPhoto(profile)));
        // A photo save leaves the stored mobile number unchanged.
        assertEquals(before.getString("mobile"), stored("b7002ph").getString("mobile"));

        // Once the photo is removed, saving again does not send it back.
        edit(profile);
        profile.findViewById(R.id.profile_image).performClick();
        profile.findViewById(R.id.tv_cross).performClick();
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_phone_id).isEnabled()));
        // A further save after the removal must not send the photo back.
        edit(profile);
        edit(profile);
        assertTrue(TestSupport.idleUntil(() -> !profile.findViewById(R.id.et_phone_id).isEnabled()));
        assertEquals("", stored("b7002ph").getString("user_image"));
    }

    @Test
    public void googleSignInStartsOnBothProfileScreensWithTheAccountPermission() {
        // The permission is granted up front so that the click leads to the sign-in request on
        // each screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        for (Class<? extends Activity> screen : Arrays.asList(MyProfileActivity.class, MyProfileActivityBroadband.class)) {
            // Both screens are built without an intent, outside Settings.
            Activity profile = Robolectric.buildActivity(screen).setup().get();
            profile.findViewById(R.id.fl_google_plus).performClick();
            // Each screen starts the sign-in for a result with request code 0.
            assertEquals(0, shadowOf(profile).getNextStartedActivityForResult().requestCode);
        }
    }
}
