/*
 * Fetches the current Firebase instance token on the service's worker thread and posts it to the
 * server, storing it locally only when the server confirms. onHandleIntent reads the token and
 * hands it to sendRegistrationToServer, which sends it with the stored session id as
 * authorization. The response callbacks save the token on an error_code of "200" and clear it on
 * an unparseable response or an error. refreshedToken is shared between the request and the
 * callbacks, so the saved value is whatever token the latest request used.
 */
package com.lorrilix.nexgtv.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements ApiResponseListener {
    private static final String TAG = "RegIntentService Test";
    private static final String[] TOPICS = {"global"};
    private String refreshedToken;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);

        try {

            // getToken can return null when no token has been generated yet, and then nothing is
            // sent.
            refreshedToken  = FirebaseInstanceId.getInstance().getToken();
            // Logs only whether a token arrived, never its value.
            Log.d(TAG, "Refreshed token received: " + (refreshedToken != null));

            if(refreshedToken!=null) {
                sendRegistrationToServer(refreshedToken);
            }

        }

        catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }



    private void sendRegistrationToServer(String refreshedToken) {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_token",refreshedToken);

        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        // Passes this service as the response listener with request code 1, which neither callback
        // checks.
        ApiCall.getInstance().makePostRequest(this,ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path,params,headers,this,"",1);
    }


    @Override
    public void onResponse(String response, int requestCode) {

        try {

            JSONObject jsonObject = new JSONObject(response);
            // getString throws JSONException when error_code is absent, which leads to the catch
            // clearing the token. A code other than "200" leaves the stored token unchanged.
            if (jsonObject.getString("error_code").equalsIgnoreCase("200")) {
                AppSharedPrefrence.putString(this,AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN,refreshedToken);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            AppSharedPrefrence.putString(this,AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN,null);
        }


    }

    @Override
    public void onError(String error, int requestCode) {
        // Any reported error clears the saved device token, the same as an unparseable response
        // does.
        AppSharedPrefrence.putString(this,AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN,null);

    }
}
