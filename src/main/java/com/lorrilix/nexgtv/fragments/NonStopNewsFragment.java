/*
 * Lists on-demand items of one fixed category in pages of ten and gates adult items behind a
 * birth-date and four-character PIN check before asking MainActivity to play them. Every page
 * reply is appended to one QuickyContentModel that the adapter was built around. A click on an
 * item copies it onto MainActivity, then plays it, checks age, asks for a birth date or asks for a
 * PIN. List loads and profile updates both return through onResponse and onError, told apart by
 * call IDs 1 and 4. A profile reply can open the PIN dialogs or start playback.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.QuickyOptionsItemsAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.datepickers.AgeConfirmationDialog;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.MenuTabModel;
import com.lorrilix.nexgtv.models.QuickyContentModel;
import com.lorrilix.nexgtv.models.QuickyModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment is displaying the Non Stop News content list
 */
public class NonStopNewsFragment extends BaseListFragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener, AgeConfirmationDialog.OnDateSetListener
{
    List<MenuTabModel> menuList = new ArrayList<>();
    private QuickyOptionsItemsAdapter mAdapter;
    private ObjectMapper objectMapper;
    /**
     * Page size, sent as "limit" and used as the divisor when onResponse works out the page count.
     */
    private int limit = 10;
    /**
     * The last page asked for; it is compared with totalPageCount, which is set only from a
     * first-page reply.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    private Activity activity;
    QuickyContentModel quickyContentModel;
    QuickyModel quickyModel;
    /**
     * Loaded from the saved profile; name, mobile, dob and pin are replaced by each successful
     * update reply. A null or empty pin leads to the create-PIN dialog.
     */
    private String email, name, mobile, dob, pin;
    /**
     * Query map shared by both list loads; each call writes the same keys, so the previous call's
     * values are overwritten.
     */
    private HashMap<String, String> params = new HashMap<>();
    String[] list;
    /**
     * Set once a new PIN is confirmed, so the next update reply plays the item directly instead of
     * asking for the PIN again.
     */
    private Boolean isPinCreated = false;

