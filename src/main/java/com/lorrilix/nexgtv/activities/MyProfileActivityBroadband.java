/*
 * Shows the signed-in broadband user's profile (name, mobile number, broadband user id and photo)
 * and lets a "parent" account change the mobile number and photo. onCreate fills the screen from
 * the profile JSON cached in AppSharedPrefrence through setProfileInfo(String). The int field
 * count drives editing: the first tap on the edit frame unlocks the fields, and the second calls
 * updateName, which posts to UPDATE_PROFILE with request code 3 (plain save), 4 (remove photo) or
 * 10 (multipart upload of the cropped file). onResponse branches on error_code and request code:
 * it re-caches the JSON and locks the fields, opens ActivityDenOTPForProfileChange, or clears all
 * prefs and restarts at SplashActivity. Photos come from the camera or gallery, pass through
 * CropImage, and handleCrop turns the result into the file field.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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

/**
 * The ApiResponseListener callbacks onResponse and onError branch on the request codes 1, 3, 4 and
 * 10 that this class passes to ApiCall. The GoogleApiClient callbacks are implemented with empty
 * bodies.
 */
public class MyProfileActivityBroadband extends AppCompatActivity implements ApiResponseListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ScrollView loginLayoutSV;
    private ScrollView nonLoginLayoutSV;
    private Toolbar toolbar;
    private EditText etEmailId;
    /**
     * Raw profile JSON read from USER_PROFILE_INFO in onCreate. onResponse writes newer successful
     * responses back to the same key, so the next launch shows them.
     */
    private String profileResponse;
    /**
     * Headers sent with every plain POST. The authorization entry is the OTP session id kept in
     * prefs.
     */
    private Map<String, String> header;

    /*Variable for working with social websites*/
    private static final int RC_SIGN_IN = 0;
    /**
     * Request codes checked in onActivityResult. Both cases break without doing anything.
     */
    private static final int FB = 64206;
    private static final int TWITTER = 140;
    /**
     * Request codes for the camera and gallery intents. Their results are forwarded to CropImage
     * rather than used directly.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 3;
    private GoogleApiClient mGoogleApiClient;
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;
    private String name = "", userEmail = "";
    private String userProfilePicUrl;
    private String dob = "";
    private EditText userNameET, emailET, dobET;
    private String thumbNailImage = "";
    private File file = null;
    /**
     * Body of the UPDATE_PROFILE request. updateName replaces the map with a new one, but
     * getDataForUpdateProfile adds to whatever map is already here, so keys left by an earlier
     * update (such as mobile) are sent again.
     */
    private HashMap<String, String> params = new HashMap<>();
    private View line_name, line_email, line_birthday;

    /**
     * Variables for working with Picture click/ pic a pic from gallery
     **/
    private Uri mImageCaptureUri;
    /**
     * Target of the square crop started by beginCrop. It is read back when a Crop.REQUEST_CROP
     * result arrives.
     */
    private Uri outputUri;
    private FrameLayout picImageFL;
    private ImageView profileImageIV;
    private TextView email, address_txt, birthday, phone_No_txt, emailId,birthdayValue;
    private EditText nameET, etAddress, etPhone_NO, etBirthdayValue;
    private ImageView edit;
    private FrameLayout editIV;
    /**
     * Edit-state counter: 0 means fields locked, 1 means unlocked for editing, and 2 means the
     * edit frame was tapped again to save. Validation failures, onError and the photo actions set
     * it back to 1, so the next tap saves again.
     */
    private int count = 0;
    /**
     * Request code of the last update sent from updateName. It is passed to the OTP screen when
     * the server answers "0210".
     */
    private int mrequestCode;
    private RelativeLayout userImageRL;
    private ProgressDialog progressDialog;
    /**
     * Uses the device default locale, so the month is a full localized name, e.g. two-digit day,
     * month name, four-digit year.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Set by the cross on the photo picker. While true, the next save becomes a remove-photo
     * request (code 4) instead of an upload or plain save.
     */
    private Boolean isCrossClicked = false;
    /**
     * Family role read from the cached profile. Only "parent" unlocks editing in onClick, and
     * "child" hides the edit icon in setProfileInfo.
     */
    private String fb_id = "", gplus_id = "", twitter_id = "", den_family = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_broadband);

        // Status-bar colour can only be set from Lollipop on. The two flags must be changed first,
        // or setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.tab_tv_guide_dark));
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_msg));
        toolbar = findViewById(R.id.toolbar);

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
        loginLayoutSV = findViewById(R.id.sv_login);
        nonLoginLayoutSV = findViewById(R.id.sv_non_login);
        edit = findViewById(R.id.iv_edit);
        email = findViewById(R.id.tv_email);
        etEmailId = findViewById(R.id.et_email_id);
        address_txt = findViewById(R.id.tv_address);
        etAddress = findViewById(R.id.et_address_id);
        phone_No_txt = findViewById(R.id.tv_phone_no);
        etPhone_NO = findViewById(R.id.et_phone_id);
        birthday = findViewById(R.id.tv_birthday);
        line_name = findViewById(R.id.name_line);
        line_email = findViewById(R.id.email_line);
        line_birthday = findViewById(R.id.birthday_line);
        line_birthday.setOnClickListener(this);
        birthday.setOnClickListener(this);
        etBirthdayValue = findViewById(R.id.et_birthday_value);
        etBirthdayValue.setOnClickListener(this);
        editIV = findViewById(R.id.profile_edit_frame);
        edit.setBackgroundResource(R.drawable.ic_edit);
        editIV.setOnClickListener(this);
        nameET = findViewById(R.id.profile_name);
        nameET.setEnabled(false);
        nameET.setOnClickListener(this);
        etEmailId.setEnabled(false);
        etBirthdayValue.setEnabled(false);
        dobET = findViewById(R.id.et_dob);
        profileImageIV = findViewById(R.id.profile_image);
        picImageFL = findViewById(R.id.fl_pic_image);
        userNameET = findViewById(R.id.et_name);
        emailET = findViewById(R.id.et_email);
        userImageRL = findViewById(R.id.rl_image_bg);

        /* Get profile info from Sp */
        profileResponse = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

        // With no cached profile the login layout is shown. With a cached one, the profile layout
        // is shown only when error_code is "200" or "212".
        if (profileResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(profileResponse);
                // Read before the error_code check. A missing result object or den_family key
                // throws JSONException, which is caught below and leaves both scroll views as the
                // layout inflated them.
                den_family = jsonObject.getJSONObject("result").getString("den_family");

                if (jsonObject.getString("error_code").equals("200") || jsonObject.getString("error_code").equals("212")) {
                    jsonObject.getJSONObject("result");
                    // login succes , show user info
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

        header = new HashMap<>();
        header.put("appinventiv", "acmemedia");
        // The session id is read once here. A session id stored later in prefs is not picked up
        // until the activity is recreated.
        header.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Built with this activity as both connection and failure listener. signInWithGplus and
        // the 215 permission path use it to get the sign-in intent.
        mGoogleApiClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        dobET.setOnClickListener(this);
        etBirthdayValue.setOnClickListener(this);

        profileImageIV.setOnClickListener(this);
        FrameLayout flFb = findViewById(R.id.fl_fb);
        flFb.setOnClickListener(this);
        FrameLayout flTwitter = findViewById(R.id.fl_twitter);
        flTwitter.setOnClickListener(this);
        FrameLayout flGoogle = findViewById(R.id.fl_google_plus);
        flGoogle.setOnClickListener(this);

        FrameLayout flNextBtn = findViewById(R.id.fl_go_to_next);
        flNextBtn.setOnClickListener(this);

        TextView tvCross = findViewById(R.id.tv_cross);
        tvCross.setOnClickListener(this);

        TextView tvGallery = findViewById(R.id.tv_gallery);
        tvGallery.setOnClickListener(this);

        TextView tvCamera = findViewById(R.id.tv_camera);
        tvCamera.setOnClickListener(this);

        RelativeLayout rlBG = findViewById(R.id.rl_image_bg);
        rlBG.setOnClickListener(this);

        LinearLayout llInfo = findViewById(R.id.ll_info);
        llInfo.setOnClickListener(this);

        // Pressing Done in the email field advances count and tries to save. From count 1 this
        // reaches 2, so updateName sends; from 0 it only reaches 1 and nothing is sent.
        etEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    count++;
                    updateName();
                    AppUtils.hideKeyBoard(MyProfileActivityBroadband.this);
                    return true;
                }
                return false;

            }
        });

        // Done in the email field of the other layout goes straight to the request-1 update built
        // by getDataForUpdateProfile, without the count check.
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getDataForUpdateProfile();
                    AppUtils.hideKeyBoard(MyProfileActivityBroadband.this);
                    return true;
                }
                return false;

            }
        });

    }

    /**
     * Only acts on the first edit tap (count 1). It unlocks the phone and name fields; nameET
     * requests focus last, so it ends up with the cursor.
     */
    private void makeTextViewEditable() {
        if (count == 1) {
            etPhone_NO.setEnabled(true);
            etPhone_NO.requestFocus();
            etPhone_NO.setFocusable(true);
            etPhone_NO.setClickable(true);
            etPhone_NO.setFocusableInTouchMode(true);
            etPhone_NO.setCursorVisible(true);
            nameET.setEnabled(true);
            nameET.requestFocus();
            nameET.setFocusable(true);
            nameET.setClickable(true);
            nameET.setFocusableInTouchMode(true);
            nameET.setCursorVisible(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(this.getResources().getColor(R.color.dark_grey));
            }

            // In edit mode the name underline is hidden and the birthday underline shown.
            // onResponse hides all three lines again when a reply arrives.
            line_name.setVisibility(View.GONE);
            line_birthday.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends only on the second edit tap (count 2) with a valid 10-digit mobile. Validation itself
     * puts count back to 1 on failure, so the user can correct the number and tap again.
     */
    private void updateName() {
        if (count == 2 && Validation()) {

            // Remove-photo request: a fresh map with isRemoveImage set to 1 and no file, sent as
            // request code 4.
            if (isCrossClicked) {
                progressDialog.show();
                params = new HashMap<>();

                // An empty mobile field leaves the key out entirely. Validation has already
                // required 10 characters, though, so it is normally present here.
                if (etPhone_NO.getText().toString().length() > 0)
                    params.put("mobile"
                            , etPhone_NO.getText().toString().trim());

                params.put("isRemoveImage", "1");
                params.put("plateform", "mobile_app");
                params.put("catlogue", AppConstants.catID);

                ApiCall.getInstance().makePostRequest(this,
                        ApiConstants.API_ADDRESS.UPDATE_PROFILE.path,
                        params, header, this,
                        "Remove photo",
                        4);
                // Recorded after the call so that a "0210" reply can tell the OTP screen which
                // kind of update to repeat.
                mrequestCode = 4;
            } else {
                params = new HashMap<String, String>();
                progressDialog.show();
                if (etPhone_NO.getText().toString().length() > 0)
                    params.put("mobile"
                            , etPhone_NO.getText().toString().trim());

                params.put("plateform", "mobile_app");
                params.put("catlogue", AppConstants.catID);

                // A cropped photo in file turns the save into a multipart upload with code 10.
                // Otherwise the save is a plain post with code 3.
                if (file == null) {
                    ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header,
                            this, "ProfileActivity", 3);
                    mrequestCode = 3;
                } else {
                    ApiCall.getInstance().makeMultiPartRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, file, params,
                            this, "ProfileActivity", 10);

                    mrequestCode = 10;
                }

            }
        }
    }

    @Override
    public void onClick(View view) {

        // Views without a case, plus the profile name and info panel, only close the photo picker
        // panel.
        switch (view.getId()) {

            case R.id.et_dob:
                setUSerDate();
                break;

            // Taking a photo counts as editing (count 1), so the following edit tap saves it as an
            // upload.
            case R.id.tv_camera:
                count = 1;
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Above Marshmallow the capture target is shared through a FileProvider
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    File newFile = null;

                    try {
                        newFile = createImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The authority is the package name plus ".provider".
                    // FileProvider.getUriForFile throws IllegalArgumentException if the manifest
                    // declares no provider with that authority or the file lies outside its
                    // configured paths.
                    mImageCaptureUri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", newFile);
                } else {
                    mImageCaptureUri = Uri.fromFile(new File(AppUtils.getFilePath()));
                }
                // The camera writes the full image to this URI. onActivityResult later crops from
                // mImageCaptureUri, so the field must survive until the result comes back.
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                try {
                    intentCamera.putExtra("return-data", true);
                    startActivityForResult(intentCamera, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.birthday_line:
                setUSerBirthdayDate();
                break;

            case R.id.et_birthday_value:
                setUSerBirthdayDate();
                break;

            // Only clears the picture locally and marks it for removal. The server hears about it
            // on the next save through the isRemoveImage branch of updateName.
            case R.id.tv_cross:
                isCrossClicked = true;
                picImageFL.setVisibility(View.GONE);
                profileImageIV.setImageResource(R.drawable.user_avtar);
                break;

            // The photo picker panel opens only while fields are unlocked (count 1).
            case R.id.profile_image:
                if (count == 1)
                    togglePhotoPicker();
                break;

            case R.id.tv_gallery:
                fromGallery();
                break;

            case R.id.rl_image_bg:
                picImageFL.setVisibility(View.GONE);
                break;

            // Accounts whose den_family is not "parent" cannot edit. Trace: count 0, tap, count 1,
            // fields unlocked and the icon shows done; tap again, count 2, updateName validates
            // and sends, and a successful reply calls makeTextViewDisable, putting count back to
            // 0.
            case R.id.profile_edit_frame:
                if (den_family.equalsIgnoreCase("parent")) {
                    etPhone_NO.setEnabled(true);
                    phone_No_txt.setAlpha(0.4f);
                    edit.setBackgroundResource(R.drawable.ic_done);
                    etPhone_NO.setSelection(etPhone_NO.getText().length());
                    count++;
                    makeTextViewEditable();
                    updateName();
                    picImageFL.setVisibility(View.GONE);
                }
                break;

            case R.id.profile_name:
                picImageFL.setVisibility(View.GONE);
                break;

            case R.id.ll_info:
                picImageFL.setVisibility(View.GONE);
                break;

            case R.id.fl_fb:
                break;

            case R.id.fl_google_plus:
                if (AppUtils.isInternetOn(MyProfileActivityBroadband.this)) {
                    signInWithGplus();
                } else {
                    AppUtils.showToast(MyProfileActivityBroadband.this, getResources().getString(R.string.no_internet_connection));
                }

                break;

            // Sends the request-1 update built from the login-layout fields.
            case R.id.fl_go_to_next:
                getDataForUpdateProfile();
                break;

            // With a connection nothing happens; only the offline toast is shown.
            case R.id.fl_twitter:
                if (AppUtils.isInternetOn(MyProfileActivityBroadband.this)) {

                } else {
                    AppUtils.showToast(MyProfileActivityBroadband.this, getResources().getString(R.string.no_internet_connection));
                }
                break;

            default:
                picImageFL.setVisibility(View.GONE);
        }
    }

    /**
     * Date picker for dobET on the login layout. The chosen day is rejected with a toast unless it
     * is before today.
     */
    private void setUSerDate() {
        DialogFragment dateDialogFragment = new DatePickerFragment() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                Date currentDate = cal.getTime();

                // Only year, month and day change; the time of day stays as captured above.
                // Picking today therefore gives exactly currentDate and is rejected by the equals
                // test.
                cal.set(year, month, day);
                Date selectedDate = cal.getTime();

                // Example: with now on day D at 10:00, choosing D-1 gives D-1 at 10:00, which is
                // before currentDate, so it is formatted into dobET.
                if (selectedDate.equals(currentDate) || selectedDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivityBroadband.this, "Birthday can not be today or in future");
                } else {
                    dobET.setText(simpleDateFormat.format(cal.getTime()));
                }
            }
        };

        // show() only commits a fragment transaction. Executing pending transactions creates the
        // dialog now, so getDialog() below is not null. The cast assumes DatePickerFragment builds
        // a DatePickerDialog. The max date is now minus 1000*60*60*24 = 86,400,000 ms, one day,
        // which still fits in an int.
        dateDialogFragment.show(this.getFragmentManager(), "datePicker");
        this.getFragmentManager().executePendingTransactions();
        ((DatePickerDialog) dateDialogFragment.getDialog()).getDatePicker().setMaxDate(new Date().getTime() - (1000 * 60 * 60 * 24));

    }

    /**
     * Same picker flow as setUSerDate, but writes to etBirthdayValue on the profile layout.
     */
    private void setUSerBirthdayDate() {
        DialogFragment dateDialogFragment = new DatePickerFragment() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                Date currentDate = cal.getTime();

                cal.set(year, month, day);
                Date selectedDate = cal.getTime();

                if (selectedDate.equals(currentDate) || selectedDate.after(currentDate)) {
                    AppUtils.showToast(MyProfileActivityBroadband.this, "Birthday cannot be today or in future");
                } else {
                    etBirthdayValue.setText(simpleDateFormat.format(cal.getTime()));
                }
            }
        };

        dateDialogFragment.show(this.getFragmentManager(), "datePicker");
        this.getFragmentManager().executePendingTransactions();
        ((DatePickerDialog) dateDialogFragment.getDialog()).getDatePicker().setMaxDate(new Date().getTime() - (1000 * 60 * 60 * 24));

    }

    /**
     * Camera, gallery and the two cropping libraries all end in handleCrop. The 215 case is also
     * reached from onRequestPermissionsResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Starts the crop without checking resultCode, so a cancelled capture still opens the
            // cropper on the prepared URI.
            case PICK_FROM_CAMERA:
                CropImage.activity(mImageCaptureUri).start(this);
                count = 1;
                break;

            // A cancelled gallery pick starts no crop, but count still becomes 1, which keeps edit
            // mode.
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    CropImage.activity(data.getData()).start(this);
                }
                count = 1;
                break;

            case TWITTER:
                break;
            case FB:
                break;

            // result of the Crop screen
            case Crop.REQUEST_CROP:
                // outputUri was set by beginCrop before that crop started.
                handleCrop(outputUri);
                break;

            // A failed crop only calls getError and ignores what it returns, so the photo stays
            // unchanged.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    handleCrop(resultUri);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
                break;
            }
            // Starts Google sign-in only if GET_ACCOUNTS is now granted. data is not read here
            // because this path is called with null.
            case 215:
                if (PermissionChecker.checkSelfPermission(MyProfileActivityBroadband.this,
                        Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);

                }

                break;
        }

    }

    /**
     * Copies the name, email and dob fields into the login-layout views and then sends them at
     * once as a request-1 update.
     */
    private void setProfileInfo() {
        userNameET.setText(name);
        emailET.setText(userEmail);

        if (dob != null && dob.length() > 0)
            dobET.setText(dob);

        getDataForUpdateProfile();
    }

    /**
     * Asks for GET_ACCOUNTS with request code 215 when it is missing. The answer comes back
     * through onRequestPermissionsResult, which continues the sign-in.
     */
    private void signInWithGplus() {
        if (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, 215);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared every time the screen returns to the foreground.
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
     * Wraps ACTION_PICK in a chooser. The picked image URI returns under PICK_FROM_FILE.
     */
    private void fromGallery() {
        count = 1;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.image_action)), PICK_FROM_FILE);
    }

    /**
     * Crops to a square at a file path from AppUtils.getFilePath. The result comes back under
     * Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        outputUri = Uri.fromFile(new File(AppUtils.getFilePath()));
        new Crop(source).output(outputUri).asSquare().start(MyProfileActivityBroadband.this);
    }

    /**
     * Null URIs are ignored. Otherwise the cropped file is kept in the file field, so the next
     * save in updateName uploads it, and a decoded bitmap replaces the avatar while the picker
     * panel closes.
     */
    private void handleCrop(Uri outPutUri) {

        if (outPutUri != null) {
            try {
                // getPath assumes a file-scheme URI. The string is then used both as the upload
                // file and as the path to decode.
                thumbNailImage = outPutUri.getPath();
                file = new File(String.valueOf(thumbNailImage));

                Bitmap bitmap = AppUtils.decodeFile(thumbNailImage, 100, 100);
                LruBitmapCache lruBitmapCache = new LruBitmapCache();
                lruBitmapCache.put("profile_pic", bitmap);
                profileImageIV.setImageBitmap(bitmap);
                picImageFL.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replies arriving after finish() are dropped. Every remaining path ends by dismissing the
     * progress dialog and hiding the three underline views.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        if (isFinishing() || response == null)
            return;

        try {
            JSONObject jsonobject = new JSONObject(response);
            // "200" and "212" are both treated as success: the raw response is cached before the
            // request code decides how the screen updates.
            if (jsonobject.getString("error_code").equals("200") || jsonobject.getString("error_code").equals("212")) {
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);

                // Request 1 comes from the login layout. Success switches to the profile layout
                // and fills it from this response.
                if (requestCode == 1) {
                    loginLayoutSV.setVisibility(View.GONE);
                    nonLoginLayoutSV.setVisibility(View.VISIBLE);
                    setProfileInfo(response);
                    progressDialog.dismiss();

                } else if (requestCode == 3) {
                    // A plain save locks the fields again (count 0) and redraws them from the
                    // server's copy.
                    makeTextViewDisable();
                    setProfileInfo(response);
                    progressDialog.dismiss();

                } else if (requestCode == 4) {
                    // After a photo removal, both the pending removal flag and any cropped file
                    // are cleared, so the next save sends neither.
                    makeTextViewDisable();
                    isCrossClicked = false;
                    file = null;
                    profileImageIV.setImageResource(R.drawable.user_avtar);
                    setProfileInfo(response);
                    progressDialog.dismiss();

                } else if (requestCode == 10) {
                    makeTextViewDisable();
                    // The photo is on the server now; later saves send no file again.
                    file = null;

                    try {
                        // The response is parsed a second time, and the fields are refreshed only
                        // when error_code is exactly "200". A "212" reply skips this block but is
                        // still cached.
                        JSONObject uploadJsonObject = new JSONObject(response);

                        if (uploadJsonObject.getString("error_code").equals("200")) {

                            JSONObject resultJSONObject = uploadJsonObject.getJSONObject("result");
                            etEmailId.setText(resultJSONObject.getString("email"));
                            nameET.setText(resultJSONObject.getString("first_name"));

                            fb_id = resultJSONObject.getString("fb_id");
                            gplus_id = resultJSONObject.getString("g_id");
                            twitter_id = resultJSONObject.getString("tw_id");

                            // getString never returns null, so the check below always passes. An
                            // empty dob is still handed to AppUtils.getUserFormatedDob.
                            String dob = resultJSONObject.getString("dob");

                            if (dob != null) {
                                etBirthdayValue.setText(AppUtils.getUserFormatedDob(dob, true));
                            }

                            String userProfileImgUrl = resultJSONObject.getString("user_image");

                            // The image loader fetches the new photo URL. A null bitmap or a load
                            // error falls back to the default avatar.
                            if (userProfileImgUrl != null && !userProfileImgUrl.equalsIgnoreCase("")) {
                                userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                NexgTvApplication.getInstance().getImageLoader().get(userProfileImgUrl, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                        if (response.getBitmap() != null) {
                                            profileImageIV.setImageBitmap(response.getBitmap());
                                            userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Window window = MyProfileActivityBroadband.this.
                                                        getWindow();
                                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                window.setStatusBarColor(MyProfileActivityBroadband.this.getResources().getColor(R.color.drawer_header_dark));
                                            }

                                            toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                                        } else {

                                            profileImageIV.setImageResource(R.drawable.user_avtar);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Window window = MyProfileActivityBroadband.this.
                                                        getWindow();
                                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                window.setStatusBarColor(MyProfileActivityBroadband.this.getResources().getColor(R.color.dark_grey));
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

                // Writes the same response again after the request-specific handling.
                AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);

            } else if (jsonobject.getString("error_code").equals("201") ||
                    jsonobject.getString("error_code").equals("220")) {
                // These two codes wipe every stored preference and restart at SplashActivity,
                // closing this screen.
                AppSharedPrefrence.clearAllPrefs(this);
                startActivity(new Intent(MyProfileActivityBroadband.this, SplashActivity.class));
                finish();

            } else if (jsonobject.getString("error_code").equals("0210")) {
                // "0210" hands off to the OTP screen with the entered name and mobile, the server
                // message and mrequestCode. count is set to 1 so the fields stay editable.
                count = 1;
                String msgString = jsonobject.getString("msg_string");
                Intent intent = new Intent(MyProfileActivityBroadband.this, ActivityDenOTPForProfileChange.class);
                intent.putExtra("From", "MyProfileActivityBroadband");
                intent.putExtra("name", nameET.getText().toString().trim());
                intent.putExtra("mobile", etPhone_NO.getText().toString().trim());
                intent.putExtra("otp_text", msgString);
                intent.putExtra("request_code", mrequestCode);
                // This activity and the pending file are handed over through static fields on the
                // OTP activity rather than through the intent.
                ActivityDenOTPForProfileChange.apiResponseListener = MyProfileActivityBroadband.this;
                ActivityDenOTPForProfileChange.file = file;
                startActivity(intent);

            } else {
                // Any other error_code resets editing: the remove flag is cleared, the icon shows
                // edit, the fields are locked and count returns to 0.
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

        // Also reached after a JSONException, so a malformed reply never leaves the progress
        // dialog showing.
        progressDialog.dismiss();
        line_name.setVisibility(View.GONE);
        line_email.setVisibility(View.GONE);
        line_birthday.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error, int requestCode) {
        // A failed request keeps edit mode (count 1), so the next edit tap retries the save.
        if (isFinishing())
            return;

        progressDialog.dismiss();
        if (requestCode == 3) {
            count = 1;
        } else if (requestCode == 1) {
            count = 1;
        } else if (requestCode == 10) {
            count = 1;
        } else if (requestCode == 4) {
            count = 1;
        }

    }

    /**
     * Fills the profile layout from a response with error_code "200" or "212". The edit icon is
     * hidden for "child" accounts and shown otherwise.
     */
    private void setProfileInfo(final String response) {

        if (den_family != null && den_family.equalsIgnoreCase("child")) {
            edit.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.VISIBLE);
        }

        try {
            JSONObject jsonobject = new JSONObject(response);

            if (jsonobject.getString("error_code").equals("200") ||
                    jsonobject.getString("error_code").equals("212")) {
                JSONObject resultJSONObject = jsonobject.getJSONObject("result");

                // The address field shows the broadband user id. getString throws if any of these
                // keys is missing, and the catch then skips the rest of the update.
                nameET.setText(resultJSONObject.getString("first_name"));
                etPhone_NO.setText(resultJSONObject.getString("mobile"));
                etAddress.setText(resultJSONObject.getString("broadbanduserid"));
                fb_id = resultJSONObject.getString("fb_id");
                gplus_id = resultJSONObject.getString("g_id");
                twitter_id = resultJSONObject.getString("tw_id");

                String userProfileImgUrl = resultJSONObject.getString("user_image");

                // A non-empty URL loads the photo asynchronously and tints the toolbar and status
                // bar when a bitmap arrives. A null bitmap or error shows the default avatar.
                if (userProfileImgUrl != null && userProfileImgUrl.length() > 0) {
                    NexgTvApplication.getInstance().getImageLoader().get(userProfileImgUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                            if (response.getBitmap() != null) {
                                profileImageIV.setImageBitmap(response.getBitmap());
                                userImageRL.setBackgroundColor(getResources().getColor(R.color.drawer_header));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = MyProfileActivityBroadband.this.
                                            getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.setStatusBarColor(MyProfileActivityBroadband.this.getResources().getColor(R.color.drawer_header_dark));
                                }

                                toolbar.setBackgroundColor(getResources().getColor(R.color.drawer_header));
                            } else {

                                profileImageIV.setImageResource(R.drawable.user_avtar);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = MyProfileActivityBroadband.this.
                                            getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    window.setStatusBarColor(MyProfileActivityBroadband.this.getResources().getColor(R.color.dark_grey));
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            profileImageIV.setImageResource(R.drawable.user_avtar);
                        }
                    }, 0, 0);

                } else {
                    // Without a photo URL the default avatar is shown and the status bar turns
                    // dark grey.
                    profileImageIV.setImageResource(R.drawable.user_avtar);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = this.
                                getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(this.getResources().getColor(R.color.dark_grey));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request-1 body from the login-layout fields and sends it only when the name is
     * non-empty; otherwise a toast asks for details.
     */
    private void getDataForUpdateProfile() {
        // The pin is always sent as an empty string.
        params.put("pin", "");

        if (userNameET.getText().toString().trim() != null)
            params.put("first_name", userNameET.getText().toString().trim());

        // The dob is sent only if AppUtils.getUserDob can convert the displayed text. Otherwise
        // the key is left out, or left over from an earlier call.
        if (AppUtils.getUserDob(dobET.getText().toString().trim()) != null) {
            params.put("dob", AppUtils.getUserDob(dobET.getText().toString().trim()));
        }

        // An invalid email shows a toast and is left out, but the request is still sent when a
        // name is present.
        if (emailET.getText().toString().trim().length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
                params.put("email", emailET.getText().toString().trim());
            } else {
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }

        if (userProfilePicUrl != null)
            params.put("social_image_url", userProfilePicUrl);

        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        // Checks the untrimmed name, so a name made only of spaces passes here, while the trimmed
        // empty string is what gets sent.
        if (userNameET.getText().toString().length() > 0) {
            progressDialog.show();
            ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header,
                    this, "ProfileActivity", 1);
        } else {
            Toast.makeText(this, getResources().getString(R.string.tv_enter_details), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opening or closing the picker panel also forces count to 1, which keeps edit mode.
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
     * Locks the name and phone fields and resets count to 0. Email and birthday are locked only in
     * the error branch of onResponse.
     */
    private void makeTextViewDisable() {
        count = 0;
        edit.setBackgroundResource(R.drawable.ic_edit);
        nameET.setEnabled(false);
        etPhone_NO.setEnabled(false);
    }

    /**
     * Accepts a trimmed mobile of exactly 10 characters. Digits are not checked here.
     */
    private boolean Validation() {

        String number = etPhone_NO.getText().toString().trim();
        // Example: "98765" has length 5, so a toast is shown, count returns to 1 and updateName
        // sends nothing.
        if (number.length() > 10 || number.length() < 10) {
            AppUtils.showToast(MyProfileActivityBroadband.this,
                    "Please enter a valid 10 digit Mobile Number.");
            count = 1;
            return false;
        }
        return true;
    }

    /**
     * creating a unique file to store image
     *
     * @return file object
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name has the form IMG_ followed by date and time (yyyyMMdd_HHmmss) and an
        // underscore. createTempFile appends random characters, so two photos taken in the same
        // second still get different files.
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The directory is the app's own external Pictures folder from getExternalFilesDir, which
        // needs no storage permission from KitKat on.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

}
