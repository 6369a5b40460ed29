/*
 * Confirms removal of a registered device with a six-digit OTP. onCreate reads the user's type
 * from the profile JSON stored in shared preferences and takes the prompt text from preferences
 * too. On submit, the OTP, the device model and the user id from the launching intent are posted
 * to one of two endpoints, chosen by that type. A "200" reply replaces the stored profile with the
 * response, saves its message for ActivityDenContinue and opens that screen; other codes show the
 * server's text. Static fields let setOtp fill the input while the screen is in the foreground.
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
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence.PREF_KEY;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceDeleteOTP extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    /**
     * Static so that setOtp can reach it; refers to the view of the most recently created
     * instance.
     */
    private static EditText otp_edit;
    private TextView otp_submit;
    private TextView otp_text;
    /**
     * "cable", in any letter case, selects the DEVICE_DELETE endpoint; any other value, including
     * this empty default, selects the broadband endpoint.
     */
    private String denusertype = "";
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private String profileResponse;
    private static String editTxtStr = "";
    private static boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_den_otp);
        initIds();
        initClickListners();
        profileResponse = AppSharedPrefrence.getString(this, PREF_KEY.USER_PROFILE_INFO);

        // If the stored profile is missing or lacks result.denusertype, the exception is only
        // logged and denusertype stays "", so the request goes to the broadband endpoint.
        try {
            JSONObject jsonObject = new JSONObject(profileResponse);
            JSONObject resultObj = jsonObject.getJSONObject("result");
            denusertype = resultObj.getString("denusertype");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));

        // The prompt comes from preferences rather than the intent and is shown by the setText at
        // the end of onCreate.
        String otpMessage = AppSharedPrefrence.getString(this, PREF_KEY.OTP_MESSAGE_CHILD);

        if (toolbar != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
            }
            toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
            toolbar.setTitle("OTP");
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toolbar back explicitly opens the registered-device list before finishing,
                    // while the system back button only leaves this screen.
                    startActivity(new Intent(ActivityDeviceDeleteOTP.this, DenRegisterDeivceList.class));
                    finish();
                }
            });
        }

        otp_text.setText(otpMessage);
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
            params.put("otp", editTxtStr);
            params.put("device_model", AppUtils.getDeviceName());
            // removeuserid carries the userID extra; both branches send the same value, with an
            // empty id sent as "".
            if (!getIntent().getExtras().getString("userID").equals(""))
                params.put("removeuserid", getIntent().getExtras().getString("userID"));
            else
                params.put("removeuserid", "");

            // The stored OTP session id is the authorization header for both endpoints.
            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", AppSharedPrefrence.getString(this, PREF_KEY.OTP_SESSION_ID));
            headers.put("appinventiv", "lorrilix");

            if (denusertype.equalsIgnoreCase("cable"))
                ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DEVICE_DELETE.path, params, headers, this, "Opt", 1);
            else
                ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DEN_DEVICE_DELETE_OTP_BROADBAND.path, params, headers, this, "Opt", 1);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (response != null && !response.equals("")) {
            if (requestCode == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On "200" the whole response replaces USER_PROFILE_INFO, so a later onCreate
                    // reads denusertype from this reply, and msg_string becomes CONTINUE_TXT for
                    // the next screen; if msg_string is absent the inner catch only logs and the
                    // screen stays.
                    if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                        try {
                            AppSharedPrefrence.putString(this, PREF_KEY.CONTINUE_TXT, jsonObject.getString("msg_string"));
                            AppSharedPrefrence.putString(this, PREF_KEY.USER_PROFILE_INFO, response);
                            startActivity(new Intent(this, ActivityDenContinue.class));
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("201")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("303")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("304")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("0201")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("404")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("0404")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("0304")) {
                        AppUtils.showToast(this, jsonObject.getString("error_string"));
                    } else
                        AppUtils.showToast(this, jsonObject.getString("error_string"));

                    // A missing error_code or error_string skips this line into the outer catch,
                    // which only logs; the dismiss further down covers that path.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // After success finish has already run, so this is skipped; for empty replies, other
        // request codes and parse failures it is the only dismiss.
        if (!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        if (!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Trims and stores the input in editTxtStr, accepting exactly six characters; e.g. "1234567"
     * has length 7 and shows "Please enter correct OTP", while blank input shows "Please enter
     * your OTP".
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

    /**
     * Shows a non-cancelable message whose "Yes" opens ActivityVCId; CLEAR_TOP with SINGLE_TOP
     * reuses an instance already in the task and removes the activities above it, then this screen
     * finishes.
     */
    private void deviceDeleteSuccessfully(String successMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(successMessage);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActivityDeviceDeleteOTP.this, ActivityVCId.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as foreground so setOtp may write into the field; onStop clears it.
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * Fills the field with an OTP obtained elsewhere and places the cursor at its end, only while
     * an instance is between onResume and onStop; at other times the call does nothing.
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
