/*
 * Takes an activation code from the user, checks its length on the device, and posts it with the
 * stored session id as authorization. The progress dialog stays up from the click until onResponse
 * or onError dismisses it. The server's message is toasted for every JSON answer, and only
 * error_code 200 sets RESULT_OK and closes the screen, so the caller sees success only in that
 * case. The "get code" link opens the coupon page in a browser and sends nothing.
 */
package com.lorrilix.nexgtv.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Activation code from Settings: POST ACTIVATION_CODE {couponcode}; only the server's 200 accepts
 * the code, and then the caller (request 10203) gets RESULT_OK. Any other answer shows its message.
 */
public class ActivationCodeActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    private EditText codeET;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));
        toolbar.setTitle("Enter Activation Code");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setNavigationIcon(R.drawable.back1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeET = findViewById(R.id.et_code);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        // Not cancelable, so back cannot dismiss it while a request is in flight; only the two API
        // callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either branch, the get-code link included.
        AppUtils.hideKeyBoard(this);
        if (v.getId() == R.id.tv_get_code) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.Coupon_Code_Url)));
            return;
        }
        String code = codeET.getText().toString().trim();
        // Accepted length is 4 to 16 characters after trimming; a 3-character code or a
        // 17-character code is refused before any network call is made.
        if (code.length() < 4 || code.length() > 16) {
            AppUtils.showToast(this, "Please enter valid activation code");
        } else if (!AppUtils.isInternetOn(this)) {
            AppUtils.showToast(this, getString(R.string.no_internet_connection));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("couponcode", code);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            progressDialog.show();
            // Request id 1 is echoed back to the callbacks, which do not branch on it because this
            // screen sends only one kind of request.
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.ACTIVATION_CODE.path, params, headers, this, "activation", 1);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The answer can arrive after the user has left the screen; it is then dropped without
        // touching the dialog or the result.
        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            // error_string is shown for success and failure alike; if either key is missing, the
            // JSON call throws and the catch shows the generic invalid-code toast instead.
            AppUtils.showToast(this, json.getString("error_string"));
            if (json.getInt("error_code") == 200) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "Invalid Activation Code, Please try again");
        }
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!isFinishing()) {
            progressDialog.dismiss();
            AppUtils.showToast(this, "Invalid Activation Code, Please try again");
        }
    }
}
