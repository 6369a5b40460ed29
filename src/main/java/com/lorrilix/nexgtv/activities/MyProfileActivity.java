/*
 * Shows the signed-in user's profile and lets a "parent" family member edit and save it. onCreate
 * reads the cached profile JSON from shared preferences, picks one of two scroll layouts and fills
 * the form through setProfileInfo(String). The field count holds the edit state: 0 is viewing, 1
 * is editing with fields enabled, and 2 asks updateName to validate and post. A photo picked from
 * the gallery or camera passes through a crop screen into handleCrop, which sets file, so the next
 * save goes as a multipart upload. Replies come back through onResponse or onError under request
 * code 1, 3, 4 or 10, and a success reply rewrites the cached profile.
 */
package com.lorrilix.nexgtv.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.den.ActivityDenOTPForProfileChange;
import com.lorrilix.nexgtv.fragments.DatePickerFragment;
import com.lorrilix.nexgtv.imagecropper.Crop;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.LruBitmapCache;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity implements ApiResponseListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent, started from signInWithGplus and from the 215
     * permission path in onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Request code for the gallery chooser started in fromGallery; its result is handed to
     * beginCrop.
     */
    private static final int PICK_FROM_FILE = 3;
    private TextView emailId;
    private TextView birthdayValue;
    private TextView phone_No_txt;
    private EditText etEmailId;
    private EditText etPhone_NO;
    private EditText etAddress;
    private EditText etBirthdayValue;
    private TextView birthday;
    private EditText et_pin;
    /**
     * userNameET, emailET and dobET feed getDataForUpdateProfile and are filled by the no-argument
     * setProfileInfo; nameET is the name field that the edit flow enables, validates and sends.
     */
    private EditText userNameET, emailET, dobET, nameET;
    private TextView email, pin_tv;
    private TextView tv_vc, address_txt;
    private EditText et_vc_id;
    private ImageView profileImageIV;
    private ImageView edit;
    private FrameLayout editIV;
    private ScrollView loginLayoutSV;
    private ScrollView nonLoginLayoutSV;
    private FrameLayout picImageFL;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog progressDialog;
    /**
     * Copied into userNameET, emailET and dobET by the no-argument setProfileInfo.
     */
    private String userEmail = "";
    private String dob = "";
    private String name = "";
    private String phone_No = "";
    private String address = "";
    /**
     * When non-null, getDataForUpdateProfile sends it as social_image_url.
     */
    private String userProfilePicUrl;
    /**
     * Request map. updateName replaces it with a new map, but getDataForUpdateProfile adds to
     * whatever map is already here, so keys left by an earlier call stay unless they are
     * overwritten.
     */
    private HashMap<String, String> params = new HashMap<>();
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    /**
     * Where the camera writes its photo; on return it is passed to the CropImage cropper.
     */
    private Uri mImageCaptureUri;
    private String thumbNailImage = "";
    /**
     * Cropped photo waiting to be uploaded. When non-null, the next save in updateName goes as
     * multipart request 10. The 4 and 10 success replies set it back to null, and a 0210 reply
     * passes it to the OTP screen.
     */
    private File file = null;
    private RelativeLayout userImageRL;
    private Toolbar toolbar;
    private static final int PICK_FROM_CAMERA = 1;
    private ConnectionResult mConnectionResult;
    /**
     * Display format for birthdays. Day 5, month index 2, year 1990 is formatted as "05 March
     * 1990", with the month name taken from the default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Built once in onCreate and sent with the plain POST requests; the multipart call in
     * updateName takes no header map.
     */
    private Map<String, String> header;
    private String profileResponse;
    /**
     * Code of the last update request that updateName sent (3, 4 or 10). A 0210 reply forwards it
     * to the OTP screen.
     */
    private int mrequestCode;
    /**
     * Edit state shared by the click handlers. The edit frame raises it from 0 to 1, which enables
     * the fields, and from 1 to 2, which saves. A failed validation, an error reply or a photo
     * action sets it back to 1. makeTextViewDisable and unhandled reply codes set it to 0.
     */
    private int count = 0;
    private View line_name, line_email, line_birthday;
    /**
     * Set by the cross button. The next save then sends isRemoveImage as request 4 instead of
     * uploading file. A 4 success reply, or any reply code that is not handled, clears it.
     */
    private Boolean isCrossClicked = false;
    /**
     * Destination of the Crop screen started in beginCrop. The REQUEST_CROP result reads this
     * field rather than the returned intent.
     */
    private Uri outputUri;
    /**
     * The fb_id, g_id and tw_id values from the last profile reply; when both fb_id and gplus_id
     * are empty, the email field becomes editable.
     */
    private String fb_id = "";
    private String gplus_id = "";
    private String twitter_id = "";
    /**
     * Family role from the cached profile. "parent" allows editing, and "child" hides the edit
     * icon in setProfileInfo(String).
     */
    private String den_family = "";
    /**
     * Request codes matched in onActivityResult; their cases take no action.
     */
    private static final int FB = 64206;
    private static final int TWITTER = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // setStatusBarColor only takes effect when system bar backgrounds are drawn and the
        // translucent status flag is cleared, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back arrow closes this screen and returns to the previous one.
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.my_Profile));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.den_theme));

        loginLayoutSV = (ScrollView) findViewById(R.id.sv_login);
        nonLoginLayoutSV = (ScrollView) findViewById(R.id.sv_non_login);
        edit = (ImageView) findViewById(R.id.iv_edit);
        email = (TextView) findViewById(R.id.tv_email);
        etEmailId = (EditText) findViewById(R.id.et_email_id);

        address_txt = (TextView) findViewById(R.id.tv_address);
        etAddress = (EditText) findViewById(R.id.et_address_id);

        phone_No_txt = (TextView) findViewById(R.id.tv_phone_no);
        etPhone_NO = (EditText) findViewById(R.id.et_phone_id);

        birthday = (TextView) findViewById(R.id.tv_birthday);
        line_name = findViewById(R.id.name_line);
        line_email = findViewById(R.id.email_line);
        line_birthday = findViewById(R.id.birthday_line);
        // The birthday label, its underline and the value field all open the same birthday picker.
        line_birthday.setOnClickListener(this);
        birthday.setOnClickListener(this);

        etBirthdayValue = (EditText) findViewById(R.id.et_birthday_value);
        etBirthdayValue.setOnClickListener(this);
        editIV = (FrameLayout) findViewById(R.id.profile_edit_frame);
        edit.setBackgroundResource(R.drawable.ic_edit);
        editIV.setOnClickListener(this);
        nameET = (EditText) findViewById(R.id.profile_name);
        // Name, email and birthday start disabled; they are enabled only after the edit frame
        // raises count to 1.
        nameET.setEnabled(false);
        nameET.setOnClickListener(this);
        etEmailId.setEnabled(false);
        etBirthdayValue.setEnabled(false);

        dobET = (EditText) findViewById(R.id.et_dob);
        profileImageIV = (ImageView) findViewById(R.id.profile_image);
        picImageFL = (FrameLayout) findViewById(R.id.fl_pic_image);
        userNameET = (EditText) findViewById(R.id.et_name);
        emailET = (EditText) findViewById(R.id.et_email);
        userImageRL = (RelativeLayout) findViewById(R.id.rl_image_bg);
        et_pin = (EditText) findViewById(R.id.et_pin);
        pin_tv = (TextView) findViewById(R.id.pin_tv);
        et_vc_id = (EditText) findViewById(R.id.et_vc_id);
        tv_vc = (TextView) findViewById(R.id.tv_vc);
        // A null cache means no profile reply has been saved yet, so the login layout is shown
        // instead of the profile form.
        profileResponse = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (profileResponse != null) {
            try {
                JSONObject mJsonObject = new JSONObject(profileResponse);
                // den_family is read before the error code is checked. If result or that key is
                // missing, the JSONException skips the rest, and neither layout's visibility is
                // changed here.
                den_family = mJsonObject.getJSONObject("result").getString("den_family");
                // Like onResponse, both 200 and 212 count as a valid profile.
                if (mJsonObject.getString("error_code").equals("200") || mJsonObject.getString("error_code").equals("212")) {
                    JSONObject resultJSONObject = mJsonObject.getJSONObject("result");
                    nonLoginLayoutSV.setVisibility(View.VISIBLE);
                    loginLayoutSV.setVisibility(View.GONE);
                    setProfileInfo(profileResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loginLayoutSV.setVisibility(View.VISIBLE);
            nonLoginLayoutSV.setVisibility(View.GONE);
        }

        header = new HashMap<String, String>();
        header.put("appinventiv", "lorrilix");
        // The authorization header carries the OTP session id kept in shared preferences.
        header.put("authorization", AppSharedPrefrence.getString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Google client used to build the sign-in intent; this activity is both its connection and
        // its failure callback.
        mGoogleApiClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();

        findViewById(R.id.fl_fb).setOnClickListener(this);
        findViewById(R.id.fl_twitter).setOnClickListener(this);
        findViewById(R.id.fl_google_plus).setOnClickListener(this);
        findViewById(R.id.fl_go_to_next).setOnClickListener(this);
        findViewById(R.id.tv_cross).setOnClickListener(this);
        findViewById(R.id.tv_gallery).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.rl_image_bg).setOnClickListener(this);
        findViewById(R.id.ll_info).setOnClickListener(this);
        dobET.setOnClickListener(this);
        etBirthdayValue.setOnClickListener(this);

        profileImageIV.setOnClickListener(this);

        // Done on the email field raises count. When it goes from 1 to 2, updateName validates the
        // form and posts it; at any other value updateName does nothing.
        etEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    count++;
                    updateName();
                    AppUtils.hideKeyBoard(MyProfileActivity.this);
                    return true;
                }
                return false;
            }
        });
        // Done on emailET posts the whole form through getDataForUpdateProfile as request 1.
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getDataForUpdateProfile();
                    AppUtils.hideKeyBoard(MyProfileActivity.this);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Opens the profile fields for editing, only while count is 1. Each field calls requestFocus
     * in turn, so et_pin, the last one, ends up with focus.
     */
    private void makeTextViewEditable() {
        if (count == 1) {

            etBirthdayValue.setEnabled(true);
            etBirthdayValue.requestFocus();
            etBirthdayValue.setFocusable(true);
            etBirthdayValue.setClickable(true);

            // Email stays locked when the account has a Facebook or Google id.
            if (fb_id.equalsIgnoreCase("") && gplus_id.equalsIgnoreCase("")) {
                etEmailId.setFocusableInTouchMode(true);
                etEmailId.setEnabled(true);
                etEmailId.setFocusable(true);
                etEmailId.setClickable(true);
                etEmailId.setFocusableInTouchMode(true);
                etEmailId.setCursorVisible(true);
                etEmailId.requestFocus();
            }

            etPhone_NO.setFocusableInTouchMode(true);
            etPhone_NO.setEnabled(true);
            etPhone_NO.setFocusable(true);
            etPhone_NO.setClickable(true);
            etPhone_NO.setFocusableInTouchMode(true);
            etPhone_NO.setCursorVisible(true);
            etPhone_NO.requestFocus();

            etAddress.setFocusableInTouchMode(true);
            etAddress.setEnabled(true);
            etAddress.setFocusable(true);
            etAddress.setClickable(true);
            etAddress.setFocusableInTouchMode(true);
            etAddress.setCursorVisible(true);
            etAddress.requestFocus();

            et_pin.setFocusableInTouchMode(true);
            et_pin.setEnabled(true);
            et_pin.setFocusable(true);
            et_pin.setClickable(true);
            et_pin.setFocusableInTouchMode(true);
            et_pin.setCursorVisible(true);
            et_pin.requestFocus();

            // Dark grey status bar and visible underlines mark edit mode; onResponse hides the
            // underlines again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
            }

            line_name.setVisibility(View.VISIBLE);
            line_birthday.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the edited form, only when count is 2. Validation runs first; on failure it shows a
     * toast and sets count back to 1, so the next click of the edit frame tries again. The cross
     * flag picks request 4, which removes the photo. Otherwise the choice is request 3, a plain
     * POST, or request 10, a multipart upload of file.
     */
    private void updateName() {
        if (count == 2) {

            if (Validation()) {
                if (isCrossClicked) {
                    progressDialog.show();
                    // A new map keeps keys from an earlier request, such as social_image_url, out
                    // of this one.
                    params = new HashMap<>();
                    params.put("pin", et_pin.getText().toString().trim());
                    params.put("address", etAddress.getText().toString().trim());
                    params.put("mobile", etPhone_NO.getText().toString().trim());
                    params.put("pin", et_pin.getText().toString().trim());
                    params.put("first_name", nameET.getText().toString().trim());
                    // A malformed email only shows a toast and leaves the email key out; the
                    // request is still sent.
                    if (etEmailId.getText().toString().length() > 0) {
                        if (Patterns.EMAIL_ADDRESS.matcher(etEmailId.getText().toString().trim()).matches()) {
                            params.put("email", etEmailId.getText().toString().trim());
                        } else {
                            Toast.makeText(MyProfileActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (etBirthdayValue.getText().toString().length() > 0) {
                        // The displayed birthday text is converted by AppUtils.getUserDob before
                        // it is sent.
                        params.put("dob", AppUtils.getUserDob(etBirthdayValue.getText().toString().trim()));
                    }
                    progressDialog.show();
                    // Asks the server to drop the current photo; handled on reply code 4.
                    params.put("isRemoveImage", "1");
                    params.put("plateform", "mobile_app");
                    params.put("catlogue", AppConstants.catID);
                    if (nameET.getText().toString().length() > 0) {
                        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "Remove photo", 4);
                        // Remembered so that a 0210 reply can tell the OTP screen which update to
                        // repeat.
                        mrequestCode = 4;
                    } else {
                        progressDialog.dismiss();
                        count = 1;
                        Toast.makeText(MyProfileActivity.this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    params = new HashMap<>();
                    progressDialog.show();
                    params.put("pin", et_pin.getText().toString().trim());
                    params.put("address", etAddress.getText().toString().trim());
                    params.put("mobile", etPhone_NO.getText().toString().trim());
                    params.put("pin", et_pin.getText().toString().trim());
                    params.put("first_name", nameET.getText().toString().trim());

                    if (etEmailId.getText().toString().length() > 0) {
                        if (Patterns.EMAIL_ADDRESS.matcher(etEmailId.getText().toString().trim()).matches()) {
                            params.put("email", etEmailId.getText().toString().trim());
                        } else {
                            Toast.makeText(MyProfileActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (etBirthdayValue.getText().toString().length() > 0) {
                        params.put("dob", AppUtils.getUserDob(etBirthdayValue.getText().toString().trim()));
                    }
                    params.put("plateform", "mobile_app");
                    params.put("catlogue", AppConstants.catID);
                    if (nameET.getText().toString().length() > 0) {
                        // A cropped photo waiting in file switches the save to a multipart upload,
                        // which also carries the form fields.
                        if (file == null) {
                            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 3);
                            mrequestCode = 3;
                        } else {
                            ApiCall.getInstance().makeMultiPartRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, file, params, this, "ProfileActivity", 10);
                            mrequestCode = 10;
                        }
                    } else {
                        progressDialog.dismiss();
                        count = 1;
                        Toast.makeText(MyProfileActivity.this, R.string.tv_enter_details, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Dispatches taps by view id. Taps on any id without its own case hide the photo picker frame.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_dob:
                setUSerDate();
                break;

            case R.id.birthday_line:
                setUSerBirthdayDate();
                break;

            case R.id.et_birthday_value:
                setUSerBirthdayDate();
                break;

            // The Facebook and Twitter buttons take no action.
            case R.id.fl_fb:
                break;

            case R.id.fl_twitter:
                break;

            case R.id.fl_google_plus:
                if (AppUtils.isInternetOn(this)) {
                    signInWithGplus();
                } else {
                    AppUtils.showToast(MyProfileActivity.this, getResources().getString(R.string.no_internet_connection));
                }
                break;

            case R.id.fl_go_to_next:
                getDataForUpdateProfile();
                break;

            case R.id.profile_edit_frame:
                // Only a "parent" can edit. Each click raises count: going from 0 to 1 enables the
                // fields and shows the done icon, and going from 1 to 2 lets updateName validate
                // and post. A successful save resets count to 0 through makeTextViewDisable.
                if (den_family.equalsIgnoreCase("parent")) {
                    setLableDisable();
                    edit.setBackgroundResource(R.drawable.ic_done);
                    nameET.setSelection(nameET.getText().length());
                    count++;
                    makeTextViewEditable();
                    updateName();
                    picImageFL.setVisibility(View.GONE);
                }
                break;
            case R.id.profile_image:
                // The photo picker opens only while editing.
                if (count == 1) {
                    togglePhotoPicker();
                }
                break;

            case R.id.tv_cross:
                // Only marks the photo for removal and shows the default avatar; the server is
                // told on the next save as request 4.
                isCrossClicked = true;
                picImageFL.setVisibility(View.GONE);
                profileImageIV.setImageResource(R.drawable.user_avtar);
                break;

            case R.id.tv_gallery:
                fromGallery();
                break;

            case R.id.tv_camera:
                // Keeps edit mode, so the profile image stays tappable when the camera returns.
                count = 1;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The authority must match a FileProvider declared for this package with the
                    // ".provider" suffix.
                    mImageCaptureUri =
                            FileProvider.getUriForFile(this,
                                    getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                } else {
                    mImageCaptureUri = Uri.fromFile(new File(AppUtils.getFilePath()));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                try {
                    // The camera writes to mImageCaptureUri, which onActivityResult then sends to
                    // the cropper.
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.rl_image_bg:
                picImageFL.setVisibility(View.GONE);
                break;

            case R.id.ll_info:
                picImageFL.setVisibility(View.GONE);
                break;

            case R.id.profile_name:
                picImageFL.setVisibility(View.GONE);
                break;

            default:
                picImageFL.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Date picker for dobET. The picker's max date is 86,400,000 ms (one day) before now.
     * onDateSet also rejects today and later days: Calendar.set changes only the date and keeps
     * the current time of day, so picking today gives a time equal to currentDate. For example, at
     * 10:30, picking today gives today 10:30, which is rejected, and picking yesterday gives
     * yesterday 10:30, which is accepted.
     */
    private void setUSerDate() {
        DialogFragment newFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int day) {
                Calendar calender = Calendar.getInstance();
                Date currentDate = calender.getTime();
                calender.set(year, month, day);
                Date selectedDate = calender.getTime();
                if (selectedDate.equals(currentDate) || selectedDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivity.this, "Birthday can not be today or in future");
                } else {
                    dobET.setText(simpleDateFormat.format(calender.getTime()));
                }
            }
        };
        newFragment.show(getFragmentManager(), "datePicker");
        // Commits the show at once so that getDialog returns the created dialog before it is cast
        // to DatePickerDialog.
        getFragmentManager().executePendingTransactions();
        DatePickerDialog datePickerDialog = (DatePickerDialog) newFragment.getDialog();
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() - 1 * 24 * 60 * 60 * 1000);

    }

    /**
     * Same picker and checks as setUSerDate, but the chosen date goes into etBirthdayValue, the
     * field used by the edit flow.
     */
    private void setUSerBirthdayDate() {
        DialogFragment newFragment = new DatePickerFragment() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int month, int day) {
                Calendar calender = Calendar.getInstance();
                Date currentDate = calender.getTime();
                calender.set(year, month, day);
                Date selectedDate = calender.getTime();
                if (selectedDate.equals(currentDate) || selectedDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivity.this, "Birthday cannot be today or in future");
                } else {
                    etBirthdayValue.setText(simpleDateFormat.format(calender.getTime()));
                }
            }
        };
        newFragment.show(getFragmentManager(), "datePicker");
        getFragmentManager().executePendingTransactions();
        DatePickerDialog datePickerDialog = (DatePickerDialog) newFragment.getDialog();
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() - 1 * 24 * 60 * 60 * 1000);
    }

    /**
     * Routes results by request code. Both crop paths end in handleCrop, and each photo source
     * sets count to 1 so edit mode is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // Sends the captured photo to the CropImage cropper, whose result comes back under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(mImageCaptureUri).start(this);
                count = 1;
                break;

            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    // The picked image URI goes to the Crop screen, which writes to outputUri.
                    beginCrop(intent.getData());
                }
                count = 1;
                break;

            // result of the Crop screen started in beginCrop
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    handleCrop(outputUri);
                }
                break;

            case FB:
                break;

            case TWITTER:
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The library's result object carries either the cropped image URI or an error.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    handleCrop(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
                break;


            // result of the GET_ACCOUNTS permission request made in signInWithGplus
            case 215:
                // Reached from onRequestPermissionsResult with a null intent, so the grant is
                // checked again here before sign-in starts.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PermissionChecker.PERMISSION_GRANTED) {
                    // Finally we start a method to get the Google Account
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }

                break;
        }
    }

    /**
     * Copies name, email and dob into the second form, then posts that form at once through
     * getDataForUpdateProfile as request 1.
     */
    private void setProfileInfo() {
        userNameET.setText(name);
        emailET.setText(userEmail);
        if (dob != null) {
            if (dob.length() > 0) {
                dobET.setText(dob);
            }
        }
        getDataForUpdateProfile();
    }

    /**
     * Starts Google sign-in if GET_ACCOUNTS is held. Otherwise it asks for it under code 215, and
     * the answer comes back through onRequestPermissionsResult into the 215 case of
     * onActivityResult.
     */
    private void signInWithGplus() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PermissionChecker.PERMISSION_GRANTED) {
            // Finally we start a method to get the Google Account
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 215);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSignInClicked = false;
    }

    /**
     * The answer to the GET_ACCOUNTS request (215) comes here, not to onActivityResult; it is
     * passed on to the 215 case there, which starts sign-in once the permission is held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 215) {
            onActivityResult(requestCode, RESULT_OK, null);
        }
    }

    /**
     * Sets count to 1 so edit mode survives the trip to the gallery chooser, whose result returns
     * under PICK_FROM_FILE.
     */
    private void fromGallery() {
        count = 1;
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), getResources()
                .getString(R.string.image_action)), PICK_FROM_FILE);
    }

    /**
     * Square crop from the picked image into a file at AppUtils.getFilePath. The result returns as
     * Crop.REQUEST_CROP and is read from outputUri.
     */
    private void beginCrop(Uri source) {
        outputUri = Uri.fromFile(new File(AppUtils.getFilePath()));
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    /**
     * Turns a cropped image URI into the pending upload. The URI path becomes file for the next
     * multipart save, and a copy decoded through AppUtils.decodeFile at 100 by 100 is shown. file
     * is assigned before decoding, so it stays set even when decoding throws. A null URI changes
     * nothing.
     */
    private void handleCrop(Uri uri) {
        if (uri != null) {
            try {
                thumbNailImage = uri.getPath();
                file = new File(String.valueOf(thumbNailImage));
                Bitmap myBitmap = AppUtils.decodeFile(thumbNailImage, 100, 100);
                LruBitmapCache cache = new LruBitmapCache();
                cache.put("profile_pic", myBitmap);
                profileImageIV.setImageBitmap(myBitmap);
                picImageFL.setVisibility(View.GONE);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles replies to requests 1, 3, 4 and 10; replies that arrive after the screen is
     * finishing, or null replies, are dropped. 200 or 212 means success, 201 or 220 ends the
     * session, 0210 asks for OTP confirmation, and any other code leaves edit mode.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        if (!isFinishing()) {
            if (response != null) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    if (mJsonObject.getString("error_code").equals("200")
                            || mJsonObject.getString("error_code").equals("212")) {
                        // The raw success reply becomes the cached profile that onCreate reads the
                        // next time the screen opens.
                        AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                        if (requestCode == 1) {
                            // Request 1 comes from the second form, so on success the profile form
                            // replaces it.
                            loginLayoutSV.setVisibility(View.GONE);
                            nonLoginLayoutSV.setVisibility(View.VISIBLE);
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 3) {
                            makeTextViewDisable();
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 4) {
                            makeTextViewDisable();
                            isCrossClicked = false;
                            file = null;
                            setProfileInfo(response);
                            progressDialog.dismiss();
                        } else if (requestCode == 10) {
                            // The upload reply refills only some fields, and only on 200; a 212
                            // reply leaves the form unchanged.
                            makeTextViewDisable();
                            // The photo is on the server now; later saves send no file again.
                            file = null;
                            try {
                                JSONObject uploadJsonObject = new JSONObject(response);

                                if (uploadJsonObject.getString("error_code").equals("200")) {
                                    JSONObject resultJSONObject = uploadJsonObject.getJSONObject("result");
                                    etEmailId.setText(resultJSONObject.getString("email"));
                                    nameET.setText(resultJSONObject.getString("first_name"));
                                    fb_id = resultJSONObject.getString("fb_id");
                                    gplus_id = resultJSONObject.getString("g_id");
                                    twitter_id = resultJSONObject.getString("tw_id");
                                    String dob = resultJSONObject.getString("dob");
                                    if (dob != null) {
                                        String userDOB = AppUtils.getUserFormatedDob(dob, true);
                                        etBirthdayValue.setText(userDOB);
                                    }
                                    final String user_image = resultJSONObject.getString("user_image");
                                    if (user_image != null && !user_image.equalsIgnoreCase("")) {
                                        ImageLoader imageLoader = NexgTvApplication.getInstance().getImageLoader();
                                        // Volley's ImageLoader may call onResponse first with
                                        // isImmediate true and no bitmap, then again once the
                                        // download ends; sizes 0 and 0 mean no downscaling.
                                        imageLoader.get(user_image, new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                if (response.getBitmap() != null) {
                                                    profileImageIV.setImageBitmap(response.getBitmap());
                                                    userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        Window window = getWindow();
                                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                        window.setStatusBarColor(getResources().getColor(R.color.drawer_header_dark));
                                                    }
                                                    toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                                } else {
                                                    profileImageIV.setImageResource(R.drawable.user_avtar);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        Window window = getWindow();
                                                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                        window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                profileImageIV.setImageResource(R.drawable.user_avtar);
                                            }
                                        }, 0, 0);
                                    }

                                    progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppSharedPrefrence.putString(MyProfileActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                    } else if (mJsonObject.getString("error_code").equals("201") ||
                            mJsonObject.getString("error_code").equals("220")) {
                        // Session no longer accepted: every preference is cleared and the app
                        // restarts at the splash screen.
                        AppSharedPrefrence.clearAllPrefs(MyProfileActivity.this);
                        startActivity(new Intent(MyProfileActivity.this, SplashActivity.class));
                        finish();
                    } else if (mJsonObject.getString("error_code").equals("0210")) {

                        // OTP confirmation is needed. count stays at 1 so the form stays in edit
                        // mode, and the form values, the server message and mrequestCode go to the
                        // OTP screen.
                        count = 1;
                        String msg_string = mJsonObject.getString("msg_string");
                        Intent sourceIntent = new Intent(MyProfileActivity.this, ActivityDenOTPForProfileChange.class);
                        sourceIntent.putExtra("From", "MyProfileActivity");
                        sourceIntent.putExtra("name", nameET.getText().toString().trim());
                        sourceIntent.putExtra("address", etAddress.getText().toString().trim());
                        sourceIntent.putExtra("pin", et_pin.getText().toString().trim());
                        sourceIntent.putExtra("mobile", etPhone_NO.getText().toString().trim());
                        sourceIntent.putExtra("email", etEmailId.getText().toString().trim());
                        sourceIntent.putExtra("otp_text", msg_string);
                        sourceIntent.putExtra("request_code", mrequestCode);
                        // This activity is the reply listener, and the pending file goes through
                        // static fields of ActivityDenOTPForProfileChange.
                        ActivityDenOTPForProfileChange.apiResponseListener = MyProfileActivity.this;
                        ActivityDenOTPForProfileChange.file = file;
                        startActivity(sourceIntent);
                    } else {
                        // Any other code leaves edit mode: count 0, edit icon back, and the name,
                        // email and birthday fields disabled.
                        isCrossClicked = false;
                        edit.setBackgroundResource(R.drawable.ic_edit);
                        nameET.setEnabled(false);
                        etEmailId.setEnabled(false);
                        etBirthdayValue.setEnabled(false);

                        count = 0;
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every parsed or unparsable reply, so the dialog is always dismissed
                // and the edit underlines are hidden.
                progressDialog.dismiss();
                line_name.setVisibility(View.GONE);
                line_email.setVisibility(View.GONE);
                line_birthday.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After a failure of any of the four known requests, count is set to 1. The form stays in edit
     * mode, so the next click of the edit frame raises count to 2 and retries the save.
     */
    @Override
    public void onError(String errorString, int requestCode) {
        if (!isFinishing()) {
            progressDialog.dismiss();
            if (requestCode == 3) {
                count = 1;
            } else if (requestCode == 10) {
                count = 1;
            } else if (requestCode == 4) {
                count = 1;
            } else if (requestCode == 1) {
                count = 1;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Fills the profile form from a reply string. Only 200 or 212 replies are applied. Each
     * getString throws on a missing key, so fields set before that key keep their new values and
     * later ones keep their old values. When a photo loads, the header, toolbar and status bar are
     * recoloured; with no photo, the avatar and a dark grey status bar are shown.
     */
    private void setProfileInfo(String requestString) {
        // A "child" cannot edit, so the edit icon is hidden; any other value, including empty,
        // shows it.
        if (den_family != null && den_family.equalsIgnoreCase("child")) {
            edit.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject mJsonObject = new JSONObject(requestString);
            if (mJsonObject.getString("error_code").equals("200") || mJsonObject.getString("error_code").equals("212")) {
                JSONObject resultJSONObject = mJsonObject.getJSONObject("result");
                etEmailId.setText(resultJSONObject.getString("email"));
                nameET.setText(resultJSONObject.getString("first_name"));
                etPhone_NO.setText(resultJSONObject.getString("mobile"));
                etAddress.setText(resultJSONObject.getString("address"));
                et_pin.setText(resultJSONObject.getString("pin"));
                et_vc_id.setText(resultJSONObject.getString("vcnumber"));
                fb_id = resultJSONObject.getString("fb_id");
                gplus_id = resultJSONObject.getString("g_id");
                twitter_id = resultJSONObject.getString("tw_id");
                String dob = resultJSONObject.getString("dob");
                if (dob != null) {
                    // The server's birthday is converted to display form by
                    // AppUtils.getUserFormatedDob before it is shown.
                    String userDOB = AppUtils.getUserFormatedDob(dob, true);
                    etBirthdayValue.setText(userDOB);
                }
                final String user_image = resultJSONObject.getString("user_image");
                if (user_image != null && user_image.length() > 0) {
                    ImageLoader imageLoader = NexgTvApplication.getInstance().getImageLoader();
                    imageLoader.get(user_image, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                profileImageIV.setImageBitmap(response.getBitmap());
                                userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.setStatusBarColor(getResources().getColor(R.color.drawer_header_dark));
                                }
                                toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));


                            } else {
                                profileImageIV.setImageResource(R.drawable.user_avtar);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            profileImageIV.setImageResource(R.drawable.user_avtar);
                        }
                    }, 0, 0);
                } else {
                    profileImageIV.setImageResource(R.drawable.user_avtar);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getResources().getColor(R.color.dark_grey));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the second form as request 1 with the shared header. It adds to the existing params
     * map, sends pin as blank, and leaves out a malformed email after showing a toast. Nothing is
     * sent when the name is empty.
     */
    private void getDataForUpdateProfile() {
        params.put("pin", "");
        if (userNameET.getText().toString().trim() != null) {
            params.put("first_name", userNameET.getText().toString().trim());
        }
        if (AppUtils.getUserDob(dobET.getText().toString().trim()) != null) {
            params.put("dob", AppUtils.getUserDob(dobET.getText().toString().trim()));
        }
        if (emailET.getText().toString().trim().length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
                params.put("email", emailET.getText().toString().trim());
            } else {
                Toast.makeText(MyProfileActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }
        if (userProfilePicUrl != null) {
            params.put("social_image_url", userProfilePicUrl);
        }
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        if (userNameET.getText().toString().length() > 0) {
            progressDialog.show();
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 1);
        } else {
            Toast.makeText(MyProfileActivity.this, getResources().getString(R.string.tv_enter_details), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens edit mode and shows or hides the gallery, camera and cross choices.
     */
    private void togglePhotoPicker() {
        count = 1;

        if (picImageFL.getVisibility() == View.INVISIBLE || picImageFL.getVisibility() == View.GONE) {
            picImageFL.setVisibility(View.VISIBLE);
        } else {
            picImageFL.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the name field and fades the email, address, phone and pin labels to 40% opacity
     * while editing.
     */
    private void setLableDisable() {

        nameET.setEnabled(true);
        email.setAlpha(.40f);
        address_txt.setAlpha(.40f);
        phone_No_txt.setAlpha(.40f);
        pin_tv.setAlpha(.40f);
    }


    /**
     * Ends edit mode after a successful save: count 0, edit icon back, and the name, email,
     * address, pin and phone fields disabled.
     */
    private void makeTextViewDisable() {

        count = 0;
        edit.setBackgroundResource(R.drawable.ic_edit);
        nameET.setEnabled(false);
        etEmailId.setEnabled(false);
        etAddress.setEnabled(false);
        et_pin.setEnabled(false);
        etPhone_NO.setEnabled(false);

    }


    /**
     * Checks the edit form in order: name, address, pin present, pin exactly 6 characters, phone
     * exactly 10 characters, then email only when it is not empty. The first failure shows a
     * toast, sets count to 1 and returns false. For example, pin "56001" has 5 characters and
     * fails the pin check; an empty email passes.
     */
    private boolean Validation() {
        String name = nameET.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String phone = etPhone_NO.getText().toString().trim();
        String email = etEmailId.getText().toString().trim();
        String pin = et_pin.getText().toString().trim();


        if (name == null || name.length() == 0) {
            AppUtils.showToast(this, "Please enter your name");
            count = 1;
            return false;
        } else if (address == null || address.length() == 0) {
            AppUtils.showToast(this, "Please enter your address");
            count = 1;
            return false;
        } else if (pin == null || pin.length() == 0) {
            AppUtils.showToast(this, "Please enter your pin code");
            count = 1;
            return false;
        } else if (pin.length() != 6) {
            AppUtils.showToast(this, "Please enter correct Pin Code");
            count = 1;
            return false;
        } else if (phone.length() > 10 || phone.length() < 10) {
            AppUtils.showToast(this, "Please enter a valid 10 digit Mobile Number.");
            count = 1;
            return false;
        } else if (email.trim().length() > 0) {
            if (!AppUtils.isValidEmail(email)) {
                AppUtils.showToast(this, "Please enter valid Email ID.");
                count = 1;
                return false;
            }
        } else if (email.length() < 0) {
            AppUtils.showToast(this, "Please enter Email ID.");
            count = 1;
            return false;
        }

        return true;
    }

    /**
     * If the permission is not held, requests it under requestCode; both branches make the same
     * request. If it is already held, code 1 opens the gallery and code 2 opens the camera.
     */
    private void askForPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(MyProfileActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MyProfileActivity.this, permission)) {
                ActivityCompat.requestPermissions(MyProfileActivity.this, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(MyProfileActivity.this, new String[]{permission}, requestCode);
            }
        } else {
            if (requestCode == 1) {
                fromGallery();
            } else if (requestCode == 2) {
                openCamera();
            }
        }
    }

    private void openCamera() {
        count = 1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(AppUtils.getFilePath());
                mImageCaptureUri =
                        FileProvider.getUriForFile(this,
                                getApplicationContext().getPackageName() + ".provider",
                                file);
            } else {
                mImageCaptureUri =
                        Uri.fromFile(new File(AppUtils.getFilePath()));
            }
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss stamp and an underscore. createTempFile adds a generated number before the
     * suffix, so two photos taken in the same second get different names. If getExternalFilesDir
     * returns null, createTempFile falls back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


}
