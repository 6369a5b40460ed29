/*
 * Collects a name, email and birth date for the user's profile and posts them to the
 * update-profile API, then moves on to the main screen or back to the caller. onCreate reads the
 * optional "screen" extra, prepares the progress dialog and request header, and wires the views
 * through initUI. A tap on the next button runs getDataForUpdateProfile, which fills the shared
 * params map and posts it through ApiCall with this activity as listener, so the reply comes back
 * in onResponse. Whether screenName is null decides where both the skip button and a successful
 * reply lead.
 */
package com.lorrilix.nexgtv.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.database.DataBaseHelper;
import com.lorrilix.nexgtv.fragments.DatePickerFragment;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, Google API client callback and API response listener, so clicks,
 * connection events and server replies all arrive in this one object.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ApiResponseListener {

    /**
     * onActivityResult matches RC_SIGN_IN and TWITTER but does nothing for them. FB appears in no
     * switch case.
     */
    private final static int RC_SIGN_IN = 0;
    private final static int TWITTER = 140;
    private final static int FB = 64206;

    /**
     * Reset to false on every onResume.
     */
    private boolean mSignInClicked;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog progressDialog;
    /**
     * These four start as empty strings, so the length checks in setProfileInfoOnServer can run on
     * them without a null check.
     */
    private String name = "";
    private String email = "";
    private String dob = "";
    private String userProfilePicUrl = "";
    private EditText dobET, userNameET, emailET;
    /**
     * Gives the birth-date field text such as "05 March 1990". That text is later passed through
     * AppUtils.getUserDob before it is sent.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * This is the request body, shared by both senders. Keys stay in it between taps, so a later
     * submit still carries a name, dob or email from an earlier one even if that field has since
     * been cleared.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Header sent with every profile post. The authorization value is the OTP session id stored in
     * shared preferences.
     */
    private Map<String, String> header = new HashMap<>();
    /**
     * Stays null when the activity starts without a "screen" extra. In that case skip or success
     * opens MainActivity; otherwise the activity just finishes back to its caller.
     */
    private String screenName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_screen);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                screenName = intent.getStringExtra("screen");
            }
            // Seeds "pin" with an empty value, so every request carries the key even if no other
            // field is added.
            params.put("pin", "");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.dialog_msg));
            bar = (ProgressBar) findViewById(R.id.bar);

            header.put("appinventiv", "lorrilix");
            header.put("authorization", AppSharedPrefrence.getString(this,
                    AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // initUI assigns userNameET, and the text watcher attached below uses it, so initUI
            // must run first.
            initUI();
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.tab_home_dark));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        userNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The next icon turns active as soon as the name holds non-blank text. This
                // matches getDataForUpdateProfile, which sends only when a name is present.
                if (s.toString().trim().length() > 0) {
                    ((ImageView) findViewById(R.id.iv_next))
                            .setImageResource(R.drawable.ic_next_active);

                } else {
                    ((ImageView) findViewById(R.id.iv_next))
                            .setImageResource(R.drawable.ic_next_deactive);
                }
            }
        });
    }

    private void initUI() {
        ((FrameLayout) findViewById(R.id.fl_go_to_next)).setOnClickListener(this);
        dobET = (EditText) findViewById(R.id.et_dob);
        dobET.setOnClickListener(this);
        userNameET = (EditText) findViewById(R.id.et_name);
        emailET = (EditText) findViewById(R.id.et_email);
        ((FrameLayout) findViewById(R.id.fl_fb)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_google_plus)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_twitter)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_go_to_next)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_skip)).setOnClickListener(this);
    }

    ProgressBar bar;

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner whenever the screen leaves the foreground, so it is not still showing
        // on return.
        bar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 215 acts here. If GET_ACCOUNTS is now granted, it launches the Google
        // sign-in intent with RC_SIGN_IN.
        switch (requestCode) {
            case RC_SIGN_IN:
                break;
            case TWITTER:
                break;
            // request code used when asking for the GET_ACCOUNTS permission
            case 215:
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;
        }

    }

    @Override
    public void onError(String response, int requestCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_dob:
                setUSerDate();
                break;
            case R.id.fl_go_to_next:
                getDataForUpdateProfile();
                break;
            // The Facebook, Twitter and Google buttons are registered in initUI but do nothing on
            // click.
            case R.id.fl_fb:
                break;
            case R.id.fl_twitter:
                break;
            case R.id.fl_google_plus:
                break;
            case R.id.ll_skip:
                // Without a "screen" extra, skip opens MainActivity and clears any activities
                // above it. When started for a caller, it finishes without calling setResult, so
                // the caller receives RESULT_CANCELED.
                if (screenName == null) {
                    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * call this method to set user profile information
     */
    private void setProfileInfo() {
        ((EditText) findViewById(R.id.et_name)).setText(name);
        ((EditText) findViewById(R.id.et_email)).setText(email);
        // Writes the birth date only when dob is not null, converting it through
        // AppUtils.getUserFormatedDob with false.
        if (dob != null) {
            dobET.setText(AppUtils.getUserFormatedDob(dob, false));
        }
    }

    /**
     * Builds params from the name, email, dob and userProfilePicUrl fields rather than from the
     * edit texts. An invalid email shows a toast, but the request is still sent without an email
     * key.
     */
    private void setProfileInfoOnServer() {
        if (name.length() > 0) {
            params.put("first_name", name.trim());
        }
        if (dob != null && dob.length() > 0) {
            params.put("dob", AppUtils.getUserDob(dob.trim()));
        }
        if (email.length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                params.put("email", email);
            } else {
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }
        if (userProfilePicUrl != null && userProfilePicUrl.length() > 0) {
            params.put("social_image_url", userProfilePicUrl);
        }
        // Showing the dialog and posting are skipped while the activity is finishing, so no dialog
        // is attached to a closing window.
        if (!SignUpActivity.this.isFinishing()) {
            progressDialog.show();
            ApiCall.getInstance().makePostRequest(this,
                    ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                    params, this.header, this, "ProfileActivity",
                    1);
        }
    }

    /**
     * Launches Google sign-in directly when GET_ACCOUNTS is already granted. Otherwise it asks for
     * the permission with request code 215.
     */
    private void signInWithGplus() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    215);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failed and successful connections both hide the spinner.
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onConnected(Bundle bundle) {
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mSignInClicked = false;
    }

    /**
     * Opens a date picker whose onDateSet rejects today and any later day. The month argument is
     * zero-based, as Calendar expects.
     */
    private void setUSerDate() {
        DialogFragment newFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // currentDate is taken before c.set, and set changes only year, month and day,
                // keeping the time of day. Picking today therefore gives an equal Date and shows
                // the toast, while picking yesterday gives an earlier one and fills the field.
                final Calendar c = Calendar.getInstance();
                Date currentDate = c.getTime();
                c.set(year, month, day);
                Date compareDate = c.getTime();
                if (compareDate.equals(currentDate) || compareDate.after(currentDate)) {
                    AppUtils.showToast(SignUpActivity.this, "Birthday can not be today or in future");
                } else {
                    dobET.setText(simpleDateFormat.format(c.getTime()));
                }


            }
        };
        newFragment.show(getFragmentManager(), "datePicker");
        // Runs the pending show transaction at once so the dialog exists before getDialog is
        // called on the next line.
        getFragmentManager().executePendingTransactions();
        ((DatePickerDialog) newFragment.getDialog())
                .getDatePicker().setMaxDate(new Date().getTime() - (1000 * 60 * 60 * 24));
    }

    /**
     * Looks up the signing certificates of a fixed package name and feeds each one into a SHA
     * digest. A missing package or algorithm only prints a stack trace.
     */
    public void generateFBKeyHash() {
        try {
            String packageName = "com.lorrilix.nexgtv.development";
            PackageInfo info =
                    getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
    }

    /**
     * method to send all user edited data for update profile
     */
    private void getDataForUpdateProfile() {
        // When all three fields are blank, including a birth date that AppUtils.getUserDob
        // converts to an empty string, only a prompt appears and nothing is sent.
        if (userNameET.getText().toString().trim().length() == 0 &&
                emailET.getText().toString().trim().length() == 0 &&
                AppUtils.getUserDob(dobET.getText().toString().trim()).length() == 0) {
            Toast.makeText(this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
        } else {
            if (userNameET.getText().toString().trim().length() > 0) {
                params.put("first_name", userNameET.getText().toString().trim());
            }
            if (AppUtils.getUserDob(dobET.getText().toString().trim()).length() > 0) {
                params.put("dob", AppUtils.getUserDob(dobET.getText().toString().trim()));
            }
            // An email that fails the Patterns.EMAIL_ADDRESS check is left out with no message,
            // and the request still goes ahead.
            if (emailET.getText().toString().trim().length() > 0) {
                if (Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
                    params.put("email", emailET.getText().toString().trim());
                }
            }
            // The request is sent only when the name field has non-blank text. Email or birth date
            // alone shows the prompt instead.
            if (userNameET.getText().toString().trim().length() > 0) {
                progressDialog.show();
                ApiCall.getInstance().makePostRequest(this,
                        ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                        params, this.header, this, "ProfileActivity",
                        1);
            } else {
                Toast.makeText(this, getResources().getString(R.string.tv_enter_details),
                        Toast.LENGTH_SHORT).show();

            }
        }

    }

    @Override
    public void onResponse(String response, int requestCode) {
        // A reply that arrives after the activity started finishing is dropped without touching
        // the dialog or the views.
        if (!isFinishing()) {
            progressDialog.dismiss();
            // A null response only dismisses the dialog.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Codes "200" and "212" both count as success. The raw response is stored as
                    // the profile in preferences before DataBaseHelper.addUserDetail runs.
                    if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                        AppSharedPrefrence.putString(SignUpActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        new DataBaseHelper(SignUpActivity.this).addUserDetail();
                        if (screenName == null) {
                            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            // When started for a caller, it returns RESULT_OK with an empty intent
                            // instead of opening MainActivity.
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else if (jsonObject.getString("error_code").equalsIgnoreCase("220")) {
                        AppSharedPrefrence.clearAllPrefs(SignUpActivity.this);
                        Intent intent = new Intent(SignUpActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code shows the server's error_string text as a toast.
                        AppUtils.showToast(SignUpActivity.this, jsonObject.getString("error_string"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
