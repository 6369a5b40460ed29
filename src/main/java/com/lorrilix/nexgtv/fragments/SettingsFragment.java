/*
 * Shows the settings menu, where tapping a row opens its screen and the subscription, activation
 * and notification rows first make a server call. onClick starts each request through ApiCall with
 * this fragment as listener and a request code: 11 for subscription, 21 for activation and 5 for
 * the notification toggle. onResponse and onError branch on that code to open the next screen, or
 * to keep or undo the toggle. The ProgressBar is shown before a request and hidden in the
 * callbacks. The stored "isNotification" preference sets the toggle's first state and is rewritten
 * only after the server accepts a change.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.AboutUsActivity;
import com.lorrilix.nexgtv.activities.ActivationCodeActivity;
import com.lorrilix.nexgtv.activities.FAQActivity;
import com.lorrilix.nexgtv.activities.HelpActivity;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.activities.MyProfileActivity;
import com.lorrilix.nexgtv.activities.MyProfileActivityBroadband;
import com.lorrilix.nexgtv.activities.MyRemindersActivity;
import com.lorrilix.nexgtv.activities.MySubscriptionActivity;
import com.lorrilix.nexgtv.activities.NumberValidation;
import com.lorrilix.nexgtv.activities.PrivacyActivity;
import com.lorrilix.nexgtv.activities.SignUpActivity;
import com.lorrilix.nexgtv.activities.Terms_ConditionsActivity;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.SubscriptionResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener, ApiResponseListener {
    private Activity activity;
    /**
     * Holds the notification value last sent to the server; onResponse and onError flip it back
     * when the update fails, so it stays equal to the toggle's checked state.
     */
    private boolean isNotification = true;
    private TextView myRemindres, privacy, aboutUs, help, faq, myProfile, myActivation, mySubscription;
    /**
     * Filled in onCreateView from the stored profile JSON; both stay empty when the profile is
     * missing, has another error_code or cannot be parsed.
     */
    private String name = "", email = "";
    private ToggleButton toggleButton;
    /**
     * Shared request body reused by getDataForUpdateProfile, which clears it before each fill so
     * values from an earlier request never carry over.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    private ProgressBar bar;
    private ObjectMapper objectMapper;
    TextView btnPrivacy;
    /**
     * Inflates the settings layout, makes this fragment the click listener of every row and of the
     * toggle, sets the toggle from preferences and reads name and email from the stored profile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.bar);
        myProfile = (TextView) view.findViewById(R.id.my_profile);
        btnPrivacy = (TextView) view.findViewById(R.id.privacynew);
        btnPrivacy.setOnClickListener(this);
        myActivation = (TextView) view.findViewById(R.id.tv_activation);
        myProfile.setOnClickListener(this);
        myActivation.setOnClickListener(this);
        myRemindres = (TextView) view.findViewById(R.id.my_remindres);
        myRemindres.setOnClickListener(this);
        privacy = (TextView) view.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        aboutUs = (TextView) view.findViewById(R.id.about_us);
        aboutUs.setOnClickListener(this);
        mySubscription = (TextView) view.findViewById(R.id.my_subscription);
        mySubscription.setOnClickListener(this);
        faq = (TextView) view.findViewById(R.id.faq);
        faq.setOnClickListener(this);
        help = (TextView) view.findViewById(R.id.help);
        help.setOnClickListener(this);
        toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton1);
        toggleButton.setOnClickListener(this);


        // An empty stored value counts as on, so a user who never changed the setting sees
        // notifications enabled; any value other than "1" or empty shows it off.
        if (AppSharedPrefrence.getString(activity, "isNotification").equalsIgnoreCase("1") ||
                AppSharedPrefrence.getString(activity, "isNotification").equalsIgnoreCase("")) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }

        String mUserProfileInfo = AppSharedPrefrence.getString(getActivity(),
                AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        // Only when error_code is "200" or "212" are first_name and email read from "result"; a
        // missing key throws JSONException, which is logged and leaves both fields empty.
        if (mUserProfileInfo != null) {
            JSONObject userProfileObject;
            try {
                userProfileObject = new JSONObject(mUserProfileInfo);

                if (userProfileObject.getString("error_code").equals("200") || userProfileObject.getString("error_code").equals("212")) {
                    name = userProfileObject.getJSONObject("result").getString("first_name");
                    email = userProfileObject.getJSONObject("result").getString("email");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Sets the host screen's title to the settings string once the host activity has been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.settings));
        }
    }

    /**
     * GET on the subscription pack path with no query params and the stored OTP session id as
     * authorization; request code 11 sends the reply to the subscription branch of onResponse.
     */
    public void getMySubscription() {
        HashMap<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, params,
                headers, this, "subscription", 11);
    }


    /**
     * Same path, params, headers and tag as getMySubscription; only request code 21 differs, so on
     * success onResponse opens the activation screen instead of the subscription screen.
     */
    public void getMyActivation() {
        HashMap<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.SUBSCRIBE_PACK.path, params,
                headers, this, "subscription", 21);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                activity.startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.faq:
                activity.startActivity(new Intent(getActivity(), FAQActivity.class));
                break;
            case R.id.help:
                activity.startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            // The profile screen is chosen by "denusertype": "cable" in any case opens
            // MyProfileActivity, and every other value opens the broadband one. With no stored
            // profile the sign-up screen opens. A missing key or bad JSON is caught and logged, and the tap
            // does nothing.
            case R.id.my_profile:
                try {
                    String mUserProfileInfo = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);

                    if (mUserProfileInfo != null && mUserProfileInfo.length() > 0) {
                        JSONObject jsonObject = new JSONObject(mUserProfileInfo);
                        JSONObject inner_obj = jsonObject.getJSONObject("result");
                        String denuserType = inner_obj.getString("denusertype");

                        //cable
                        if (denuserType.equalsIgnoreCase("cable")) {
                            startActivityForResult(new Intent(getActivity(), MyProfileActivity.class), 321);
                        } else {
                            //    broadbandUser
                            startActivityForResult(new Intent(getActivity(), MyProfileActivityBroadband.class), 321);
                        }
                    } else {
                        makeRegistrationOfUser();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Started through the host activity with code 778, so the host rather than this
            // fragment receives the result; the profile screens use the fragment's own
            // startActivityForResult with 321.
            case R.id.my_remindres:
                Intent reminderIntent = new Intent(getActivity(), MyRemindersActivity.class);
                activity.startActivityForResult(reminderIntent, 778);
                break;
            case R.id.my_subscription:
                // With no connection only a toast is shown, no request is made and the bar stays
                // hidden.
                if (AppUtils.isInternetOn(activity)) {
                    bar.setVisibility(View.VISIBLE);
                    getMySubscription();
                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
                }
                break;

            case R.id.privacy:
                activity.startActivity(new Intent(getActivity(), Terms_ConditionsActivity.class));
                break;

            case R.id.privacynew:
                activity.startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;

            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // here is already the value the user wants to send.
            case R.id.toggleButton1:
                if (toggleButton.isChecked()) {
                    isNotification = true;
                    getDataForUpdateProfile();
                } else {
                    isNotification = false;
                    getDataForUpdateProfile();
                }
                break;
            case R.id.tv_activation:
                if (AppUtils.isInternetOn(activity)) {
                    bar.setVisibility(View.VISIBLE);
                    getMyActivation();
                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.no_internet_connection));
                }
                break;
        }
    }

    /**
     * Sends the notification setting and the device token to the server
     */
    private void getDataForUpdateProfile() {
        // Both branches send the same request. The else branch first asks the application to fetch
        // a push token and then reads DEVICE_TOKEN again right away, so the sent device_token is
        // whatever is stored at that moment.
        if (AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN) != null) {
            bar.setVisibility(View.VISIBLE);
            params.clear();

            // The boolean is sent as the string "1" or "0", the same form later saved in the
            // "isNotification" preference.
            if (isNotification) {
                params.put("notification_status", "1");
            } else {
                params.put("notification_status", "0");
            }
            params.put("device_token", AppSharedPrefrence.getString(activity,
                    AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN));

            HashMap<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            // POST with request code 5, so the reply lands in the last branch of onResponse and a
            // failure in the toggle-revert branch of onError.
            ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path
                    , params, headers, this, "ProfileActivity", 5);
        } else {
            NexgTvApplication.getInstance().getDeviceTokenForPush();
            bar.setVisibility(View.VISIBLE);
            params.clear();

            if (isNotification) {
                params.put("notification_status", "1");
            } else {
                params.put("notification_status", "0");
            }
            params.put("device_token", AppSharedPrefrence.getString(activity,
                    AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN));

            HashMap<String, String> headers = new HashMap<>();
            headers.put("appinventiv", "lorrilix");
            headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
            ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_DEVICE_TOKEN.path
                    , params, headers, this, "ProfileActivity", 5);
        }


    }

    /**
     * Nothing runs, not even hiding the bar, when the host is finishing or the fragment is
     * detached, so no view or screen is touched after the fragment has left.
     */
    @Override
    public void onResponse(String response, int requestCode1) {
        if (!activity.isFinishing() && isAdded()) {
            bar.setVisibility(View.GONE);
            // The reply is parsed into SubscriptionResponseModel. On 200 MySubscriptionActivity
            // opens. On 219 or 214 NumberValidation opens with the operator lists. On 221 it opens
            // with those lists after the mobile number and selected operator are stored. Any other
            // code only hides the bar.
            if (requestCode1 == 11) {
                objectMapper = new ObjectMapper();
                try {
                    SubscriptionResponseModel subscriptionResponseModel = objectMapper.readValue(response, SubscriptionResponseModel.class);
                    if (subscriptionResponseModel.error_code == 200) {
                        activity.startActivity(new Intent(getActivity(), MySubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    } else if (subscriptionResponseModel.error_code == 219 || subscriptionResponseModel.error_code == 214) {
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> listName = new ArrayList<>();
                        // The two lists are filled in step, so index i in each comes from the same
                        // operator; three operators give two lists of three in the same order, and
                        // a null operator list gives two empty lists.
                        if (subscriptionResponseModel.operator != null) {
                            for (int i = 0; i < subscriptionResponseModel.operator.size(); i++) {
                                list.add(subscriptionResponseModel.operator.get(i).full_name);
                                listName.add(subscriptionResponseModel.operator.get(i).name);
                            }
                        }

                        Intent intent = new Intent(activity, NumberValidation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putStringArrayListExtra("operators", list);
                        intent.putStringArrayListExtra("operatorsNames", listName);
                        // The number is passed only when it is exactly 10 characters long;
                        // otherwise NumberValidation gets no "mobile" extra.
                        if (subscriptionResponseModel.mobile != null && subscriptionResponseModel.mobile.length() == 10)
                            intent.putExtra("mobile", subscriptionResponseModel.mobile);
                        // Started through the host activity with 2001; the activation flow uses
                        // 2011 for the same screen, so the host can tell which flow returned.
                        activity.startActivityForResult(intent, 2001);
                    } else if (subscriptionResponseModel.error_code == 221) {
                        // Unlike the 219/214 case, the number is stored in preferences instead of
                        // being passed as an extra, and the intent is marked "from" = "phone".
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER, subscriptionResponseModel.mobile);
                        Intent intent = new Intent(activity, NumberValidation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> listName = new ArrayList<>();
                        if (subscriptionResponseModel.operator != null) {
                            for (int i = 0; i < subscriptionResponseModel.operator.size(); i++) {
                                list.add(subscriptionResponseModel.operator.get(i).full_name);
                                listName.add(subscriptionResponseModel.operator.get(i).name);
                            }
                        }
                        intent.putExtra("from", "phone");
                        intent.putStringArrayListExtra("operators", list);
                        intent.putStringArrayListExtra("operatorsNames", listName);
                        AppSharedPrefrence.putString(activity, "selectedOperator", subscriptionResponseModel.selected_operator);
                        AppSharedPrefrence.putString(activity, "selectedOperatorName", subscriptionResponseModel.selected_operator_name);
                        activity.startActivityForResult(intent, 2001);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode1 == 21) {
                objectMapper = new ObjectMapper();
                try {
                    SubscriptionResponseModel subscriptionResponseModel = objectMapper.readValue(response, SubscriptionResponseModel.class);
                    if (subscriptionResponseModel.error_code == 200) {
                        activity.startActivityForResult(new Intent(getActivity(), ActivationCodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP), 10203);
                    } else if (subscriptionResponseModel.error_code == 219 || subscriptionResponseModel.error_code == 214) {
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> listName = new ArrayList<>();
                        if (subscriptionResponseModel.operator != null) {
                            for (int i = 0; i < subscriptionResponseModel.operator.size(); i++) {
                                list.add(subscriptionResponseModel.operator.get(i).full_name);
                                listName.add(subscriptionResponseModel.operator.get(i).name);
                            }
                        }

                        Intent intent = new Intent(activity, NumberValidation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putStringArrayListExtra("operators", list);
                        intent.putStringArrayListExtra("operatorsNames", listName);
                        if (subscriptionResponseModel.mobile != null && subscriptionResponseModel.mobile.length() == 10)
                            intent.putExtra("mobile", subscriptionResponseModel.mobile);
                        activity.startActivityForResult(intent, 2011);
                    } else if (subscriptionResponseModel.error_code == 221) {
                        AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.MOBILE_NUMBER, subscriptionResponseModel.mobile);
                        Intent intent = new Intent(activity, NumberValidation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> listName = new ArrayList<>();
                        if (subscriptionResponseModel.operator != null) {
                            for (int i = 0; i < subscriptionResponseModel.operator.size(); i++) {
                                list.add(subscriptionResponseModel.operator.get(i).full_name);
                                listName.add(subscriptionResponseModel.operator.get(i).name);
                            }
                        }
                        intent.putExtra("from", "phone");
                        intent.putStringArrayListExtra("operators", list);
                        intent.putStringArrayListExtra("operatorsNames", listName);
                        AppSharedPrefrence.putString(activity, "selectedOperator", subscriptionResponseModel.selected_operator);
                        AppSharedPrefrence.putString(activity, "selectedOperatorName", subscriptionResponseModel.selected_operator_name);
                        activity.startActivityForResult(intent, 2011);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode1 == 5) {
                // Reply to the notification update; a null response leaves the toggle and the
                // preference as they are.
                if (response != null) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);

                        // The stored "isNotification" flag changes only after the server confirms
                        // with "200". On any other code the toggle flips back, as on an error.
                        if (obj.getString("error_code").equals("200")) {
                            AppUtils.showToast(activity, activity.getResources().getString(R.string.notification_setting));
                            if (isNotification)
                                AppSharedPrefrence.putString(activity, "isNotification", "1");
                            else
                                AppSharedPrefrence.putString(activity, "isNotification", "0");
                        } else {
                            // Negating restores the state from before the tap: turning
                            // notifications off sets false, a non-200 reply makes it true again
                            // and re-checks the toggle.
                            isNotification = !isNotification;
                            toggleButton.setChecked(isNotification);
                            AppUtils.showToast(activity, activity.getResources().getString(R.string.notification_not_setting));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * For code 11 MySubscriptionActivity still opens; for code 5 the toggle is reverted. For every
     * code, the bar is hidden while the fragment is attached.
     */
    @Override
    public void onError(String response, int requestCode) {
        if (isAdded() && !activity.isFinishing()) {
            if (requestCode == 11) {
                activity.startActivity(new Intent(getActivity(), MySubscriptionActivity.class));

            } else if (requestCode == 5) {
                // Same revert as a non-200 reply in onResponse: the flag is inverted and the
                // toggle follows it, so the preference is never written on failure.
                if (isNotification) {
                    isNotification = false;
                    toggleButton.setChecked(false);
                } else {
                    isNotification = true;
                    toggleButton.setChecked(true);
                }
                AppUtils.showToast(activity, getResources().getString(R.string.notification_not_setting));
            }
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the sign up screen
     */
    public void makeRegistrationOfUser() {
        // Opens SignUpActivity with "screen" = "LT" through the fragment's own
        // startActivityForResult, with request code 5000.
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.putExtra("screen", "LT");
        startActivityForResult(intent, 5000);
    }
}
