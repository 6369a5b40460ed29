/*
 * Collects a six-digit OTP to confirm a profile update and sends it, along with the profile fields
 * from the launching intent, to the profile-update OTP endpoint. onCreate reads the extras, and
 * the submit button validates the input and posts it. onResponse or onError then passes the
 * server's answer to the static apiResponseListener and closes the screen. Static state links the
 * class to outside code: file switches the request to a multipart upload, and setOtp can fill the
 * input while the screen is in the foreground.
 */
package com.lorrilix.nexgtv.den;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDenOTPForProfileChange extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    /**
     * Static so that setOtp, which has no instance, can reach the field; it refers to the view of
     * the most recently created instance.
     */
    private static EditText otp_edit;
    private TextView otp_submit;
    private TextView otp_text;
    private String OTP_MESSAGE_PARENT = "";
    private String code = "";
    private String denusertype = "";
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private String profileResponse;
    /**
     * Holds the last validated OTP; checkValidation writes it and the request sends it as
     * updt_otp_profile.
     */
    private static String editTxtStr = "";
    /**
     * Receives the final result in onResponse and onError, so it must be assigned before a reply
     * arrives; while it is null the screen neither forwards nor closes.
     */
    public static ApiResponseListener apiResponseListener;
    /**
     * When non-null at submit time, the request goes out as a multipart upload carrying this file
     * instead of a plain post.
     */
    public static File file;
    /**
     * Taken from the launching intent (default 0) and handed back to apiResponseListener, separate
     * from the fixed code 1 used for the network call.
     */
    private int mrequestCode;
    private String name = "";
    private String address = "";
    private String pin = "";
    private String mobile = "";
    private String email = "";
    private String from = "";
    /**
     * True between onResume and onStop; setOtp acts only while it is set.
     */
    private static boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_den_otp);
        initIds();
        initClickListners();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));


        if (getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("From", "");

            // Only the profile caller supplies address, pin and email; any other or missing From
            // value reads just name and mobile, leaving the rest as empty strings.
            if (from != null && from.equalsIgnoreCase("MyProfileActivity")) {
                mrequestCode = getIntent().getExtras().getInt("request_code", 0);
                name = getIntent().getExtras().getString("name", "");
                address = getIntent().getExtras().getString("address", "");
                pin = getIntent().getExtras().getString("pin", "");
                mobile = getIntent().getExtras().getString("mobile", "");
                email = getIntent().getExtras().getString("email", "");
                OTP_MESSAGE_PARENT = getIntent().getExtras().getString("otp_text", "");
            } else {
                mrequestCode = getIntent().getExtras().getInt("request_code", 0);
                name = getIntent().getExtras().getString("name", "");
                mobile = getIntent().getExtras().getString("mobile", "");
                OTP_MESSAGE_PARENT = getIntent().getExtras().getString("otp_text", "");
            }

            if (OTP_MESSAGE_PARENT != null) {
                otp_text.setText(OTP_MESSAGE_PARENT);
            }
        }

        if (toolbar != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
            }
            toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
            toolbar.setTitle(getResources().getString(R.string.otp_screen));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initIds() {
        toolbar = findViewById(R.id.toolbar);
        otp_submit = findViewById(R.id.otp_submit_btn);
        otp_text = findViewById(R.id.otp_text_des);
        otp_edit = findViewById(R.id.otp_text);
    }

    private void initClickListners() {
        otp_submit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otp_submit_btn:
                serverHitOTPConfirmation();
                break;
        }
    }

    private void serverHitOTPConfirmation() {
        if (checkValidation()) {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();

            // Mirrors the branch in onCreate, so non-profile callers submit only mobile and
            // first_name with the OTP.
            if (from != null && from.equalsIgnoreCase("MyProfileActivity")) {
                params.put("pin", pin);
                params.put("address", address);
                params.put("email", email);
            }

            params.put("mobile", mobile);
            params.put("first_name", name);
            params.put("plateform", "mobile_app");
            params.put("catlogue", AppConstants.catID);

            // The stored OTP session id is sent both in the body as sessionId and as the
            // authorization header.
            params.put("sessionId", AppSharedPrefrence.getString(this, PREF_KEY.OTP_SESSION_ID));
            params.put("updt_otp_profile", editTxtStr);
            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", AppSharedPrefrence.getString(this, PREF_KEY.OTP_SESSION_ID));
            headers.put("appinventiv", "lorrilix");
            // The multipart call takes no headers map, so the authorization header travels only on
            // the plain post path.
            if (file == null) {
                ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DEN_UPDATE_PROFILE_OTP.path, params, headers, this, "ProfileActivity", 1);
            } else {
                ApiCall.getInstance().makeMultiPartRequest(this, ApiConstants.API_ADDRESS.DEN_UPDATE_PROFILE_OTP.path, file, params, this, "ProfileActivity", 1);
            }

        }
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // getString throws JSONException when error_code is absent, so the null check
                // never decides anything; a missing key ends up in the catch, which reports it as
                // an error.
                if (jsonObject.getString("error_code") != null && jsonObject.getString("error_code").equalsIgnoreCase("303")) {
                    AppUtils.showToast(this,jsonObject.getString("error_string"));
                } else {
                    if (apiResponseListener != null) {
                        apiResponseListener.onResponse(response, mrequestCode);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(this, getString(R.string.main_something_wrong));
                onError(response, requestCode);
            }
        }


        // After a forwarded reply finish has already run, so this dismiss is skipped; the 303 and
        // empty-response paths close the dialog here.
        if (!isFinishing())
            progressDialog.dismiss();
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isFinishing()) {
            progressDialog.dismiss();
        }

        if (apiResponseListener != null) {
            // As in onResponse, the caller gets its own request code back.
            apiResponseListener.onError(error, mrequestCode);
            finish();
        }
    }

    /**
     * Trims the input, stores it in editTxtStr and accepts exactly six characters of any kind;
     * e.g. " 12345 " trims to "12345", length 5, and shows "Please enter correct OTP", while blank
     * input shows "Please enter your OTP".
     */
    private boolean checkValidation() {
        editTxtStr = otp_edit.getText().toString().trim();
        if (editTxtStr == null || editTxtStr.length() == 0) {
            AppUtils.showToast(this, "Please enter your OTP");
            return false;
        }
        if (editTxtStr.length() != 6) {
            AppUtils.showToast(this, "Please enter correct OTP");
            return false;
        }
        return true;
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
     * Puts an OTP obtained elsewhere into the field and moves the cursor to its end, but only
     * while an instance is between onResume and onStop; at other times the call does nothing.
     */
    public static void setOtp(String otp) {
        if (editTxtStr != null) {
            if (isRunning) {
                otp_edit.setText(otp);
                otp_edit.setSelection(otp.length());
            }
        }
    }
}
