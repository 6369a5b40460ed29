/*
 * Takes an activation code from the user and checks that its trimmed length is 4 to 16 characters.
 * It posts the code with the activity's charge_code and the stored session id through ApiCall. A
 * response with error_code 200 shows the server's message, sets RESULT_OK and finishes the host
 * activity. Any other code shows the server's message, and a parse failure or network error shows
 * a generic invalid-code toast. A second control opens AppConstants.Coupon_Code_Url in an external
 * viewer. The host must be a SelectPackActivity, because the title and charge_code are read
 * through that cast.
 */
package com.lorrilix.nexgtv.payment.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivationCodeFragment extends Fragment implements ApiResponseListener {

    private Activity activity;
    private View rootView;
    private ProgressDialog mProgressDialog;
    private AppCompatEditText et_code;
    private RelativeLayout getcode;
    private Button btn_continue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment_enter_activation_code, container, false);
        activity = getActivity();
        ((SelectPackActivity)activity).setTitle("Enter Activation Code");
        getcode = rootView.findViewById(R.id.tv_get_code);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        et_code = rootView.findViewById(R.id.et_code);
        // Focus plus showSoftInput tries to open the keyboard as soon as the screen appears;
        // SHOW_IMPLICIT is only a request the system may decline.
        et_code.requestFocus();

        et_code.setFocusable(true);
        et_code.setCursorVisible(true);
        et_code.setClickable(true);
        //And enable input method
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et_code, InputMethodManager.SHOW_IMPLICIT);

        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it; it is closed by dismiss() in the response
        // and error callbacks.
        mProgressDialog.setCancelable(false);

        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard before handing off to another app, so it is not left open
                // behind the viewer.
                AppUtils.hideKeyBoard(activity);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.Coupon_Code_Url));
                activity.startActivity(intent);
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bounds apply to the trimmed text: "ABC" (3) is rejected, a 16-character code
                // passes and 17 fails. The request itself sends the text as typed.
                if (et_code.getText().toString().trim().length() > 3 && et_code.getText().toString().trim().length()<17) {
                    verifyActivationCode();
                } else
                    AppUtils.showToast(activity, "Please enter valid activation code");
            }
        });

        return rootView;
    }

    private void verifyActivationCode() {

        // When offline only a toast is shown; the dialog is never opened and no request is made.
        if (AppUtils.isInternetOn(activity)) {

            mProgressDialog.show();
            AppUtils.hideKeyBoard(activity);

            HashMap<String, String> params = new HashMap<>();
            params.put("charge_code", ((SelectPackActivity) activity).charge_code);
            params.put("couponcode", et_code.getText().toString());

            Map<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            // The session id saved in shared preferences under OTP_SESSION_ID serves as the
            // authorization header.
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

            // This fragment receives the result through onResponse or onError; neither callback
            // reads the request type passed here.
            ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.ACTIVATION_CODE.path, params, headers, this, "getPack", 2);
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onResponse(String responseString, int requestType) throws IOException {

        // The response arrives asynchronously, so the fragment may have been detached or the
        // activity may be closing by then.
        if (!isAdded())
            return;

        if (activity.isFinishing())
            return;

        try {

            JSONObject jsonObject = new JSONObject(responseString);
            // getInt throws when error_code is missing or not numeric, which lands in the catch
            // block and shows the generic invalid-code toast.
            if (jsonObject.getInt("error_code") == 200) {
                AppUtils.showToast(activity, jsonObject.getString("error_string"));
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } else {
                AppUtils.showToast(activity, jsonObject.getString("error_string"));
            }

        }catch (Exception e){
            e.printStackTrace();
            AppUtils.showToast(activity,"Invalid Activation Code, Please try again");
        }

        // Reached after success, a non-200 code or a parse failure alike, so the dialog closes on
        // every path past the guards.
        mProgressDialog.dismiss();
    }

    @Override
    public void onError(String error, int requestType) {

        if (!isAdded())
            return;

        if (activity.isFinishing())
            return;

        // On a network or server error the dialog is closed and the same generic message as a
        // parse failure is shown.
        mProgressDialog.dismiss();
        AppUtils.showToast(activity,"Invalid Activation Code, Please try again");
    }
}
