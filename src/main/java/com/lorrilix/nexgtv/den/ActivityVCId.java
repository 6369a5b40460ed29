/*
 * Screen where a user identifies a cable account by VC ID or a broadband account by user ID, then
 * submits sign-up details; the server's error_code decides whether it moves on to the OTP screen,
 * the registered-device list or the splash screen. On start, the cached profile JSON in shared
 * preferences picks the radio choice and decides which fields are filled and locked. The radio
 * listener later re-reads that same profile whenever the user switches mode. Each check or submit
 * click passes through onClick, runs a validation method that copies trimmed field text into the
 * String fields, and posts through ApiCall with a request id from 1 to 4. ApiCall answers through
 * onResponse or onError with that id, which picks the response branch, and those branches store
 * the values validation just captured. The progress dialog is shown before each request and
 * dismissed in the callbacks unless the activity is finishing.
 */
package com.lorrilix.nexgtv.den;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.SplashActivity;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the six action buttons and as the ApiResponseListener that
 * ApiCall answers, so every request and reply is routed by view id or request id inside this
 * class.
 */
public class ActivityVCId extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    /**
     * Sends the broadband sign-up; its cable counterpart is submit_Btn.
     */
    private TextView submit_btn_broadband;
    /**
     * Cable-side controls: check_VC_ID starts request 1, edit_Btn unlocks the VC ID field again,
     * and submit_Btn starts request 2.
     */
    private TextView check_VC_ID, edit_Btn, submit_Btn;
    /**
     * Broadband-side controls: check_USER_ID_btn starts request 3, and broadband_edit_btn unlocks
     * the user ID field again.
     */
    private TextView check_USER_ID_btn, broadband_edit_btn;
    /**
     * The two upper layouts hold the ID entry for each mode; the two lower layouts hold the
     * details form revealed once an ID is accepted or locked.
     */
    private LinearLayout upper_layout_cabel, upper_layout_broadband, downLayout, down_layout_Broadband;
    private EditText vcid_editText, name_txt_Ed, mobile_txt_Ed, pin_edit_txt, address_txt_Ed;
    private EditText email_id_txt_Ed, userid_editText, mob_txt;
    private RadioGroup radioGroup;
    private ProgressDialog progressDialog;
    /**
     * Read from the launching intent's extras in onCreate, with 0 when the key is absent.
     */
    private int CODE;
    /**
     * profileResponse holds the raw profile JSON last read from preferences and is refreshed
     * before each parse; edit_txt is the label that setTextColor styles on both edit buttons.
     */
    private String profileResponse, edit_txt = "Edit";
    /**
     * Filled by the validation methods and profile readers, then sent as request parameters;
     * mobleNoBroad is the mobile value used only by the broadband sign-up.
     */
    private String name_txt_Str, address_txt_Str, mobile_txt_Str, mobleNoBroad;
    /**
     * broadbandUserID starts empty and is overwritten by validation or by the profile's
     * broadbanduserid value.
     */
    private String email_id_txt_Str, vcId, pin_str, broadbandUserID = "";
    private View radiogroupLL;
    /**
     * Set from the profile's denusertype; only a case-insensitive "broadband" selects the
     * broadband path, and anything else is treated as cable.
     */
    private String denusertype="";
    private RadioButton radioButtonCab, radioButtonBroad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcid);
        // Loads the stored profile JSON; checkProfileData reads it again, so this first copy only
        // seeds the field.
        profileResponse = AppSharedPrefrence.getString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // Views must be bound before listeners are attached and before checkProfileData, which
        // sets text and visibility on them.
        initIds();
        initClickListners();

        // An intent started without extras returns null here, so the guard keeps CODE at its
        // default of 0.
        if (getIntent().getExtras() != null) {
            CODE = getIntent().getExtras().getInt("CODE", 0);
        }
        // Runs before the radio listener is attached, so the setChecked calls made while restoring
        // the profile do not trigger showBroadbandLayout or showCableLayout.
        checkProfileData();

        // Created once and reused by all four requests; the message comes from a string resource.
        progressDialog = new ProgressDialog(ActivityVCId.this);
        progressDialog.setMessage(getString(R.string.dialog_msg));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the two known button ids are handled; any other id leaves the layouts
                // unchanged.
                switch (checkedId) {
                    case R.id.radioButtonBroad:
                       showBroadbandLayout();
                        break;
                    case R.id.radioButtonCab:
                       showCableLayout();
                        break;
                }
            }
        });

    }

    /**
     * Switches the screen to broadband mode and re-reads the stored profile to decide how much to
     * pre-fill. The lower broadband form is shown and the ID locked only for a "parent" profile
     * whose denusertype is broadband; other profiles just see the user ID filled in.
     */
    private void showBroadbandLayout() {

        // Visibility changes happen before parsing, so the mode switch takes effect even when the
        // profile is empty or malformed.
        upper_layout_broadband.setVisibility(View.VISIBLE);
        upper_layout_cabel.setVisibility(View.GONE);
        downLayout.setVisibility(View.GONE);
        profileResponse = AppSharedPrefrence.getString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // An empty or absent profile skips all pre-filling and leaves the user ID field as typed.
        if (profileResponse != null && profileResponse.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);

                // getString throws when a key is missing; the catch below then ends the method,
                // and the views keep whatever state was set before the throw.
                denusertype = jsonObject.getJSONObject("result").getString("denusertype");

                broadbandUserID = jsonObject.getJSONObject("result").getString("broadbanduserid");

                // Case-insensitive match; for a cable profile nothing below runs, so the broadband
                // fields stay as they are.
                if (denusertype != null && denusertype.equalsIgnoreCase("broadband")) {
                    if (jsonObject.getJSONObject("result").getString("den_family").equals("parent")) {
                        showVisibilityForBroadbanduser();
                        // Exact-case comparison: a profile value of "Broadband" passes the outer
                        // test but lands in the else branch, which hides the details form and only
                        // fills the user ID.
                        if (jsonObject.getJSONObject("result").getString("denusertype").equals("broadband")) {
                            if (broadbandUserID != null) {
                                userid_editText.setText(broadbandUserID);
                            }
                            // Copies the profile mobile into the broadband mobile field so a
                            // returning parent user sees it pre-filled.
                            if (jsonObject.getJSONObject("result").getString("mobile") != null) {
                                mobile_txt_Str = jsonObject.getJSONObject("result").getString("mobile");
                                mob_txt.setText(mobile_txt_Str);
                            }


                        } else {
                            down_layout_Broadband.setVisibility(View.GONE);
                            if (broadbandUserID != null) {
                                userid_editText.setText(broadbandUserID);
                            }
                        }

                    } else {
                        down_layout_Broadband.setVisibility(View.GONE);
                        if (broadbandUserID != null) {
                            userid_editText.setText(broadbandUserID);
                        }

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Switches the screen to cable mode and pre-fills it from the stored profile. Only a "parent"
     * profile whose denusertype is exactly "cable" gets the details form shown and the VC ID
     * locked; any other profile hides the form and restores the last known vcId.
     */
    private void showCableLayout() {

        upper_layout_cabel.setVisibility(View.VISIBLE);
        upper_layout_broadband.setVisibility(View.GONE);
        down_layout_Broadband.setVisibility(View.GONE);
        // Re-read on every switch because the response handlers may have overwritten or cleared
        // this preference since onCreate.
        profileResponse = AppSharedPrefrence.getString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null && profileResponse.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getJSONObject("result").getString("den_family").equals("parent")) {
                    if (jsonObject.getJSONObject("result").getString("denusertype").equals("cable")) {
                        showVisibility();
                        // Unlike setProfileDataForParent, this branch reads neither mobile nor pin
                        // from the profile, so the mobile field gets whatever mobile_txt_Str
                        // already holds and the pin field is left as is.
                        vcId = jsonObject.getJSONObject("result").getString("vcnumber");
                        name_txt_Str = jsonObject.getJSONObject("result").getString("first_name");
                        address_txt_Str = jsonObject.getJSONObject("result").getString("address");
                        email_id_txt_Str = jsonObject.getJSONObject("result").getString("email");

                        if (vcId != null) {
                            vcid_editText.setText(vcId);
                        }
                        if (name_txt_Str != null) {
                            name_txt_Ed.setText(name_txt_Str);
                        }
                        if (address_txt_Str != null) {
                            address_txt_Ed.setText(address_txt_Str);
                        }
                        if (mobile_txt_Str != null) {
                            mobile_txt_Ed.setText(mobile_txt_Str);
                        }
                        if (email_id_txt_Str != null) {
                            email_id_txt_Ed.setText(email_id_txt_Str);
                        }



                        // Puts the VC section into its accepted state: check hidden, edit offered,
                        // details form open and the ID locked.
                        check_VC_ID.setVisibility(View.GONE);
                        edit_Btn.setVisibility(View.VISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        vcid_editText.setEnabled(false);

                    } else {
                        // Non-cable parent profile: the details form stays hidden, and vcId is
                        // reused from earlier reads, if any.
                        downLayout.setVisibility(View.GONE);
                        if (vcId != null) {
                            vcid_editText.setText(vcId);
                        }
                    }
                } else {
                    downLayout.setVisibility(View.GONE);
                    if (vcId != null) {
                        vcid_editText.setText(vcId);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds every view used elsewhere; the remaining methods assume these fields are non-null, so
     * this must run right after setContentView.
     */
    private void initIds() {
        check_VC_ID = findViewById(R.id.check_VC_ID_btn);
        edit_Btn = findViewById(R.id.edit_btn);
        // Indices 0 to 4 cover all four characters of "Edit", so the whole label is colored and
        // underlined.
        setTextColor(edit_Btn, edit_txt, 0, 4);
        submit_Btn = findViewById(R.id.submit_btn);
        vcid_editText = findViewById(R.id.vcid_editText);
        pin_edit_txt = findViewById(R.id.pin_txt);
        name_txt_Ed = findViewById(R.id.name_txt);
        address_txt_Ed = findViewById(R.id.address_txt);
        mobile_txt_Ed = findViewById(R.id.mobile_txt);
        email_id_txt_Ed = findViewById(R.id.email_id_txt);
        userid_editText = findViewById(R.id.userid_editText);
        mob_txt = findViewById(R.id.mob_txt);
        broadband_edit_btn = findViewById(R.id.broadband_edit_btn);
        setTextColor(broadband_edit_btn, edit_txt, 0, 4);
        check_USER_ID_btn = findViewById(R.id.check_USER_ID_btn);
        radioGroup = findViewById(R.id.radiogroup);
        submit_btn_broadband = findViewById(R.id.submit_btn_broadband);

        upper_layout_cabel = findViewById(R.id.upper_layout_cabel);
        upper_layout_broadband = findViewById(R.id.upper_layout_broadband);
        down_layout_Broadband = findViewById(R.id.down_layout_Broadband);

        downLayout = findViewById(R.id.down_layout);

        radioButtonCab = findViewById(R.id.radioButtonCab);
        radioButtonBroad = findViewById(R.id.radioButtonBroad);
        radiogroupLL = findViewById(R.id.radiogroupLL);

        // Cable entry is the default visible section until checkProfileData or the radio listener
        // changes it.
        upper_layout_cabel.setVisibility(View.VISIBLE);
        // Puts the cursor at the start of the name field and gives it focus when the screen opens.
        name_txt_Ed.setSelection(0);
        name_txt_Ed.requestFocus();
    }

    /**
     * Only the six action buttons are wired here; radio changes are handled by the listener set in
     * onCreate.
     */
    private void initClickListners() {
        check_VC_ID.setOnClickListener(this);
        edit_Btn.setOnClickListener(this);
        submit_Btn.setOnClickListener(this);
        check_USER_ID_btn.setOnClickListener(this);
        broadband_edit_btn.setOnClickListener(this);
        submit_btn_broadband.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Check and submit actions first test connectivity and show a toast when offline, so no
        // request is started and the progress dialog is never shown without a reply to close it.
        switch (v.getId()) {

            case R.id.check_VC_ID_btn:
                if (AppUtils.isInternetOn(ActivityVCId.this)) {
                    serverHitForVcIDCheck();
                } else {
                    AppUtils.showToast(ActivityVCId.this, getResources().getString(R.string.no_internet_connection));
                }
                break;
            case R.id.edit_btn:
                // Edit buttons need no network; they only reset the UI so a new ID can be checked.
                vc_ID_MakeEditable();
                break;
            case R.id.submit_btn:
                if (AppUtils.isInternetOn(ActivityVCId.this)) {
                    serverHitForDenSigup();
                } else {
                    AppUtils.showToast(ActivityVCId.this, getResources().getString(R.string.no_internet_connection));
                }
                break;
            case R.id.check_USER_ID_btn:
                if (AppUtils.isInternetOn(ActivityVCId.this)) {
                    serverHitForUserIDCheck();
                } else {
                    AppUtils.showToast(ActivityVCId.this, getResources().getString(R.string.no_internet_connection));

                }
                break;
            case R.id.broadband_edit_btn:
                userId_MakeEditable();
                break;
            case R.id.submit_btn_broadband:
                if (AppUtils.isInternetOn(ActivityVCId.this)) {
                    serverHitForDenSigupBroadbandUser();
                } else {
                    AppUtils.showToast(ActivityVCId.this, getResources().getString(R.string.no_internet_connection));

                }
                break;
        }
    }

    /**
     * Request 1: checkValidation stores the trimmed VC ID in vcId, which is then sent and later
     * saved by the response branch.
     */
    private void serverHitForVcIDCheck() {
        if (checkValidation()) {
            progressDialog.show();
            HashMap<String, String> header, params;
            params = new HashMap<>();
            params.put("vcnumber", vcId);
            // The device id gets a fixed "_DEN" suffix; the same suffix is used in all four
            // requests.
            params.put("device_id", AppUtils.getDeviceId(ActivityVCId.this) + "_DEN");
            // The OTP session id from preferences is sent both as a body parameter and as the
            // authorization header.
            params.put("sessionId", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // Request id 1 makes onResponse use the VC ID check branch.
            ApiCall.getInstance().makePostRequest(ActivityVCId.this, ApiConstants.API_ADDRESS.CHECK_VC_ID.path, params, header, ActivityVCId.this, "denSigup", 1);


        }
    }

    /**
     * Request 3: the broadband user ID captured by checkValidationForbroadbandUser is sent, and
     * onResponse handles the reply under id 3.
     */
    private void serverHitForUserIDCheck() {
        if (checkValidationForbroadbandUser()) {
            progressDialog.show();
            HashMap<String, String> header, params;
            params = new HashMap<>();
            params.put("broadbanduserid", broadbandUserID);
            params.put("device_id", AppUtils.getDeviceId(ActivityVCId.this) + "_DEN");
            params.put("sessionId", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            header = new HashMap<>();
            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makePostRequest(ActivityVCId.this, ApiConstants.API_ADDRESS.DEN_BROADBAND_USER_CHECK.path, params, header, ActivityVCId.this, "denSigup", 3);

        }
    }

    /**
     * Request 2: Validation copies every cable form field into the String fields before they are
     * put into the parameter map below.
     */
    private void serverHitForDenSigup() {
        if (Validation()) {
            progressDialog.show();
            HashMap<String, String> header, params;
            params = new HashMap<>();
            params.put("device_id", AppUtils.getDeviceId(ActivityVCId.this) + "_DEN");
            params.put("device_model", AppUtils.getDeviceName());
            params.put("plateform", "Android");
            params.put("catlogue", AppConstants.catID);
            // Concatenating with an empty string turns the release value into a plain String for
            // the map.
            params.put("os_version", "" + Build.VERSION.RELEASE);
            // status and refresh are fixed to "firsttime" and "false" for both sign-up requests.
            params.put("status", "firsttime");
            params.put("refresh", "false");
            params.put("first_name", name_txt_Str);
            params.put("address", address_txt_Str);
            params.put("pin", pin_str);
            params.put("email", email_id_txt_Str);
            params.put("mobile", mobile_txt_Str);
            params.put("vcnumber", vcId);
            params.put("sessionId", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            String imei = AppUtils.getDeviceIMEI(ActivityVCId.this);
            // A null or whitespace-only IMEI is sent as an empty string, so the parameter is
            // always present.
            imei = imei == null || imei.trim().length() == 0 ? "" : imei;
            params.put("imei", imei);


            header = new HashMap<>();
            header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            header.put("appinventiv", "lorrilix");
            ApiCall.getInstance().makePostRequest(ActivityVCId.this, ApiConstants.API_ADDRESS.DENSIGUP.path, params, header, ActivityVCId.this, "Opt", 2);
        }
    }

    /**
     * Request 4: ValidationForBroadbandUser fills mobleNoBroad and broadbandUserID, which are the
     * only user-specific values this sign-up sends besides device data.
     */
    private void serverHitForDenSigupBroadbandUser() {
        if (ValidationForBroadbandUser()) {
            progressDialog.show();
            HashMap<String, String> header, params;
            params = new HashMap<>();
            params.put("device_id", AppUtils.getDeviceId(ActivityVCId.this) + "_DEN");
            params.put("device_model", AppUtils.getDeviceName());
            params.put("plateform", "Android");
            params.put("catlogue", AppConstants.catID);
            params.put("os_version", "" + Build.VERSION.RELEASE);
            params.put("status", "firsttime");
            params.put("refresh", "false");
            params.put("mobile", mobleNoBroad);
            params.put("broadbanduserid", broadbandUserID);
            params.put("sessionId", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            String imei = AppUtils.getDeviceIMEI(ActivityVCId.this);
            // Same IMEI handling as the cable sign-up: null or blank becomes "".
            imei = imei == null || imei.trim().length() == 0 ? "" : imei;
            params.put("imei", imei);


            header = new HashMap<>();
            header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            header.put("appinventiv", "lorrilix");
            ApiCall.getInstance().makePostRequest(ActivityVCId.this, ApiConstants.API_ADDRESS.DEN_BROADBAND_SIGNUP.path, params, header, ActivityVCId.this, "Opt", 4);
        }
    }

    /**
     * Searches for any single character outside the ASCII letters and digits; for example "ab-1"
     * finds '-' and returns true, "ab12" returns false, and an empty string returns false.
     */
    private boolean checkAlphaNumeric(String s) {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");   // returns true when non alpha numerics found
        Matcher m = pattern.matcher(s);
        return m.find();
    }


    @Override
    public void onResponse(String response, int requestId) throws IOException {
        // A null or empty body is reported as a network error without parsing.
        if (response != null && !response.equalsIgnoreCase("")) {
            if (requestId == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A valid, unregistered VC ID: the stored profile is cleared and the details
                    // form is opened for sign-up.
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, "");
                        showVisibility();

                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("202")) {


                        // msg_string is optional; the inner catch lets a missing message skip only
                        // these two writes, and navigation to the OTP screen still happens.
                        try {
                            String msgString = jsonObject.getString("msg_string");
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CHILD, msgString);
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE, jsonObject.getString("error_code"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        // The whole response becomes the stored profile, so the OTP screen reads
                        // the server's result object through the same preference key.
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.VC_ID, vcId);
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        Intent in = new Intent(ActivityVCId.this, ActivityDenOTP.class);
                        // Passes the code as a String extra, whereas onCreate here reads CODE as
                        // an int.
                        in.putExtra("CODE", "202");
                        startActivity(in);
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("2121")) {
                        try {
                            String msgString = jsonObject.getJSONObject("profile").toString();
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, msgString);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.DEN_VC_ID_DEVICE_LIST_RESPONSE, response);
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.VC_ID, vcId);


                        startActivity(new Intent(ActivityVCId.this, DenRegisterDeivceList.class));
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("201")) {
                        AppSharedPrefrence.clearAllPrefs(ActivityVCId.this);
                        startActivity(new Intent(ActivityVCId.this, SplashActivity.class));
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("0201")) {

                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));


                    } else {
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                    }
                    // Dismissed inside the try, so a parse failure skips this call; the final
                    // isFinishing check below still closes the dialog.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (requestId == 2) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Cable sign-up replies: "200" only shows the server text, "210" moves to the
                    // OTP step, and every other code shows error_string.
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));


                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("210")) {


                        // As in request 1, a missing msg_string does not block the move to the OTP
                        // screen.
                        try {
                            String msgString = jsonObject.getString("msg_string");
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_PARENT, msgString);
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE, jsonObject.getString("error_code"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        // The VC number saved here comes from the server's result object, not from
                        // the field the user typed.
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.VC_ID, jsonObject.getJSONObject("result").getString("vcnumber"));

                        Intent in = new Intent(ActivityVCId.this, ActivityDenOTP.class);
                        in.putExtra("CODE", "210");

                        startActivity(in);
                        finish();

                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("214")) {

                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));




                    } else {

                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestId == 3) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "0100" means the broadband user ID may sign up: the form opens and the
                    // stored profile is cleared.
                    if (jsonObject.getString("error_code").equalsIgnoreCase("0100")) {
                        showVisibilityForBroadbanduser();
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, "");
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("202")) {

                        try {
                            String msgString = jsonObject.getString("msg_string");
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CHILD, msgString);
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE, jsonObject.getString("error_code"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }


                        // Saves the user ID from the server result under USER_ID, the broadband
                        // counterpart of VC_ID.
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_ID, jsonObject.getJSONObject("result").getString("broadbanduserid"));
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        Intent in = new Intent(ActivityVCId.this, ActivityDenOTP.class);
                        in.putExtra("CODE", "202");
                        startActivity(in);
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("2121")) {
                        try {
                            String msgString = jsonObject.getJSONObject("profile").toString();
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, msgString);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.DEN_VC_ID_DEVICE_LIST_RESPONSE, response);
                        // Here the locally captured broadbandUserID is saved, not the server value
                        // used in the "202" case.
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_ID, broadbandUserID);


                        startActivity(new Intent(ActivityVCId.this, DenRegisterDeivceList.class));
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("201")) {
                        AppSharedPrefrence.clearAllPrefs(ActivityVCId.this);
                        startActivity(new Intent(ActivityVCId.this, SplashActivity.class));
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("0201")) {

                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));

                    } else {
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestId == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Broadband sign-up mirrors request 2, but the "210" branch stores the
                    // broadbanduserid from the result instead of the VC number.
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {

                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));

                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("210")) {
                        try {
                            String msgString = jsonObject.getString("msg_string");
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_PARENT, msgString);
                            AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE, jsonObject.getString("error_code"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        AppSharedPrefrence.putString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_ID, jsonObject.getJSONObject("result").getString("broadbanduserid"));
                        Intent in = new Intent(ActivityVCId.this, ActivityDenOTP.class);
                        in.putExtra("CODE", "210");
                        startActivity(in);
                        finish();
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("214")) {
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                    } else {
                        AppUtils.showToast(ActivityVCId.this, jsonObject.getString("error_string"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Common dismissal for all four branches; skipped while finishing, because the
            // activity is already being closed after it started another screen.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        } else {
            AppUtils.showToast(ActivityVCId.this, "Network error. Please try again later.");
        }

    }

    @Override
    public void onError(String error, int requestId) {
        // Dismissing a dialog after the activity has begun finishing is avoided, matching
        // onResponse.
        if (!isFinishing()) {
            progressDialog.dismiss();
        }

        // Every request failure shows the same generic message, whatever the error text or request
        // id.
        AppUtils.showToast(ActivityVCId.this, "Network error. Please try again later.");

    }

    /**
     * Cable accepted-ID state: hides the mode radios and the check button, locks the VC ID field,
     * shows edit and opens the details form.
     */
    private void showVisibility() {
        radiogroupLL.setVisibility(View.GONE);
        check_VC_ID.setVisibility(View.GONE);
        // Both focusable and enabled are turned off so the locked ID can be neither typed into nor
        // focused; vc_ID_MakeEditable reverses both and also restores touch focus.
        vcid_editText.setFocusable(false);
        vcid_editText.setEnabled(false);
        edit_Btn.setVisibility(View.VISIBLE);
        downLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Broadband counterpart of showVisibility, applied to the user ID field and the broadband
     * details layout.
     */
    private void showVisibilityForBroadbanduser() {
        radiogroupLL.setVisibility(View.GONE);
        check_USER_ID_btn.setVisibility(View.GONE);
        userid_editText.setFocusable(false);
        userid_editText.setEnabled(false);
        broadband_edit_btn.setVisibility(View.VISIBLE);
        down_layout_Broadband.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the cable section to the entry state: the radios come back, the details fields are
     * blanked, and the VC ID unlocks so it has to be checked again.
     */
    private void vc_ID_MakeEditable() {
        radiogroupLL.setVisibility(View.VISIBLE);
        name_txt_Ed.setText("");
        mobile_txt_Ed.setText("");
        pin_edit_txt.setText("");
        address_txt_Ed.setText("");
        email_id_txt_Ed.setText("");

        // Swaps edit for check, because a changed ID must pass request 1 before the form reopens.
        edit_Btn .setVisibility(View.GONE);
        check_VC_ID.setVisibility(View.VISIBLE);
        downLayout.setVisibility(View.GONE);
        // setFocusableInTouchMode is needed as well as setFocusable so a tap can put the cursor
        // back into the field.
        vcid_editText.setFocusable(true);
        vcid_editText.setEnabled(true);
        vcid_editText.setClickable(true);
        vcid_editText.setFocusableInTouchMode(true);

    }

    /**
     * Broadband counterpart: only the mobile field is cleared, and the user ID text is kept so it
     * can be edited and rechecked.
     */
    private void userId_MakeEditable() {
        radiogroupLL.setVisibility(View.VISIBLE);
        mob_txt.setText("");
        broadband_edit_btn.setVisibility(View.GONE);
        check_USER_ID_btn.setVisibility(View.VISIBLE);
        down_layout_Broadband.setVisibility(View.GONE);
        userid_editText.setFocusable(true);
        userid_editText.setEnabled(true);
        userid_editText.setClickable(true);
        userid_editText.setFocusableInTouchMode(true);

    }

    /**
     * Builds a span over the index range from start up to, but not including, endIndex, colored
     * with the accent color and underlined, and sets it as the view's text. Indices past the
     * string length make setSpan throw.
     */
    public void setTextColor(TextView textView, String str, int startIndex, int endIndex) {
        Spannable spanText = new SpannableString(str);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colored range.
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mdtp_accent_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
        textView.setText(spanText);
    }

    @Override
    public void onBackPressed() {
        askOnCloseApp();
    }

    private void askOnCloseApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVCId.this);
        builder.setMessage("Are you sure you want to exit?");
        // Non-cancelable, so the back key or a tap outside cannot close the dialog; one of the two
        // buttons must be pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes finishes only this activity; the rest of the task's back stack is not
                // touched.
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Copies the trimmed VC ID field into vcId, which request 1 sends and the response branches
     * save. An empty value is rejected first; after that, length must be 12 to 16, so
     * "12345678901" (11) fails and "123456789012" (12) passes.
     */
    private boolean checkValidation() {
        vcId = vcid_editText.getText().toString().trim();

        if (!(vcId != null && vcId.length() != 0)) {
            AppUtils.showToast(this, "Please enter your VC ID");
            return false;
        }
        if (vcId.length() < 12 || vcId.length() > 16) {
            AppUtils.showToast(ActivityVCId.this, "Your VC ID must have twelve to sixteen characters.");
            return false;
        }
        return true;
    }

    /**
     * Only checks that the trimmed user ID is non-empty; no length or character rule applies, so
     * "a" is accepted.
     */
    private boolean checkValidationForbroadbandUser() {
        broadbandUserID = userid_editText.getText().toString().trim();
        if (!(broadbandUserID != null && broadbandUserID.length() != 0)) {
            AppUtils.showToast(this, "Please enter your Broadband User ID.");
            return false;
        }

        return true;
    }

    /**
     * Captures the broadband mobile and user ID, then requires exactly 10 mobile characters:
     * "98765" fails and a 10-character entry passes. No digit-only check is made here.
     */
    private boolean ValidationForBroadbandUser() {
        mobleNoBroad = mob_txt.getText().toString().trim();

        broadbandUserID = userid_editText.getText().toString().trim();

        if (mobleNoBroad.length() > 10 || mobleNoBroad.length() < 10) {
            AppUtils.showToast(ActivityVCId.this, "Please enter a valid 10 digit Mobile Number.");
            return false;
        }
        else if (broadbandUserID.trim().length() <= 0) {
            AppUtils.showToast(ActivityVCId.this, "Please enter your Broadband User ID.");
            return false;
        }


        return true;
    }

    /**
     * Copies every cable form field into its String field, then checks them in order, stopping at
     * the first failure with a toast and false. The order is name, address and pin present, then
     * the pin is exactly 6 characters, the mobile is exactly 10, and a non-empty email must match
     * isValidEmail. An empty email passes that step.
     */
    private boolean Validation() {
        name_txt_Str = name_txt_Ed.getText().toString().trim();
        address_txt_Str = address_txt_Ed.getText().toString().trim();
        mobile_txt_Str = mobile_txt_Ed.getText().toString().trim();
        email_id_txt_Str = email_id_txt_Ed.getText().toString().trim();
        vcId = vcid_editText.getText().toString().trim();
        pin_str = pin_edit_txt.getText().toString().trim();


        if (!(name_txt_Str != null && name_txt_Str.length() != 0)) {
            AppUtils.showToast(this, "Please enter your name");
            return false;
        } else if (!(address_txt_Str != null && address_txt_Str.length() != 0)) {
            AppUtils.showToast(this, "Please enter your address");
            return false;
        } else if (!(pin_str != null && pin_str.length() != 0)) {
            AppUtils.showToast(this, "Please enter your pin code");
            return false;
        }
        // The pin length is exact: "11000" (5) and "1100011" (7) both fail.
        if (pin_str.length() != 6) {
            AppUtils.showToast(ActivityVCId.this, "Please enter correct Pin Code");
            return false;
        }
        else if (mobile_txt_Str.length() > 10 || mobile_txt_Str.length() < 10) {
            AppUtils.showToast(ActivityVCId.this, "Please enter a valid 10 digit Mobile Number.");
            return false;
        } else if (email_id_txt_Str.length() > 0) {
            if (!isValidEmail(email_id_txt_Str)) {
                AppUtils.showToast(ActivityVCId.this, "Please enter valid Email ID.");
                return false;
            }
        } else if (email_id_txt_Str.length() < 0) {
            email_id_txt_Str = "";
        } else if (vcId.length() < 12 || vcId.length() > 16) {
            AppUtils.showToast(ActivityVCId.this, "Your VC ID must have twelve characters.");
            return false;
        }


        return true;
    }

    private boolean isValidEmail(String email) {

        Pattern pattern;
        Matcher matcher;
        // The pattern is compiled on every call; the caller uses it once per submit.
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Copies the current cable field texts into their String fields without validating them.
     */
    private void hideBroadbanduser() {
        name_txt_Str = name_txt_Ed.getText().toString().trim();
        address_txt_Str = address_txt_Ed.getText().toString().trim();
        mobile_txt_Str = mobile_txt_Ed.getText().toString().trim();
        email_id_txt_Str = email_id_txt_Ed.getText().toString().trim();
        vcId = vcid_editText.getText().toString().trim();
    }


    /**
     * Restores the screen from the stored profile: a den_family of "child" goes to
     * setProfileDataForChild, and any other value goes to setProfileDataForParent. A profile
     * without a result object throws at the first getJSONObject, is caught, and neither setter
     * runs, so the default cable layout from initIds stays.
     */
    private void checkProfileData() {
        profileResponse = AppSharedPrefrence.getString(ActivityVCId.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null && profileResponse.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                if (jsonObject.getJSONObject("result").getString("den_family").equals("child")) {
                    setProfileDataForChild(jsonObject);
                } else {
                    if (jsonObject.has("result")) {
                        setProfileDataForParent(jsonObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A child profile always ends up with the chosen ID locked and the details form hidden, so it
     * can view its linked ID but not submit a new sign-up from the lower form.
     */
    private void setProfileDataForChild(JSONObject jsonObject) {
        try {
            vcId = jsonObject.getJSONObject("result").getString("vcnumber");
            broadbandUserID = jsonObject.getJSONObject("result").getString("broadbanduserid");
            denusertype = jsonObject.getJSONObject("result").getString("denusertype");
            if (denusertype != null && denusertype.equalsIgnoreCase("broadband")) {
                // Checking the radio here does not call the mode listener, because onCreate
                // attaches it after checkProfileData.
                radioButtonBroad.setChecked(true);
                upper_layout_cabel.setVisibility(View.GONE);
                upper_layout_broadband.setVisibility(View.VISIBLE);
                // showVisibilityForBroadbanduser opens the lower form, so the next line hides it
                // again for children; the cable branch does the same with downLayout.
                showVisibilityForBroadbanduser();
                down_layout_Broadband.setVisibility(View.GONE);

                if (broadbandUserID != null) {
                    userid_editText.setText(broadbandUserID);
                }
            } else {
                radioButtonCab.setChecked(true);
                upper_layout_broadband.setVisibility(View.GONE);
                upper_layout_cabel.setVisibility(View.VISIBLE);
                showVisibility();
                downLayout.setVisibility(View.GONE);
                if (vcId != null) {
                    vcid_editText.setText(vcId);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parent restore: picks the mode from denusertype and pre-fills the fields. An empty
     * isdenuseractive leaves the radios and the ID open for a fresh check; any other value locks
     * the ID and opens the details form.
     */
    private void setProfileDataForParent(JSONObject jsonObject) {
        try {
            denusertype = jsonObject.getJSONObject("result").getString("denusertype");
            broadbandUserID = jsonObject.getJSONObject("result").getString("broadbanduserid");
            if (denusertype != null && denusertype.equalsIgnoreCase("broadband")) {
                radioButtonBroad.setChecked(true);

                upper_layout_cabel.setVisibility(View.GONE);
                upper_layout_broadband.setVisibility(View.VISIBLE);
                if (broadbandUserID != null) {
                    userid_editText.setText(broadbandUserID);
                }
                // JSONObject.getString throws on a missing key rather than returning null, so the
                // null test only matters when a non-null string comes back.
                if (jsonObject.getJSONObject("result").getString("mobile") != null) {
                    mobile_txt_Str = jsonObject.getJSONObject("result").getString("mobile");
                    mob_txt.setText(mobile_txt_Str);
                }
                // An empty activity flag means the user has not been activated yet
                if (jsonObject.getJSONObject("result").getString("isdenuseractive").equalsIgnoreCase("")) {
                    down_layout_Broadband.setVisibility(View.GONE);
                    radiogroupLL.setVisibility(View.VISIBLE);
                } else {
                    showVisibilityForBroadbanduser();
                }
            } else {
                radioButtonCab.setChecked(true);

                upper_layout_broadband.setVisibility(View.GONE);
                upper_layout_cabel.setVisibility(View.VISIBLE);
                // Same activation rule as the broadband branch, applied to the cable layouts.
                if (jsonObject.getJSONObject("result").getString("isdenuseractive").equalsIgnoreCase("")) {
                    downLayout.setVisibility(View.GONE);
                    radiogroupLL.setVisibility(View.VISIBLE);
                } else {
                    showVisibility();
                }


                // These reads run after the visibility choice, so a missing key throws into the
                // catch with the layout already decided but the fields not yet filled.
                vcId = jsonObject.getJSONObject("result").getString("vcnumber");
                name_txt_Str = jsonObject.getJSONObject("result").getString("first_name");
                address_txt_Str = jsonObject.getJSONObject("result").getString("address");
                email_id_txt_Str = jsonObject.getJSONObject("result").getString("email");
                mobile_txt_Str = jsonObject.getJSONObject("result").getString("mobile");
                // Unlike the broadband branch and showCableLayout, the cable parent restore also
                // fills the pin.
                pin_str = jsonObject.getJSONObject("result").getString("pin");
                if (vcId != null) {
                    vcid_editText.setText(vcId);
                }
                if (name_txt_Str != null) {
                    name_txt_Ed.setText(name_txt_Str);
                }
                if (address_txt_Str != null) {
                    address_txt_Ed.setText(address_txt_Str);
                }
                if (mobile_txt_Str != null) {
                    mobile_txt_Ed.setText(mobile_txt_Str);
                }
                if (email_id_txt_Str != null) {
                    email_id_txt_Ed.setText(email_id_txt_Str);
                }
                if (pin_str != null) {
                    pin_edit_txt.setText(pin_str);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The annotation marks this as API 23+ code, where runtime permissions and checkSelfPermission
     * exist.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkForPermission() {
        // Requests READ_SMS only when it is not granted yet; request code 1 is matched in
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_SMS}, 1);
            return;
        }
    }

    /**
     * Handles the answer to checkForPermission's request code 1; results for other codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty results array, which Android returns when the request is interrupted, is
            // reported as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "SMS Permission is Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "SMS Permission is not Granted", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