    public NonStopNewsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        NexgTvApplication.getInstance().startNewGAStack("Non-Stop News");
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());

        swipeRefreshLayout.setOnRefreshListener(this);

        // The model starts empty; later pages are appended to this same instance instead of
        // replacing it.
        quickyContentModel = new QuickyContentModel();

        mAdapter = new QuickyOptionsItemsAdapter(activity, quickyContentModel);
        mlistView.setAdapter(mAdapter);
        // Starts the first page load; the reply arrives in onResponse with call ID 1.
        getDataForCategoryContent();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Holds JSON in the same shape as the update reply that onResponse stores; if it is
        // absent, the fields stay null and adult items first ask for a birth date.
        String userProfileInfo = AppSharedPrefrence.getString(getActivity(), AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO);
        if (userProfileInfo != null) {
            JSONObject json;
            try {
                json = new JSONObject(userProfileInfo);
                // Fields are read only for codes 200 or 212. getString throws on a missing key, so
                // a missing first_name, mobile, dob or email leaves every field after it unset.
                if (json.getString("error_code").equals("200") || json.getString("error_code").equals("212")) {
                    name = json.getJSONObject("result").getString("first_name");
                    mobile = json.getJSONObject("result").getString("mobile");
                    dob = json.getJSONObject("result").getString("dob");
                    email = json.getJSONObject("result").getString("email");
                    // pin is optional, so its absence leaves pin null instead of ending the
                    // parsing.
                    if (json.getJSONObject("result").has("pin"))
                        pin = json.getJSONObject("result").getString("pin");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, int position, long id) {


                // Clicks are handled only when MainActivity is the host.
                if (activity instanceof MainActivity) {
                    // The position indexes into every row appended so far. The item is kept in the
                    // field so a later profile reply can confirm its PIN.
                    quickyModel = quickyContentModel.getResult().get(position);
                    ((MainActivity) activity).charge_code = quickyModel.code;
                    ((MainActivity) activity).packs = quickyModel.getPacks();
                    ((MainActivity) activity).asset_id = quickyModel._id;
                    ((MainActivity) activity).isResume = false;
                    ((MainActivity) activity).currentTab = "6";
                    ((MainActivity) activity).iv_clicked_image = (ImageView) v.findViewById(R.id.thumbnail);

                    // A null or non-"yes" is_adult plays at once; "yes" in any letter case goes
                    // through the age gate.
                    if (quickyModel.is_adult != null && quickyModel.is_adult.equalsIgnoreCase("yes")) {
                        // Without a saved birth date the user is asked for one, and onDateSet
                        // carries the flow on.
                        if (dob != null && !dob.equalsIgnoreCase("")) {
                            // dob begins with the year, then month and day; the whole date counts,
                            // so an eighteenth birthday still to come this year does not pass.
                            if (AppUtils.isAdult(dob)) {
                                checkUserPinAvailable(quickyModel);
                            } else {
                                ageValidationfailedDialog();
                            }
                        } else {
                            setUSerDate(quickyModel);
                        }

                    } else {
                        ((MainActivity) activity).getVideoUrlFromChargeCode();
                    }

                }

            }
        });


        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads once scrolling stops with the last row in view.
                final int lastItem = mlistView.getCount() - 1;
                if (scrollState == SCROLL_STATE_IDLE
                        && mlistView.getLastVisiblePosition() >= lastItem) {
                    // More pages are requested only while some remain: with totalPageCount 3,
                    // pages 2 and 3 are asked for and then scrolling asks no more.
                    if (currentPage < totalPageCount) {
                        if (currentPage < totalPageCount) {
                            currentPage = currentPage + 1;
                            getDataForCategoryContent(currentPage);
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Method used to set user date of birth.
     */
    private void setUSerDate(final QuickyModel quickyModel) {
        // The picker opens on today and setMaxDate caps choices at today; the chosen date comes
        // back through onDateSet on this fragment.
        Calendar calendar = Calendar.getInstance();
        final AgeConfirmationDialog dateDialog = AgeConfirmationDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show(activity.getFragmentManager(), "Datepickerdialog");
        dateDialog.setMaxDate(calendar);
    }

    /**
     * This method is used to check user PIN available
     *
     * @param quickyModel
     */
    private void checkUserPinAvailable(QuickyModel quickyModel) {
        // A null or empty pin means none is set, so the user is asked to create one.
        if (pin != null && !pin.equalsIgnoreCase("")) {
            confirmPinDialog(quickyModel);
        } else {
            createNewPinDialog();
        }
    }

    /**
     * This Method shows the dialog for a failed Age Validation
     */
    private void ageValidationfailedDialog() {
        // The dialog has one OK button that only closes it; nothing is played.
        final Dialog age_failed_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        age_failed_dialog.setContentView(R.layout.dialog_age_validation_failed);
        TextView tv_ok = age_failed_dialog.findViewById(R.id.tv_age_failed_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age_failed_dialog.cancel();
            }
        });
        age_failed_dialog.show();
    }

    /**
     * This method is used to create PIN Dialog
     */
    private void createNewPinDialog() {
        final Dialog crete_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        crete_pin_dialog.setContentView(R.layout.dialog_age_create_pin);
        TextView doneButton = (TextView) crete_pin_dialog.findViewById(R.id.tv_done);
        TextView skipButton = (TextView) crete_pin_dialog.findViewById(R.id.tv_skip);
        final EditText et_new_pin = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin);
        final EditText et_new_pin_confirm = (EditText) crete_pin_dialog.findViewById(R.id.et_new_pin_confirm);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold exactly four characters before they are compared.
                // Otherwise a toast asks for four digits and the dialog stays open.
                if (et_new_pin.getText().toString().length() == 4 && et_new_pin_confirm.getText().toString().length() == 4) {
                    // Matching entries are sent as the new pin; the reply, with isPinCreated set,
                    // then starts playback.
                    if (et_new_pin.getText().toString().equalsIgnoreCase(et_new_pin_confirm.getText().toString())) {
                        isPinCreated = true;
                        //Update the profile data ...
                        getDataForUpdateProfile(et_new_pin.getText().toString());
                        crete_pin_dialog.cancel();

                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.pin_not_match));
                    }

                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });

        // Skipping closes the dialog without saving a PIN or playing.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crete_pin_dialog.cancel();
            }
        });

        crete_pin_dialog.show();
    }

    /**
     * This method is used to confirm PIN Dialog
     *
     * @param quickyModel
     */
    private void confirmPinDialog(final QuickyModel quickyModel) {
        final Dialog confirm_pin_dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        confirm_pin_dialog.setContentView(R.layout.dialog_age_confirm_pin);
        TextView doneButton = (TextView) confirm_pin_dialog.findViewById(R.id.tv_done);
        TextView cancelButton = (TextView) confirm_pin_dialog.findViewById(R.id.tv_cancel);
        final EditText et_confirm_pin = (EditText) confirm_pin_dialog.findViewById(R.id.et_confirm_pin);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_confirm_pin.getText().toString().length() == 4) {
                    // The entry is checked, in any letter case, against the pin from the saved
                    // profile or the last update reply.
                    if (pin.equalsIgnoreCase(et_confirm_pin.getText().toString())) {
                        // Playback starts here only when content_availability is "free"; other
                        // items just close the dialog.
                        if (quickyModel.content_availability.equalsIgnoreCase("free")) {
                            ((MainActivity) activity).getVideoUrlFromChargeCode();
                        }
                        confirm_pin_dialog.cancel();

                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.enter_pin_does_not_match));
                    }

                } else {
                    AppUtils.showToast(activity, getResources().getString(R.string.enter_four_digit));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_pin_dialog.cancel();
            }
        });

        confirm_pin_dialog.show();
    }

    /**
     * This method is used for update PROFILE
     *
     * @param pin
     */
    private void getDataForUpdateProfile(String pin) {
        // The progress bar stays up until onResponse or onError hides it.
        bar.setVisibility(View.VISIBLE);
        // The update has a map of its own, so list-query keys are not sent with it and the list
        // requests never carry the profile fields.
        HashMap<String, String> params = new HashMap<>();
        // Null values are left out, so a call from onDateSet sends at most name, dob and email;
        // mobile is never sent.
        if (pin != null)
            params.put("pin", pin);
        if (name != null)
            params.put("first_name", name);
        if (dob != null)
            params.put("dob", dob);
        if (email != null)
            params.put("email", email);

        HashMap<String, String> header = new HashMap<>();
        header.put("appinventiv", "YOUR_APP_KEY");
        // The stored session ID goes in the authorization header, the same as for list requests.
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Call ID 4 routes the reply to the profile branch of onResponse.
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.UPDATE_PROFILE.path, params, header, this, "ProfileActivity", 4);

    }


    /**
     * This method is used for parsing api response
     *
     * @param response
     * @param callID
     */
    @Override
    public void onResponse(String response, int callID) {
        // Replies that arrive after detach or while the activity finishes are dropped, because
        // getResources and the views could no longer be used.
        if (isAdded() && !activity.isFinishing()) {
            if (callID == 1) {
                objectMapper = new ObjectMapper();
                try {
                    QuickyContentModel quickyContentModelResult = objectMapper.readValue(response, QuickyContentModel.class);
                    if (quickyContentModelResult.getError_code() == 200) {
                        lin_empty_state.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        // The page count is worked out only while no rows are loaded, that is, on
                        // the first page or after a refresh. For a count of 25: 25 / 10 = 2 and 25
                        // % 10 = 5, so totalPageCount is 3. A count of 10 or less gives 1.
                        if (quickyContentModel.getResult().size() == 0) {
                            if (quickyContentModelResult.count <= limit) {
                                totalPageCount = 1;
                            } else {
                                totalPageCount = quickyContentModelResult.count / limit;
                                if ((quickyContentModelResult.count % limit) > 0) {
                                    totalPageCount += 1;
                                }
                            }
                        }
                        // New rows go after those already shown, so pages stack in the order they
                        // were requested.
                        quickyContentModel.addDataToList(quickyContentModelResult.getResult());

                        mAdapter.notifyDataSetChanged();
                        // An empty first page shows the "nothing" state.
                        if (quickyContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    } else {
                        // A non-200 code keeps the rows already loaded; the empty state appears
                        // only when there are none.
                        if (quickyContentModel.getResult().size() == 0) {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    }


                } catch (IOException e) {
                    // A reply that fails to parse changes no rows; the bar and the refresh spinner
                    // are still cleared below.
                    e.printStackTrace();
                }

                bar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);


            } else if (callID == 4) {
                if (response != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(response);
                        // Only "200" counts here, unlike the 200 or 212 accepted when reading the
                        // saved profile.
                        if (json.getString("error_code").equals("200")) {
                            // Only a successful reply replaces the stored profile.
                            AppSharedPrefrence.putString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO, response);
                            // email is not read back and keeps its earlier value.
                            name = json.getJSONObject("result").getString("first_name");
                            mobile = json.getJSONObject("result").getString("mobile");
                            dob = json.getJSONObject("result").getString("dob");
                            if (json.getJSONObject("result").has("pin")) {
                                pin = json.getJSONObject("result").getString("pin");
                                // An empty or under-age dob ends the flow without a dialog.
                                if (!dob.equalsIgnoreCase("")) {
                                    if (AppUtils.isAdult(dob)) {
                                        if (pin != null && !pin.trim().equalsIgnoreCase("")) {
                                            // isPinCreated means this reply follows PIN creation,
                                            // so the item clicked last plays at once. Otherwise
                                            // the existing pin is confirmed for the quickyModel
                                            // kept from that click.
                                            if (isPinCreated) {
                                                ((MainActivity) activity).getVideoUrlFromChargeCode();
                                            } else {
                                                confirmPinDialog(quickyModel);
                                            }
                                        } else {
                                            createNewPinDialog();
                                        }

                                    }
                                }

                            } else {
                                // A reply without a pin key goes straight to creating one,
                                // skipping the age check.
                                createNewPinDialog();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Hides the bar for both call IDs, including the profile update that showed it.
            bar.setVisibility(View.GONE);

        }
    }

    /**
     * Method for Api Response error
     *
     * @param response
     * @param callID
     */
    @Override
    public void onError(String response, int callID) {
        if (isAdded() && !activity.isFinishing()) {
            if (callID == 1) {
                // A failed page keeps the rows already loaded; the empty state appears only when
                // nothing is loaded.
                if (quickyContentModel.getResult().size() == 0) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                }
            }
            bar.setVisibility(View.GONE);
            // Stops the pull-to-refresh spinner whatever the call ID.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * This method is used for get Data  content
     */
    public void getDataForCategoryContent() {
        // During pull-to-refresh the swipe spinner already shows, so the bar stays hidden;
        // clearing the flag makes later loads show it again.
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        // Restarting at page 1 makes scroll paging count again from the first page.
        currentPage = 1;
        params.put("type", "vod");
        params.put("category_code", "CTG158");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", "1");
        Map<String, String> map = new HashMap<>();
        map.put("appinventiv", "YOUR_APP_KEY");
        map.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Call ID 1 sends the reply to the list branch of onResponse.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, map, this, "vod", 1);

    }

    /**
     * This method is used for get Data for category content
     *
     * @param pagenumber
     */
    public void getDataForCategoryContent(int pagenumber) {
        // Unlike the no-argument load, this leaves currentPage alone, because the scroll listener
        // has already set it to pagenumber.
        if (!isPullToRefresh) {
            bar.setVisibility(View.VISIBLE);
        }
        isPullToRefresh = false;
        params.put("type", "vod");
        params.put("category_code", "CTG158");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        params.put("limit", String.valueOf(limit));
        params.put("page_no", "" + pagenumber);
        Map<String, String> map = new HashMap<>();
        map.put("appinventiv", "YOUR_APP_KEY");
        map.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.URL.path, params, map, this, "vod", 1);
    }

    @Override
    public void onRefresh() {
        // Clearing the results first lets onResponse treat the next page 1 as a first load and
        // work out the page count again; the grid is told, so no row of the old list stays.
        if (quickyContentModel != null) {
            quickyContentModel.getResult().clear();
            mAdapter.notifyDataSetChanged();
        }
        // The flag is set before loading so that getDataForCategoryContent skips the progress bar.
        swipeRefreshLayout.setRefreshing(true);
        isPullToRefresh = true;
        getDataForCategoryContent();
    }

    /**
     * Method used for Date varify
     *
     * @param dialog
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @param yearEnd
     * @param monthOfYearEnd
     * @param dayOfMonthEnd
     */
    @Override
    public void onDateSet(AgeConfirmationDialog dialog, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // dob is built as "year month day" with the month made 1-based, the year-first form the age
        // checks read.
        dob = year + " " + (monthOfYear + 1) + " " + dayOfMonth;
        // An under-age date shows the failure dialog, but the dob is still sent below. The reply
        // then stops for an under-age dob or gives an adult the PIN step.
        if (!AppUtils.isAdult(dob)) {
            ageValidationfailedDialog();
        }
        getDataForUpdateProfile(null);
    }
}
