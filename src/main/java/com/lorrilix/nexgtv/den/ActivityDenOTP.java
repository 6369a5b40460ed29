/*
 * Collects the one-time password that completes a DEN sign-up and sends it to the server. onCreate
 * reads the cached profile for the user type and family, then picks the explanatory text from the
 * stored OTP message code, or from the family when no code is stored. On submit, checkValidation
 * copies the trimmed entry into a static field. serverHitOTPConfirmation sends that value to one
 * of two sign-up endpoints, and onResponse stores a successful reply as the new profile and opens
 * MainActivity. Static fields and setOtp let other code fill the field while the screen is between
 * onResume and onStop.
 */
package com.lorrilix.nexgtv.den;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDenOTP extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    private TextView otp_submit,otp_text;
    /**
     * Static so setOtp can reach the field without an instance; each onCreate replaces it with the
     * newest view.
     */
    private static EditText otp_edit;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Holds the last validated OTP; checkValidation writes it and serverHitOTPConfirmation reads
     * it.
     */
    private static String editTxtStr = "";
    private int MY_PERMISSIONS_REQUEST_READ_CONTACTS;
    /**
     * True between onResume and onStop; setOtp writes to the field only while it is set.
     */
    private static boolean isRunning;
    private String OTP_MESSAGE_PARENT = "";
    private String code = "";
    /**
     * denusertype decides which endpoint serverHitOTPConfirmation calls. It stays empty when the
     * profile lacks the field.
     */
    private String profileResponse, denusertype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_den_otp);
        initIds();
        initClickListners();
        progressDialog = new ProgressDialog(ActivityDenOTP.this);
        progressDialog.setMessage(getString(R.string.dialog_msg));

        profileResponse = AppSharedPrefrence.getString(ActivityDenOTP.this,  AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

        if (profileResponse != null) {
            JSONObject profileResponseObj = null;
            try {
                profileResponseObj = new JSONObject(profileResponse);
                // A missing result or denusertype key throws and is caught, which leaves
                // denusertype at its empty default.
                denusertype = profileResponseObj.getJSONObject("result").getString("denusertype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OTP_MESSAGE_PARENT = AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_PARENT);
        if (toolbar != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
            }
            toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
            toolbar.setTitle(getResources().getString(R.string.otp_screen));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a den_family of child or parent navigates back to ActivityVCId, and for
                    // any other family the click does nothing. Without a cached profile the screen
                    // simply closes.
                    if (profileResponse != null) {
                        JSONObject profileResponseObj = null;
                        try {
                            profileResponseObj = new JSONObject(profileResponse);

                            if (profileResponseObj.getJSONObject("result").getString("den_family").equals("child") ||
                                    profileResponseObj.getJSONObject("result").getString("den_family").equals("parent")){
                                startActivity(new Intent(ActivityDenOTP.this, ActivityVCId.class));
                                finish();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        finish();
                    }
                }
            });
        }

        try{
            code = AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE);

            // A stored code takes priority: 202 shows the child message and 210 the parent
            // message. Any other code leaves the text as the layout set it.
            if (code != null && code.length() > 0){
                if (AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE).equals("202")){

                    otp_text.setText(  AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CHILD));

                }else if (AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CODE).equals("210")){
                    otp_text.setText(  AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_PARENT));

                }

            }else {
                // Without a code, the family in the cached profile picks between the same two
                // messages, compared ignoring case. A malformed profile is caught below, and the
                // text stays unchanged.
                profileResponse = AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
                if (profileResponse != null && profileResponse.length() > 0) {
                    JSONObject profileResponseObj = new JSONObject(profileResponse);
                    denusertype = profileResponseObj.getJSONObject("result").getString("denusertype");
                    if (profileResponseObj.getJSONObject("result").getString("den_family").equalsIgnoreCase("child")) {
                        otp_text.setText(AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CHILD));

                    }else if (profileResponseObj.getJSONObject("result").getString("den_family").equalsIgnoreCase("parent")) {
                        otp_text.setText(AppSharedPrefrence.getString(ActivityDenOTP.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_PARENT));
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initIds() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        otp_submit = (TextView) findViewById(R.id.otp_submit_btn);
        otp_text = (TextView) findViewById(R.id.otp_text_des);
        otp_edit = (EditText) findViewById(R.id.otp_text);
    }

    private void initClickListners() {
        otp_submit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back leads to ActivityVCId rather than to whatever screen was below this one.
        super.onBackPressed();
        startActivity(new Intent(ActivityDenOTP.this, ActivityVCId.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.otp_submit_btn:
                serverHitOTPConfirmation();
                break;
        }
    }

    private void serverHitOTPConfirmation() {

        // checkValidation must run first because it fills editTxtStr, which is sent as the otp
        // parameter.
        if (!checkValidation()) {
            return;
        }

        progressDialog.show();
        HashMap params = new HashMap<>();
        // The device id gets a _DEN suffix, so an id "abc" is sent as "abc_DEN".
        params.put("device_id", AppUtils.getDeviceId(ActivityDenOTP.this) + "_DEN");
        params.put("device_model", AppUtils.getDeviceName());
        params.put("plateform", "Android");
        params.put("catlogue", AppConstants.catID);
        params.put("os_version", "" + Build.VERSION.RELEASE);
        params.put("status", "firsttime");
        params.put("refresh", "false");

        String imei = AppUtils.getDeviceIMEI(ActivityDenOTP.this);
        // A null or blank IMEI is sent as an empty string, so the parameter is always present.
        if (imei == null || imei.trim().length() == 0)
            imei = "";
        params.put("imei", imei);
        // The same OTP session id is sent both as the sessionId parameter and as the authorization
        // header.
        params.put("sessionId", AppSharedPrefrence.getString(ActivityDenOTP.this,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        params.put("otp", editTxtStr);

        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", AppSharedPrefrence.getString(ActivityDenOTP.this,AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        headers.put("appinventiv", "lorrilix");

        // Broadband users are identified by the stored user id and use the broadband sign-up path.
        // Everyone else, including users with an empty type, sends the stored VC id to the other
        // path. Both requests pass response code 1, which onResponse handles as this confirmation.
        if (denusertype != null && denusertype.equalsIgnoreCase("broadband")){
            params.put("broadbanduserid", AppSharedPrefrence.getString(ActivityDenOTP.this,AppSharedPrefrence.PREF_KEY.USER_ID));
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DEN_BROADBAND_SIGNUP.path, params, headers,
                    this, "Opt", 1);
        }else {
            params.put("vcnumber", AppSharedPrefrence.getString(ActivityDenOTP.this,AppSharedPrefrence.PREF_KEY.VC_ID));
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DENSIGUP.path, params, headers,
                    this, "Opt", 1);
        }
    }

    @Override
    public void onResponse(String serverResponse, int responseFor) throws IOException {

        // A null or empty reply skips parsing, and the dialog is still dismissed at the end.
        if (serverResponse != null && !serverResponse.equals("")) {

            try {
                JSONObject object = new JSONObject(serverResponse);

                if (responseFor == 1) {
                    try {
                        // On 200 the whole reply replaces the cached profile, so later screens
                        // read the signed-up user from it. For 214 and every other code, only the
                        // server's error_string is shown, and the user stays here to retry.
                        if (object.getString("error_code").equalsIgnoreCase("200")) {
                            AppSharedPrefrence.putString(ActivityDenOTP.this,AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, serverResponse);
                            AppUtils.showToast(ActivityDenOTP.this, object.getString("error_string"));

                            Intent intent = new Intent(ActivityDenOTP.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else if (object.getString("error_code").equalsIgnoreCase("214")) {
                            AppUtils.showToast(ActivityDenOTP.this, object.getString("error_string"));

                        } else
                            AppUtils.showToast(ActivityDenOTP.this, object.getString("error_string"));

                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }else if (responseFor == 2) {
                    // Response code 2 with a 200 result opens ActivityDenContinue instead of
                    // MainActivity.
                    if (object.getString("error_code").equalsIgnoreCase("200")) {
                        startActivity(new Intent(ActivityDenOTP.this, ActivityDenContinue.class));
                        finish();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // isFinishing keeps the dialog from being touched after finish was called on success.
        if (!isFinishing())
            progressDialog.dismiss();

    }

    @Override
    public void onError(String error, int responseFor) {

        // A failed request only closes the progress dialog; no message is shown.
        if (!isFinishing())
            progressDialog.dismiss();

    }

    private boolean checkValidation() {

        // Trimming lets " 123456 " pass as six characters, while "12345" fails the length check
        // with the second message.
        editTxtStr = otp_edit.getText().toString().trim();

        if (editTxtStr == null || editTxtStr.length() == 0) {
            AppUtils.showToast(ActivityDenOTP.this, "Please enter your OTP");
            return false;
        } else if (editTxtStr.length() != 6) {
            AppUtils.showToast(ActivityDenOTP.this, "Please enter correct OTP");
            return false;
        }
        return true;
    }

    /**
     * The confirmation dialog cannot be dismissed by tapping outside it. Yes closes this screen,
     * and Cancel only closes the dialog.
     */
    private void askOnCloseApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDenOTP.this);
        builder.setMessage("Are you sure you want to exit?");
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();

            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * Lets other code fill in a received OTP while the screen is visible, and moves the cursor to
     * the end of the inserted text. Outside that window the value is dropped rather than kept for
     * later.
     */
    public static void setOtp(String otp) {
        if (editTxtStr != null && isRunning) {
            otp_edit.setText(otp);
            otp_edit.setSelection(otp.length());
        }
    }
}
