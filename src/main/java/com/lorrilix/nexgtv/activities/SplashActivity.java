/*
 * Runs the launch sequence of the app: it registers the device with the server, checks whether a
 * newer app build exists, and then routes to the next screen. onCreate reads the installed version
 * and the stored push token, then sends the registration request (id 1) if the network is up. A
 * "212" reply stores the session, profile and OTP data and triggers the build-version request (id
 * 21). That reply either opens an update dialog or goes to callNextActivity, which picks the
 * intro, DEN signup or VC Id screen. Failed registration attempts share one retry counter, and
 * this activity always finishes once it has routed or given up.
 */
package com.lorrilix.nexgtv.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.den.ActivityDenOTP;
import com.lorrilix.nexgtv.den.ActivityVCId;
import com.lorrilix.nexgtv.firebase.RegistrationIntentService;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.NetworkConnection;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ApiResponseListener {
    /**
     * Push token sent as device_token; it stays "" when none is stored yet, so the request then
     * goes out with an empty token.
     */
    private String token = "";
    /**
     * Stored launch count read in onCreate; only the value 1 routes to the intro screen, which
     * then writes 2.
     */
    private int first_time;

    /**
     * Registration JSON read from preferences when the delayed navigation fires;
     * callDenSignupScreen parses it.
     */
    String profileResponse;
    /**
     * Counts failed or non-"212" responses to the registration call; the third failure gives up
     * with a toast and finishes.
     */
    private int hitCount = 0;
    /**
     * Installed versionName, filled by getVersionName and sent as app_version; it stays "" if the
     * package lookup fails.
     */
    private String version = "";
    private AlertDialog.Builder alertBox;
    /**
     * Set by checkBuildVersion; it is true only when the server version is strictly newer than the
     * installed one.
     */
    private boolean versionFlag = false;
    /**
     * Built with the activity on the main thread, so posted dialog code runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before getOtp so that app_version carries the real version instead of "".
        getVersionName();
        getDeviceTokenForPush();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        makeImageDirectory();
        first_time = AppSharedPrefrence.getCount(this, "first_time");
        if (AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) != null) {
            token = AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN);
        } else {
            NexgTvApplication.getInstance().getDeviceTokenForPush();
        }

            // Every later step (version check, navigation) is driven by the reply to this
            // registration call.
            if (NetworkConnection.getInstance().isConnected(this)) {
                getOtp();
            } else {
                // Offline: the toast shows after 2 seconds and the splash closes without any
                // request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
                        finish();
                    }
                }, 2000);
            }



    }

    /**
     * Waits timerDuration ms, then routes by stored state: first_time 1 goes to the intro, a
     * stored profile goes to the DEN routing, and anything else goes to the VC Id screen.
     */
    private void callNextActivity(int timerDuration) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                profileResponse = AppSharedPrefrence.getString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
                if (first_time == 1) {
                    callAppIntroActivity();
                } else if (profileResponse != null) {
                    callDenSignupScreen();
                } else {
                    try {
                        // get() blocks until the background check returns; the next screen starts
                        // only if the app is still in the foreground.
                        Boolean toRun = new ForegroundCheckTask().execute(SplashActivity.this).get();
                        if (toRun) {
                            startActivity(new Intent(SplashActivity.this, ActivityVCId.class));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                }

                // Runs in every branch, so the splash closes even when no screen was started or
                // the check threw.
                finish();
            }
        }, timerDuration);

    }

    // Image download directory creation
    private void makeImageDirectory() {
        File dir = new File(AppConstants.APP_IMAGE_FOLDER);
        // mkdirs has no effect when the folder already exists, so this is repeated on every
        // launch.
        dir.mkdirs();
    }

    private void getOtp() {
        HashMap<String, String> params = new HashMap<>();
        // The "_DEN" suffix is appended to every device id sent by this screen.
        params.put("device_id", AppUtils.getDeviceId(this) + "_DEN");
        params.put("device_token", token);
        params.put("device_model", AppUtils.getDeviceName());
        params.put("plateform", "Android");
        params.put("catlogue", AppConstants.catID);
        params.put("os_version", "" + Build.VERSION.RELEASE);
        params.put("status", "firsttime");
        params.put("refresh", "false");
        params.put("app_version", version);
        String imei = AppUtils.getDeviceIMEI(this);

        // A null or blank IMEI is sent as an empty string, so the key is always present.
        if (imei == null || imei.trim().length() == 0) {
            imei = "";
        }
        params.put("imei", imei);

        Map<String, String> header = new HashMap<>();
        header.put("authorization", "YOUR_API_AUTHORIZATION_KEY");
        header.put("appinventiv", "lorrilix");
        // Request id 1 routes the reply to the registration branch of onResponse.
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DENSIGUP.path, params, header, this, "Opt", 1);
    }


    @Override
    public void onResponse(String response, int requestId) {
        JSONObject objResponse;
        try {
            objResponse = new JSONObject(response);
            if (requestId == 1) {
                // Only "212" is treated as success; any other code counts as a failed attempt.
                if (objResponse.getString("error_code").equalsIgnoreCase("212")) {
                    String id_session = objResponse.getJSONObject("result").getString("sessionId");
                    AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, id_session);
                    AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                    try {
                        // vcnumber has its own try, so a missing value does not abort; a missing
                        // child_otp or parent_otp throws to the outer catch, which shows a toast
                        // and finishes.
                        AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.VC_ID, objResponse.getJSONObject("result").getString("vcnumber"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_CHILD, objResponse.getJSONObject("result").getString("child_otp"));
                    AppSharedPrefrence.putString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.OTP_MESSAGE_PARENT, objResponse.getJSONObject("result").getString("parent_otp"));
                    // The new session id becomes the authorization header of the version request,
                    // so this call must follow storing it.
                    serverHitforgetBuildVersionUpdate(id_session);

                } else {
                    // Shares hitCount with onError; e.g. one error then two non-212 replies make
                    // three and end the attempts.
                    hitCount++;
                    if (hitCount < 3) {
                        getOtp();
                    } else {
                        AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
                        finish();
                    }
                }
            }

            if (requestId == 21) {
                // Only "200" is handled; the message, appname, forceUpdate and url fields must all
                // be present or the outer catch finishes the activity.
                if (objResponse.getString("error_code").equals("200")) {
                    final String msgStr = objResponse.getJSONObject("result").getString("message");
                    // This local shadows the field; it holds the server version, not the installed
                    // one.
                    String version = objResponse.getJSONObject("result").getString("version");
                    final String appName= objResponse.getJSONObject("result").getString("appname");
                    final String forceUpdate= objResponse.getJSONObject("result").getString("forceUpdate");
                    final String url = objResponse.getJSONObject("result").getString("url");
                    // Must run before versionFlag is read below, since it sets the flag from this
                    // reply.
                    checkBuildVersion(version);
                    if (versionFlag) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                alertBox = new AlertDialog.Builder(SplashActivity.this);
                                alertBox.setTitle(appName);
                                alertBox.setMessage(msgStr);
                                // Both branches add the OK button that opens the url; only a
                                // non-forced update also gets Cancel, which continues to the next
                                // screen after 1 second.
                                if (forceUpdate.equalsIgnoreCase("yes")) {
                                    showUpdateOk(url);
                                } else {
                                    showUpdateOk(url);
                                    alertBox.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            callNextActivity(1000);
                                        }
                                    });
                                }
                                // Dismissing the dialog with back or an outside touch closes the
                                // splash without opening any screen.
                                alertBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        alertBox = null;
                                        finish();
                                    }
                                });
                                alertBox.show();
                            }
                        });
                    } else {
                        // If no newer build exists, navigation waits 1 second.
                        callNextActivity(1000);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing required key on either request ends the launch without a
            // retry.
            e.printStackTrace();
            AppUtils.showToast(SplashActivity.this, getResources().getString(R.string.no_internet_connection));
            finish();
        }
    }

    @Override
    public void onError(String error, int requestId) {
        // Transport errors count against the same limit of three attempts as non-212 replies.
        hitCount++;
        if (hitCount < 3) {
            getOtp();
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
            finish();
        }
    }

    public void getDeviceTokenForPush() {
        // The registration service starts only when no token is stored yet.
        if (AppSharedPrefrence.getString(SplashActivity.this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) == null) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    /**
     * Reports on a background thread whether this app's process is the foreground one; navigation
     * waits on its result through get().
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // The application context is used for the system service lookup.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses =
                    activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                // A null process list counts as not in the foreground, so no screen is started.
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Both the foreground importance and a process name equal to the package name are
                // needed for a match.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void getVersionName() {
        PackageManager manager = getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The launch count is raised to 2 only when the intro actually started, so a launch that goes
     * to the background shows the intro again next time.
     */
    private void callAppIntroActivity() {
        try {
            Boolean toRun = new ForegroundCheckTask().execute(this).get();
            if (toRun) {
                startActivity(new Intent(SplashActivity.this, AppintroActivity.class));
                AppSharedPrefrence.putCount(SplashActivity.this, "first_time", first_time + 1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the stored registration reply and opens a screen by isdenuseractive: "" goes to VC
     * Id, "0" goes to OTP with the error code as CODE, and "1" goes to main. Other values, or
     * codes outside the four accepted ones, start nothing.
     */
    private void callDenSignupScreen() {
        JSONObject objResponse;
        try {
            objResponse = new JSONObject(profileResponse);
            if (objResponse.getString("error_code").equals("202") || objResponse.getString("error_code").equals("212")
                    || objResponse.getString("error_code").equals("200") || objResponse.getString("error_code").equals("210")) {
                Boolean toRun = new ForegroundCheckTask().execute(this).get();
                if (toRun) {
                    if (objResponse.getJSONObject("result").getString("isdenuseractive").equalsIgnoreCase("")) {
                        startActivity(new Intent(SplashActivity.this, ActivityVCId.class));
                    } else if (objResponse.getJSONObject("result").getString("isdenuseractive").equalsIgnoreCase("0")) {
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, ActivityDenOTP.class);
                        intent.putExtra("CODE", objResponse.getString("error_code"));
                        startActivity(intent);
                    }
                    else if (objResponse.getJSONObject("result").getString("isdenuseractive").equalsIgnoreCase("1")) {
                        // CLEAR_TOP with SINGLE_TOP reuses a running main screen instead of
                        // stacking a new one.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (ExecutionException e) {
            e.printStackTrace();

        }
    }

    private void serverHitforgetBuildVersionUpdate(String id_session) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "5847e5c87f8b9ac77800b96c");
        Map<String, String> header = new HashMap<>();
        header.put("authorization", id_session);
        header.put("appinventiv", "lorrilix");
        // Request id 21 routes the reply to the version branch of onResponse.
        ApiCall.getInstance().makeGetRequestDen(SplashActivity.this, ApiConstants.API_ADDRESS.DEN_BUILD_VERSION.path, params, header, SplashActivity.this, "build", 21);

    }

    /**
     * Compares the server version with the installed versionName and sets versionFlag; it is true
     * only when the installed version is lower.
     */
    private void checkBuildVersion(String version) {
        PackageManager manager = getPackageManager();
        String buildVersion = "";

        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            buildVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The versions are compared segment by segment as numbers, so "1.10" is older than
            // "2.0"; a missing segment counts as 0.
            int versionNumber = Integer.parseInt(version.replace(".", ""));
            if (buildVersion.length() != 0 && versionNumber != 0) {
                String[] server = version.split("\\."), installed = buildVersion.split("\\.");
                int order = 0;
                // The loop stops at the first differing segment; e.g. installed "1.2" against
                // server "1.10" gives 1=1 and then 2<10, so order is -1 and the dialog is shown.
                for (int k = 0; order == 0 && k < Math.max(server.length, installed.length); k++) {
                    order = Integer.compare(k < installed.length ? Integer.parseInt(installed[k]) : 0,
                            k < server.length ? Integer.parseInt(server[k]) : 0);
                }
                if (order < 0){
                    versionFlag = true;
                }
                else{
                    versionFlag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            versionFlag = false;
        }
    }

    private void showUpdateOk(final String url) {
        // OK opens the url with ACTION_VIEW; NO_HISTORY keeps that screen off the back stack, and
        // the splash then finishes.
        alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(launchIntent);
                        finish();
                    }
                }).start();
            }
        });
    }


}
